package com.alnolix.millennium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.alnolix.protocol.millennium.LocalDownloadProtocol;
import com.alnolix.stubs.Terminal;

/**
 * Saving and restoring a session: state snapshots, Java serialization of a live Millennium (in
 * this process and in another one) and the processor context.
 */
public class SessionStateTest extends StandInTestCase {

	/**
	 * Both fields stay null until openSession runs.
	 */
	private Socket socket;
	private Terminal terminal;

	private Millennium openSession() throws Exception {
		start();
		terminal = standIn.getTerminal();
		socket = connect();
		return new Millennium(config(), socket.getInputStream(), socket.getOutputStream(), "SERVER", true, true);
	}

	private LocalDownloadProtocol newLink(Millennium m) throws Exception {
		// The new link uses the same socket streams, with a serialized copy of the current
		// protocol snapshot, so it never shares the snapshot object the old link holds.
		return new LocalDownloadProtocol(socket.getInputStream(), socket.getOutputStream(),
				copy(m.getCommunicator().getProtocol().getStateSnapshot()));
	}

	/** The orders the terminal got since the count given. */
	private List<Integer> ordersSince(int count) {
		List<Integer> codes = terminal.getOrderCodes();
		// A view from index count onward; with count 5 and 7 codes recorded, it holds the last 2.
		return codes.subList(count, codes.size());
	}

	@SuppressWarnings("unchecked")
	static <T> T copy(T object) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		out.close();
		// The object graph must be Serializable; the unchecked cast trusts that it reads back as
		// T.
		return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}

	@Test
	public void snapshotContinuesTheSession() throws Exception {
		Millennium m = openSession();
		installSample(m);
		// The snapshot is copied before the counts are read, so only orders sent by the restore
		// are measured.
		MillenniumStateSnapshot snapshot = copy(m.getStateSnapshot());
		int count = terminal.getOrderCodes().size();
		int seq = terminal.getLastSequence();

		Millennium restored = new Millennium(config(), newLink(m), snapshot);
		// The sequence advances by one per new order, so it goes on from seq instead of starting
		// over.
		assertEquals(seq + ordersSince(count).size(), terminal.getLastSequence());
		assertEquals("SAMPLE_APP01", restored.getProgramList().get(0).getName());
		// Neither of the first two orders that a fresh openProcessor sends appears here.
		assertFalse(ordersSince(count).contains(0x00) || ordersSince(count).contains(0x01));
		restored.close();
		assertFalse(terminal.isSessionOpen());
	}

	@Test
	public void serializedMillenniumReattachesInThisProcess() throws Exception {
		Millennium m = openSession();
		int count = terminal.getOrderCodes().size();
		int seq = terminal.getLastSequence();

		Millennium copy = copy(m);
		assertEquals("3.10", copy.getPreKernelVersion().toString());
		copy.close();
		// Deserializing, reading the version and closing send exactly these two orders, numbered
		// on from seq.
		assertEquals(Arrays.asList(0x2A, 0x1A), ordersSince(count));
		assertEquals(seq + 2, terminal.getLastSequence());
		assertFalse(terminal.isSessionOpen());
	}

	@Test
	public void serializedMillenniumReattachesFromAnotherProcess() throws Exception {
		Millennium m = openSession();
		int count = terminal.getOrderCodes().size();
		int seq = terminal.getLastSequence();
		File file = File.createTempFile("millennium", ".ser");
		File output = File.createTempFile("millennium", ".out");
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(m);
			out.close();
			// Same java.home and class path as this JVM; stderr joins stdout in the output file,
			// which becomes the message of every assertion below.
			Process child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
					"-cp", System.getProperty("java.class.path"), OtherProcess.class.getName(), file.getPath())
					.redirectErrorStream(true).redirectOutput(output).start();
			boolean ended = child.waitFor(60, TimeUnit.SECONDS);
			if (!ended) {
				// destroyForcibly is waited on so exitValue below does not throw.
				child.destroyForcibly().waitFor();
			}
			String printed = new String(Files.readAllBytes(output.toPath()), "UTF-8");
			assertTrue(printed, ended);
			assertEquals(printed, 0, child.exitValue());
			assertTrue(printed, printed.contains("pre-kernel 3.10"));
		}
		finally {
			file.delete();
			output.delete();
		}
		assertEquals(Arrays.asList(0x2A, 0x1A), ordersSince(count));
		assertEquals(seq + 2, terminal.getLastSequence());
		assertFalse(terminal.isSessionOpen());
	}

	/** The other process: reads the Millennium back, reads the pre-kernel version and closes. */
	public static class OtherProcess {
		public static void main(String[] args) throws Exception {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(args[0]));
			Millennium m = (Millennium) in.readObject();
			in.close();
			System.out.println("pre-kernel " + m.getPreKernelVersion());
			// System.exit ends the child JVM even if threads are still running after close.
			m.close();
			System.exit(0);
		}
	}

	@Test
	public void processorContextReopensWithAuthenticationOnly() throws Exception {
		Millennium m = openSession();
		Cfs cfs = m.getCfs();
		// Taken before closing, since openProcessor below needs it.
		Millennium.MillenniumContext context = m.getProcessorContext();
		int count = terminal.getOrderCodes().size();
		int seq = terminal.getLastSequence();

		m.closeProcessor(true);
		assertNull(m.getCfs());
		// With the saved context only one order is sent, and the same Cfs object comes back.
		m.openProcessor(newLink(m), context);
		assertEquals(Arrays.asList(0x01), ordersSince(count));
		assertEquals(seq + 1, terminal.getLastSequence());
		assertSame(cfs, m.getCfs());

		count = terminal.getOrderCodes().size();
		m.closeProcessor(true);
		// With no context the processor is opened in full: four orders and a new Cfs.
		m.openProcessor();
		assertEquals(Arrays.asList(0x00, 0x01, 0x2B, 0x2A), ordersSince(count));
		assertNotSame(cfs, m.getCfs());

		// Without true the session itself ends at the terminal.
		m.closeProcessor();
		assertNull(m.getCfs());
		assertFalse(terminal.isSessionOpen());
	}
}
