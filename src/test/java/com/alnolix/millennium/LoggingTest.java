package com.alnolix.millennium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;

import com.alnolix.millennium.communicator.IngProtocolException;
import com.alnolix.util.ConfigProperties;

/**
 * Per-terminal logging: with Uc32Core.logging.active the records of a session go to
 * logs/&lt;serial&gt;_&lt;yyyyMMddHHmmss&gt;.log (relative to the working directory), and only those
 * of the thread that runs the session.
 */
public class LoggingTest extends StandInTestCase {

	private static final String SERIAL_A = "SNLOGTEST0A01";
	private static final String SERIAL_B = "SNLOGTEST0B01";

	private final File logs = new File("logs");
	/**
	 * JUnit makes a new instance per test, so this records whether this test found the directory
	 * already there; deleteLogs removes it only if it did not.
	 */
	private final boolean logsExisted = logs.isDirectory();

	/** The log files of a terminal: exactly one, named after its serial and the connection time. */
	private String logOf(String serial) throws IOException {
		List<File> found = new ArrayList<File>();
		for (File f : logs.listFiles()) {
			// The "_" keeps a serial from matching files of a longer serial that starts with it.
			if (f.getName().startsWith(serial + "_")) {
				found.add(f);
			}
		}
		assertEquals(1, found.size());
		assertTrue(found.get(0).getName(), found.get(0).getName().matches(serial + "_\\d{14}\\.log"));
		FileInputStream in = new FileInputStream(found.get(0));
		try {
			// The cast assumes a log under 2 GB, and the assertion requires one read to fill the
			// whole buffer.
			byte[] b = new byte[(int) found.get(0).length()];
			assertEquals(b.length, in.read(b));
			return new String(b, "UTF-8");
		}
		finally {
			in.close();
		}
	}

	@After
	public void deleteLogs() {
		File[] files = logs.listFiles();
		// listFiles returns null when the directory does not exist, for instance when the test
		// failed before any log was written.
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].getName().startsWith(SERIAL_A + "_") || files[i].getName().startsWith(SERIAL_B + "_")) {
				files[i].delete();
			}
		}
		if (!logsExisted) {
			// File.delete removes a directory only when it is empty, so files of other serials
			// keep it in place.
			logs.delete();
		}
	}

	@Test
	public void sessionLogsToItsTerminalFileFromItsOwnThreadOnly() throws Exception {
		final ConfigProperties config = config();
		config.setProperty(Millennium.PROPERTYNAME_ACTIVE_LOGGING, "true");
		start("standin.serial=" + SERIAL_A);
		Millennium a = open(config, true);
		start("standin.serial=" + SERIAL_B);
		final Socket socketB = connect();

		// A's log is opened on this thread before B starts, so B's records must be kept out of A's
		// file by thread, not by time.
		a.startLoggerMillenium();
		// session B runs on another thread while session A's file is open for this thread
		final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		Thread other = new Thread() {
			public void run() {
				try {
					Millennium b = new Millennium(config, socketB.getInputStream(), socketB.getOutputStream(), "SERVER", true, true);
					b.startLoggerMillenium();
					try {
						b.getCfs().deleteFile("UA0100NONE_1");
					}
					catch (IngProtocolException e) {
						// MNT order 0x12 with error 6, logged
					}
					b.stopLoggerMillenium();
					b.close();
				}
				catch (Throwable t) {
					failure.set(t);
				}
			}
		};
		other.start();
		// The other thread's exceptions, assertion errors included, reach the test only through
		// failure, and only after join.
		other.join();
		assertEquals(null, failure.get());
		try {
			a.getCommunicator().executeGenericOrder(new byte[] { 1 }, 0, 1);
			// Reaching this line means the order did not fail.
			fail();
		}
		catch (IngProtocolException e) {
			// MNT order 0x40 with error 0xFF, logged
		}
		a.stopLoggerMillenium();
		a.close();

		String logA = logOf(SERIAL_A);
		String logB = logOf(SERIAL_B);
		// opening reads the board list (0x2A), which the stand-in does not hold
		assertTrue(logA, logA.contains("MNT order 0x2A with error : 0x09"));
		assertTrue(logA, logA.contains("MNT order 0x40 with error : 0xFF"));
		// Each file must also lack the other session's order, which shows the records were kept
		// apart by thread.
		assertFalse(logA, logA.contains("MNT order 0x12"));
		assertTrue(logB, logB.contains("MNT order 0x12 with error : 0x06"));
		assertFalse(logB, logB.contains("MNT order 0x40"));
	}
}
