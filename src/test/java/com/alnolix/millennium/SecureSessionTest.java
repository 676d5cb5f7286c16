package com.alnolix.millennium;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.alnolix.stubs.Terminal;
import com.alnolix.util.ConfigProperties;
import com.alnolix.util.SecureOperationListener;
import com.alnolix.util.SecureOperationListenerFactory;

/**
 * The secure hooks around an install: a custom security provider signs every code and data file
 * downloaded (FF70), and the secure operation listener named in the configuration sees the
 * operations before and after they are committed, then the close.
 */
public class SecureSessionTest extends StandInTestCase {

	/**
	 * The list is static because the library, not the test, creates the listener.
	 */
	static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	/** The caller's secure operation listener; the library creates it from its class name. */
	public static class RecordingListener implements SecureOperationListener {
		public Object createOperation(String operation, String name, String revision) {
			return operation + " " + name + " " + revision;
		}

		public void beforeCommit(List<Object> operations) {
			events.add("before " + operations);
		}

		public void afterCommit(List<Object> operations) {
			events.add("after " + operations);
		}

		public void close() {
			events.add("close");
		}
	}

	/** The caller's security provider: signs with the SHA-1 of the data. */
	static class Sha1Signer implements CustomSecurityProvider {
		public void initialise(ConfigProperties config, Millennium terminal, StateSnapshot state) {
		}

		/**
		 * No state is kept, so there is nothing to snapshot.
		 */
		public StateSnapshot getStateSnapshot() {
			return null;
		}

		public void authenticate() {
			events.add("authenticate");
		}

		public byte[] computeSignature(int securityServiceId, String securityPath, String securityCredentials, byte[] dataToSign) {
			return sha1(dataToSign);
		}

		public void close() {
		}
	}

	static byte[] sha1(byte[] data) {
		try {
			return MessageDigest.getInstance("SHA-1").digest(data);
		}
		catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void installIsSignedAndSeenByTheSecureOperationListener() throws Exception {
		// events is static, so entries from an earlier run are cleared first.
		events.clear();
		start();
		ConfigProperties config = config();
		config.setProperty(SecureOperationListenerFactory.PROPERTYNAME_LISTENER_CLASS, RecordingListener.class.getName());
		Millennium m = open(config, true);
		// The provider is set after opening and before the install, so the install's files are
		// signed with it.
		m.setSecureSession(new Sha1Signer());
		installSample(m);
		m.close();

		Terminal t = standIn.getTerminal();
		byte[] param = t.getDataFile("SAMPLE_APP01/PARAM.DAT");
		assertArrayEquals(sha1(param), t.getDataSignature("SAMPLE_APP01/PARAM.DAT"));
		// Each signature must be the SHA-1 of the content the terminal holds, so the terminal must
		// have received exactly the signed bytes.
		assertArrayEquals(sha1(CacheTest.sampleFile("UA0100SAMPL1")), t.getSignature("UA0100SAMPL1"));
		assertArrayEquals(sha1(CacheTest.sampleFile("UA0100SAMPL0")), t.getSignature("UA0100SAMPL0"));
		assertEquals(null, t.getSignature("KA0512KERNL0"));
		// One CREATE operation, built by createOperation from the name and revision, is seen
		// before and after the commit, and the close comes last.
		assertEquals(Arrays.asList("authenticate", "before [CREATE SAMPLE_APP01 1.00]", "after [CREATE SAMPLE_APP01 1.00]", "close"), events);
	}
}
