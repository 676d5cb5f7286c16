package com.alnolix.millennium;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import com.alnolix.de.jcomm.ConnectionInputStream;
import com.alnolix.de.jcomm.ConnectionOutputStream;
import com.alnolix.de.jcomm.StreamConnection;
import com.alnolix.millennium.communicator.Communicator;
import com.alnolix.millennium.communicator.IngProtocolException;
import com.alnolix.millennium.communicator.LinkDaemon;
import com.alnolix.millennium.communicator.LinkHandshakeProtocol;
import com.alnolix.protocol.Persistent;
import com.alnolix.protocol.ProtocolException;
import com.alnolix.protocol.millennium.LocalDownloadProtocol;
import com.alnolix.protocol.millennium.LocalDownloadProtocolJComm;
import com.alnolix.protocol.millennium.LDP.LDPInputStream;
import com.alnolix.protocol.millennium.LDP.LDPInputStreamFactoryImpl;
import com.alnolix.protocol.millennium.LDP.LDPStateSnapshot;

/**
 * The local (cable) link over JComm streams, generic orders, and the classes that run the link
 * handshake (SOH, ENQ answered by ACK), through the terminal stand-in; the LDP framing over plain
 * streams.
 */
public class JCommLinkTest extends StandInTestCase {

	@Test
	public void jcommLocalLinkListsPrograms() throws Exception {
		start();
		Socket socket = connect();
		// Both directions share one JComm connection over the socket.
		StreamConnection link = new StreamConnection(socket.getInputStream(), socket.getOutputStream());
		Millennium millennium = new Millennium(config(), new ConnectionInputStream(link), new ConnectionOutputStream(link),
				"SERVER", true, true);
		// Built from JComm streams, the session must pick the JComm form of the local download
		// protocol.
		assertTrue(millennium.getCommunicator().getProtocol() instanceof LocalDownloadProtocolJComm);

		// the sample package holds one application
		installSample(millennium);
		List<Program> programs = millennium.getProgramList();
		assertEquals(1, programs.size());
		assertEquals("SAMPLE_APP01", programs.get(0).getName());
		assertEquals(Arrays.asList("KA0512KERNL0", "UA0100SAMPL0", "UA0100SAMPL1"), standIn.getTerminal().getCodeFileNames());
	}

	@Test
	public void genericOrderGivesTheTerminalsAnswer() throws Exception {
		start();
		Communicator communicator = open(true).getCommunicator();

		byte[] print = { (byte) 0xD7, 0x02, 0x00, 'H', 'i', '\n', 0x00 };
		assertArrayEquals(new byte[4], communicator.executeGenericOrder(print, 0, print.length));
		assertEquals("Hi\n", standIn.getTerminal().getPrinted());

		byte[] unknown = { 0x01, 0x02, 0x03 };
		try {
			// An order the terminal does not know comes back as IngProtocolException carrying the
			// terminal's error code.
			communicator.executeGenericOrder(unknown, 0, unknown.length);
			fail("the terminal's error was not reported");
		}
		catch (IngProtocolException e) {
			assertEquals(0xFF, e.getErrorCode());
		}
	}

	@Test
	public void handshakeClasses() throws Exception {
		start();
		Properties ldm = new Properties();
		// Each handshake class runs on its own connection, which is closed after it.
		Socket socket = connect();
		new CommApplication().execute(socket.getInputStream(), socket.getOutputStream(), ldm);
		socket.close();

		socket = connect();
		LinkHandshakeProtocol protocol = new LinkHandshakeProtocol();
		protocol.init(socket.getInputStream(), socket.getOutputStream(), false, false);
		protocol.release();
		socket.close();

		socket = connect();
		LinkDaemon daemon = new LinkDaemon(socket.getInputStream(), socket.getOutputStream());
		daemon.start();
		daemon.join();
		assertEquals(0x06, socket.getInputStream().read());
		socket.close();

		// LDM_MODE false: the application runs no handshake
		ldm.setProperty("LDM_MODE", "false");
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		new CommApplication().execute(new ByteArrayInputStream(new byte[0]), sent, ldm);
		assertEquals(0, sent.size());
	}

