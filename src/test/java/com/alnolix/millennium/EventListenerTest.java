package com.alnolix.millennium;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.alnolix.millennium.events.TerminalEventAdapter;
import com.alnolix.stubs.Terminal;
import com.alnolix.util.ConfigProperties;

/**
 * Event listeners: a refusing onBefore... call stops the operation before any order is sent, the
 * onAfter... calls tell what was done, and a data transfer listener sees each block.
 */
public class EventListenerTest extends StandInTestCase {

	private Millennium m;
	private Terminal terminal;
	private DfsDirectory shop;

	@Before
	public void openSession() throws Exception {
		// The 1024-byte block size sets the sizes of the block notices checked below.
		start("standin.cfs.files=KA0512KERNL0,UA0100SHOP_1", "standin.blockSize=1024");
		m = open(true);
		terminal = standIn.getTerminal();
		// This only builds the path object; the directory exists on the terminal once
		// createDirectory is called.
		shop = m.getDfs().buildDirectory("SHOP", null);
	}

	/** Refuses closing, deleting a file (CFS and DFS) and renaming a directory. */
	static class Refusing extends TerminalEventAdapter {
		/**
		 * Returning false refuses the operation.
		 */
		public boolean onBeforeDisconnected() {
			return false;
		}

		public boolean onBeforeFileDeleted(boolean isCfs, String app, String dir, String name) {
			return false;
		}

		public boolean onBeforeDirectoryRenamed(String app, String dir, String newName) {
			return false;
		}
	}

	@Test
	public void refusingListenersStopBeforeAnyOrder() throws Exception {
		Refusing refusing = new Refusing();
		m.addMillenniumEventListener(refusing);
		// The count of orders taken now is compared at the end to prove that no refused call sent
		// one.
		int orders = terminal.getOrderCodes().size();
		try {
			m.close();
			fail();
		}
		catch (InterruptedByListenerException e) {
		}
		try {
			m.getCfs().deleteFile("UA0100SHOP_1");
			fail();
		}
		catch (InterruptedByListenerException e) {
		}
		try {
			// "SHOP" was never created here, so the listener's refusal must come before any check
			// that the directory exists.
			m.getDfs().renameDirectory(shop, "STORE");
			fail();
		}
		catch (InterruptedByListenerException e) {
		}
		assertEquals(orders, terminal.getOrderCodes().size());
		assertTrue(terminal.getCodeFileNames().contains("UA0100SHOP_1"));

		// With the refusing listener removed, the same close goes through and ends the session.
		m.removeMillenniumEventListener(refusing);
		m.close();
		assertFalse(terminal.isSessionOpen());
	}

	@Test
	public void afterCallsAndBlocksTellWhatWasDone() throws Exception {
		final List<String> calls = new ArrayList<String>();
		m.addMillenniumEventListener(new TerminalEventAdapter() {
			public void onAfterDirectoryCreated(String app, String dir) {
				calls.add("directory " + app + " " + dir);
			}

			public void onAfterFileCreated(boolean isCfs, String app, String dir, String name, int size) {
				calls.add("created " + isCfs + " " + app + " " + name + " " + size);
			}

			public void onAfterFileDeleted(boolean isCfs, String app, String dir, String name) {
				calls.add("deleted " + isCfs + " " + name);
			}

			// Each notice gives the bytes sent and the block number.
			public void onAfterDataDownloaded(int bytesSent, int blockNumber) {
				calls.add("block " + blockNumber + " " + bytesSent);
			}

			public void onAfterDisconnected() {
				calls.add("disconnected");
			}
		});
		m.getDfs().createDirectory(shop);
		byte[] data = new byte[2500];
		Arrays.fill(data, (byte) 7);
		// 2500 bytes split into 1024, 1024 and 452 in blocks 1 to 3, followed by a "block 0 0"
		// notice before the file-created call.
		m.getDfs().downloadFile(new DfsPath(shop, "DATA.BIN"), new FileInputStreamProvider(data), false, null);
		m.getCfs().deleteFile("UA0100SHOP_1");
		m.close();

		assertArrayEquals(data, terminal.getDataFile("SHOP/DATA.BIN"));
		assertFalse(terminal.getCodeFileNames().contains("UA0100SHOP_1"));
		assertEquals(Arrays.asList("directory SHOP null", "block 1 1024", "block 2 1024", "block 3 452", "block 0 0",
				"created false SHOP DATA.BIN 2500", "deleted true UA0100SHOP_1", "disconnected"), calls);
	}

