package com.alnolix.millennium;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.alnolix.protocol.millennium.apw.ApplicativeProtocolWrapper;
import com.alnolix.stubs.Terminal;
import com.alnolix.util.ConfigProperties;
import com.alnolix.util.ConnectionDroppedException;

/**
 * IngeTrust checks when a session opens over the remote link, and the OCSP responses of a TLS
 * connection.
 */
public class IngeTrustTest extends StandInTestCase {

	private static final String PROPERTIES_FILE = "com.alnolix.ingetrustProperties";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void clearPropertiesFile() {
		// The system property points the library at a test properties file. It is cleared here so
		// it does not carry over to later tests.
		System.clearProperty(PROPERTIES_FILE);
	}

	/** A terminal ready for TLS (RCLR) on a clear link is told to switch, then refused. */
	@Test
	public void clearSessionOfReadyTerminalIsRefusedAfterSwitch() throws Exception {
		start("standin.link=apw", "standin.ingetrust=RCLR");
		// The first refusal also switches the terminal, so the second attempt below meets a
		// different state.
		assertRefused();
		Terminal t = standIn.getTerminal();
		assertFalse(t.isSessionOpen());
		assertEquals(0x03, t.getCloseMode());
		// the terminal is now in RTLS: a clear session is refused after the state order alone
		assertRefused();
		List<Integer> orders = t.getOrderCodes();
		assertEquals(Integer.valueOf(0x04), orders.get(orders.size() - 1));
	}

	/** A terminal that refuses the switch to TLS (0xFF) is disconnected instead, and the session refused. */
	@Test
	public void refusedSwitchFallsBackToDisconnection() throws Exception {
		start("standin.link=apw", "standin.ingetrust=RCLR", "standin.ingetrust.switch=false");
		assertRefused();
		Terminal t = standIn.getTerminal();
		assertFalse(t.isSessionOpen());
		assertEquals(-1, t.getCloseMode());
	}

	/** A state query that fails on a dropped link is not kept as N/A: each later call asks again. */
	@Test
	public void failedStateQueryIsNotCached() throws Exception {
		start("standin.link=apw", "standin.ingetrust=REGULAR");
		ConfigProperties config = config();
		// A short receive timeout keeps each failing call brief.
		config.setProperty(ApplicativeProtocolWrapper.APW_RECEIVETIMEOUT, "500");
		IngeTrust ingeTrust = open(config, false).getIngeTrust();
		// The cache is emptied before the link drops, so the first getStatus must ask the
		// terminal.
		ingeTrust.resetCache();
		standIn.close();
		// Two calls are made because the second must fail too, which shows the first failure was
		// not stored as a state.
		for (int i = 0; i < 2; i++) {
			try {
				ingeTrust.getStatus();
				fail("a state without the terminal");
			}
			catch (ConnectionDroppedException e) {
			}
		}
	}

	/** A clear remote session with IngeTrust enabled is refused with IngeTrustException. */
	private void assertRefused() throws Exception {
		ConfigProperties config = config();
		config.setProperty(Millennium.PROPERTYNAME_INGETRUST_ENABLED, "true");
		try {
			open(config, false);
			fail("the session opened");
		}
		catch (IngeTrustException e) {
		}
	}

	/** On a TLS connection the OCSP response files of the configured folder reach the terminal. */
	@Test
	public void tlsSessionSendsOcspResponses() throws Exception {
		File ocsp = folder.newFolder("ingetrust", "ocsp");
		byte[] certificate = write(new File(ocsp, "ServerCertificate.ocsp"), "CERT-RESPONSE");
		byte[] subCa = write(new File(ocsp, "ServerSubCA.ocsp"), "SUBCA-RESPONSE");
		File properties = folder.newFile("IngeTrust.properties");
		// The configured path is the folder that holds ocsp, not ocsp itself. Backslashes are
		// turned into slashes so that the line holds none on Windows.
		write(properties, "ingetrust.path=" + ocsp.getParent().replace('\\', '/'));
		System.setProperty(PROPERTIES_FILE, properties.getPath());

		start("standin.link=apw", "standin.ingetrust=RTLS");
		ConfigProperties config = config();
		config.setProperty(Millennium.PROPERTYNAME_INGETRUST_ENABLED, "true");
		config.setProperty(Millennium.PROPERTYNAME_TLS_STATE, "true");
		open(config, false);
		Terminal t = standIn.getTerminal();
		// Both responses arrive in order: the server certificate response first, then the sub CA
		// response.
		assertEquals(2, t.ocspResponses.size());
		assertArrayEquals(certificate, t.ocspResponses.get(0));
		assertArrayEquals(subCa, t.ocspResponses.get(1));
	}

	private static byte[] write(File f, String text) throws IOException {
		// ISO-8859-1 maps each char to one byte, so the returned bytes are exactly the file
		// contents.
		byte[] b = text.getBytes("ISO-8859-1");
		FileOutputStream out = new FileOutputStream(f);
		try {
			out.write(b);
		}
		finally {
			out.close();
		}
		return b;
	}
}