	@Test
	public void ldpInputStreamReads() throws Exception {
		LDPInputStreamFactoryImpl factory = LDPInputStreamFactoryImpl.getInstance();
		LDPInputStream in = factory.createStream(new ByteArrayInputStream(new byte[] { (byte) 0xFF }));
		assertEquals(0xFF, in.read());
		assertEquals(-1, in.read());

		// a short bulk read digests only the bytes that arrived
		in = factory.createStream(new ByteArrayInputStream(new byte[] { 0x41, 0x42 }));
		in.setLrc(true);
		byte[] b = { 0, 0, 0, 0x7F };
		// Two of the four requested bytes arrive, and the digest covers just those two: 0x41 ^
		// 0x42 = 0x03.
		assertEquals(2, in.read(b, 0, 4));
		assertEquals(0x41 ^ 0x42, in.getLrcDigest().digest());

		// with DLE on, a doubled DLE is one byte and the end of the stream is no data
		in = factory.createStream(new ByteArrayInputStream(new byte[] { 0x41, 0x10, 0x10 }));
		in.setDle(true);
		// The input 0x41, 0x10, 0x10 reads as two bytes, 0x41 and 0x10.
		assertEquals(2, in.read(b, 0, 4));
		assertEquals(-1, in.read(b, 0, 4));
	}

	/**
	 * The timeout stops the test if a read waits for data that never comes.
	 */
	@Test(timeout = 20000)
	public void ldpReadMessageFromPlainStreams() throws Exception {
		// a frame with a wrong LRC, NAKed and sent again: the message holds the payload once
		byte[] frames = { 0x10, 0x02, 'A', 'B', 0x10, 0x03, 0x00, 0x10, 0x02, 'A', 'B', 0x10, 0x03, 0x10 };
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		ByteArrayOutputStream loaded = new ByteArrayOutputStream();
		LocalDownloadProtocol ldp = new LocalDownloadProtocol(new ByteArrayInputStream(frames), sent);
		ldp.readMessage(loader(loaded));
		assertArrayEquals(new byte[] { 'A', 'B' }, loaded.toByteArray());
		// The receiver sent NAK (0x15) for the first frame and ACK (0x06) for the second.
		assertArrayEquals(new byte[] { 0x15, 0x06 }, sent.toByteArray());

		// with no reply timeout, a stream that ends inside the payload or before the LRC (here 0xFF)
		// fails the read; the snapshot sets the timing of every instance, so it is put back after
		StateSnapshot defaults = ldp.getStateSnapshot();
		try {
			for (byte[] cut : new byte[][] { { 0x10, 0x02, 'A' }, { 0x10, 0x02, (byte) 0xEC, 0x10, 0x03 } }) {
				ldp = new LocalDownloadProtocol(new ByteArrayInputStream(cut), sent, new LDPStateSnapshot(0, 0, 0));
				try {
					ldp.readMessage(loader(loaded));
					fail("a cut frame was read");
				}
				catch (ProtocolException e) {
				}
			}
		}
		finally {
			// This instance is built only to apply the saved snapshot, which restores the shared
			// timing for later tests.
			new LocalDownloadProtocol(new ByteArrayInputStream(new byte[0]), sent, defaults);
		}
	}

	/** Keeps the payload of each message read. */
	private static Persistent loader(final ByteArrayOutputStream loaded) {
		return new Persistent() {
			public void save(OutputStream out) {
			}

			public void load(InputStream in) throws IOException {
				// Reads to the end of the message stream, keeping every payload byte in order.
				for (int c; (c = in.read()) != -1;) {
					loaded.write(c);
				}
			}
		};
	}
}
