package com.alnolix.protocol.millennium.ingestore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

import com.alnolix.de.jcomm.ConnectionInputStream;
import com.alnolix.de.jcomm.ConnectionOutputStream;
import com.alnolix.de.jcomm.StreamConnection;
import com.alnolix.millennium.Dfs;
import com.alnolix.millennium.DfsPath;
import com.alnolix.millennium.FileInputStreamProvider;
import com.alnolix.millennium.Millennium;
import com.alnolix.millennium.StandInTestCase;
import com.alnolix.millennium.InterruptedByListenerException;
import com.alnolix.stubs.Terminal;
import com.alnolix.util.ConfigProperties;

/**
 * The IngeStore download link, its custom commands and its DFS download restrictions, through
 * Millennium on the terminal stand-in.
 */
public class IngeStoreTest extends StandInTestCase {

	/** The one application directory a restricted download may change (12 characters). */
	private static final String APP = "DE0200_a32de";

	private IngeStoreMessageTransmitable igs;
	private Millennium millennium;
	private Terminal terminal;
	/** Bytes the library has sent to the terminal. */
	private long sent;

	@Before
	public void openSession() throws Exception {
		start("standin.link=ingestore", "standin.serial=SN0000004711");
		terminal = standIn.getTerminal();
		Socket socket = connect();
		// Every byte written toward the terminal is added to sent, whether it goes through the
		// single-byte or the array write, before it is passed on.
		OutputStream counting = new FilterOutputStream(socket.getOutputStream()) {
			public void write(int b) throws IOException {
				sent++;
				out.write(b);
			}
			public void write(byte[] b, int off, int len) throws IOException {
				sent += len;
				out.write(b, off, len);
			}
		};
		StreamConnection link = new StreamConnection(socket.getInputStream(), counting);
		// Both streams share one StreamConnection, so the link reads and writes over the same
		// counted socket.
		igs = new IngeStoreMessageTransmitable(new ConnectionInputStream(link), new ConnectionOutputStream(link));
		// This constructor runs the session over the given link, so the terminal's session is
		// already open when a test starts.
		millennium = new Millennium(config(), igs);
	}

	@Test
	public void sessionLogOnDataDisplayAndPrint() throws Exception {
		assertTrue(terminal.isSessionOpen());
		Properties logOn = igs.getLogonDataProperties();
		assertEquals("12345678", logOn.getProperty(IngeStoreConstants.LOGONDATA_PROPERTY_TID));
		assertEquals("SN0000004711", logOn.getProperty(IngeStoreConstants.LOGONDATA_PROPERTY_TSN));

		// each line is sent padded to the display width, so it overwrites the whole line
		millennium.getDisplay().printLine("Welcome back", 2);
		millennium.getDisplay().printLine("Hello", 2);
		millennium.getPrinter().print("Receipt");
		assertEquals("Hello", terminal.getScreenLine(2));
		assertEquals("Receipt\n", terminal.getPrinted());
		// text with umlauts goes whole, however many bytes it encodes to
		millennium.getDisplay().printLine("Grüße aus Jülich", 3);
		millennium.getPrinter().print("Maß");
		assertEquals("Grüße aus Jülich", terminal.getScreenLine(3));
		assertEquals("Receipt\nMaß\n", terminal.getPrinted());

		millennium.close();
		// The IngeStore link is disconnected on its own after Millennium is closed, with the OK
		// response code, and only then is the session seen as ended.
		igs.disconnect(true, IngeStoreConstants.RESPONSECODE_OK);
		assertFalse(terminal.isSessionOpen());

		// the link needs JComm streams
		try {
			new IngeStoreMessageTransmitable(new ByteArrayInputStream(new byte[0]), new ByteArrayOutputStream());
			fail("IngeStore started over plain streams");
		}
		catch (IOException e) {
			// The refusal comes as an IOException whose message names the stream type.
			assertTrue(e.getMessage().contains("not jcomm"));
		}
	}

	@Test
	public void mergeProfileOrDeleteDataFile() throws Exception {
		Dfs dfs = millennium.getDfs();
		dfs.createApplicationDirectory(APP);
		write(APP, null, "pmpp.pfl", "PROFILE");
		write(APP, null, "bad.pfa", "OLD");
		IngeStoreCustomCommands commands = new IngeStoreCustomCommands(millennium);

		// Merging pmpp.pfl leaves a pmpp.pfa on the terminal with the same bytes, "PROFILE".
		assertTrue(commands.mergeProfileDataFile(APP, "pmpp.pfl"));
		assertArrayEquals("PROFILE".getBytes(), terminal.getDataFile(APP + "/pmpp.pfa"));
		// a name with an umlaut goes whole too
		write(APP, null, "müsli.pfl", "M");
		assertTrue(commands.mergeProfileDataFile(APP, "müsli.pfl"));

		// no bad.pfl on the terminal: it answers a failing status, and the .pfa goes
		assertFalse(commands.mergeProfileDataFile(APP, "bad.pfl"));
		assertNull(terminal.getDataFile(APP + "/bad.pfa"));
		// again, with no bad.pfa left to delete: still false
		assertFalse(commands.mergeProfileDataFile(APP, "bad.pfl"));
	}

	@Test
	public void restrictedDfsDownload() throws Exception {
		ConfigProperties config = config();
		// Restriction is taken from the session configuration, or its default when unset, the same
		// way a caller would read it.
		boolean restricted = Boolean.valueOf(config.getProperty(IngeStoreConstants.INGESTORE_RESTRICTED_DFS,
				IngeStoreConstants.INGESTORE_RESTRICTED_DFS_DEFAULT)).booleanValue();
		IngeStoreEventListener listener = new IngeStoreEventListener(millennium, restricted);
		millennium.addMillenniumEventListener(listener);
		millennium.getDfs().createApplicationDirectory(APP);

		// other.dat is in the allowed application directory but has a name the restriction does
		// not accept.
		DfsPath refused = new DfsPath(millennium.getDfs().buildDirectory(APP, null), "other.dat");
		long before = sent;
		try {
			millennium.getDfs().downloadFile(refused, new FileInputStreamProvider("X".getBytes()), false, null);
			fail("a file outside the allowed places was written");
		}
		catch (InterruptedByListenerException e) {
			// The byte count is unchanged, so the listener stopped the download before anything
			// went to the terminal.
			assertEquals(before, sent);
		}
		assertNull(terminal.getDataFile(APP + "/other.dat"));

		// An allowed .pfl name goes through, and the download adds the matching .pfa with the same
		// content.
		write(APP, null, "isopp.pfl", "ISO");
		assertTrue(sent > before);
		assertArrayEquals("ISO".getBytes(), terminal.getDataFile(APP + "/isopp.pfl"));
		assertArrayEquals("ISO".getBytes(), terminal.getDataFile(APP + "/isopp.pfa"));
		// The listener records that a write was attempted, for both the refused and the allowed
		// download.
		assertTrue(listener.getFsWriteOrUpdateAttempt());
	}

	/**
	 * Downloads content as a new file into the directory built from app and dir; dir is null in
	 * every call here.
	 */
	private void write(String app, String dir, String name, String content) throws Exception {
		DfsPath path = new DfsPath(millennium.getDfs().buildDirectory(app, dir), name);
		millennium.getDfs().downloadFile(path, new FileInputStreamProvider(content.getBytes()), false, null);
	}
}