	@Test
	public void installAndProgramListTellProgramEvents() throws Exception {
		final List<String> installed = new ArrayList<String>();
		final List<String> listed = new ArrayList<String>();
		m.addMillenniumEventListener(new TerminalEventAdapter() {
			public void onAfterProgramCreated(String name) {
				installed.add("created " + name);
			}

			public void onAfterProgramUpdated(String name) {
				installed.add("updated " + name);
			}

			public void onAfterProgramListRetrieved(String[] names) {
				listed.add(Arrays.toString(names));
			}
		});
		// The first installation is reported as a creation.
		installSample(m);
		// The altered sample at revision 1.01 installed over it is reported as an update of the
		// same program.
		m.installPackage(pkg("UA0100", "UA0101", "\"1.00\"", "\"1.01\""));
		assertEquals(Arrays.asList("created SAMPLE_APP01", "updated SAMPLE_APP01"), installed);

		// Cleared so that only the listing call is counted.
		listed.clear();
		m.getProgramList();
		// One call with an array holding the single program name.
		assertEquals(Arrays.asList("[SAMPLE_APP01]"), listed);
	}

	@Test
	public void refusedInstallationsSendNoCodeFile() throws Exception {
		// Snapshot compared after each refused install to show no code file was sent.
		List<String> files = terminal.getCodeFileNames();
		m.addMillenniumEventListener(new TerminalEventAdapter() {
			public boolean onBeforeProgramCreated(String name) {
				return false;
			}
		});
		try {
			installSample(m);
			fail();
		}
		catch (InterruptedByListenerException e) {
		}
		assertEquals(files, terminal.getCodeFileNames());
		m.close();

		ConfigProperties config = config();
		// In developer mode a refusing onBeforeInstallApplication, which receives the file set,
		// stops the install as well.
		config.setProperty(Millennium.PROP_MILLENNIUM_DEVELOPER, "true");
		Millennium developer = open(config, true);
		developer.addMillenniumEventListener(new TerminalEventAdapter() {
			public boolean onBeforeInstallApplication(Collection<CfsFileEntry> fileSet) {
				return false;
			}
		});
		try {
			installSample(developer);
			fail();
		}
		catch (InterruptedByListenerException e) {
		}
		assertEquals(files, terminal.getCodeFileNames());
	}

	/** A listener that unregisters itself in its call leaves the others to hear the event. */
	@Test
	public void listenerLeavingInItsCallLetsTheOthersHear() throws Exception {
		final List<String> calls = new ArrayList<String>();
		// Removes itself in its own before-call and still allows the delete.
		m.addMillenniumEventListener(new TerminalEventAdapter() {
			public boolean onBeforeFileDeleted(boolean isCfs, String app, String dir, String name) {
				m.removeMillenniumEventListener(this);
				return true;
			}
		});
		// Removes itself in its own before-call and still allows the close.
		m.addMillenniumEventListener(new TerminalEventAdapter() {
			public boolean onBeforeDisconnected() {
				m.removeMillenniumEventListener(this);
				return true;
			}
		});
		m.addMillenniumEventListener(new TerminalEventAdapter() {
			public void onAfterFileDeleted(boolean isCfs, String app, String dir, String name) {
				calls.add("deleted " + name);
			}

			public void onAfterDisconnected() {
				calls.add("disconnected");
			}
		});
		m.getCfs().deleteFile("UA0100SHOP_1");
		m.close();
		// The third listener hears both events, so a removal during a call does not skip the
		// listener after it.
		assertEquals(Arrays.asList("deleted UA0100SHOP_1", "disconnected"), calls);
	}
}
