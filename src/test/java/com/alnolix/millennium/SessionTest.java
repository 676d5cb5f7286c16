package com.alnolix.millennium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import com.alnolix.millennium.communicator.DecodeException;
import com.alnolix.naming.u32.RevisionData;
import com.alnolix.stubs.Terminal;

/**
 * Opening and closing a session on the local (cable) link, with the terminal information it reads.
 */
public class SessionTest extends StandInTestCase {

	@Test
	public void openReadsTerminalInfoAndCfs() throws Exception {
		// The lower bound is the start of the current minute, so a last-update time without
		// seconds that falls within this minute still passes the check below.
		Calendar before = Calendar.getInstance();
		before.set(Calendar.SECOND, 0);
		before.set(Calendar.MILLISECOND, 0);
		start("standin.serial=SN9876543210AB", "standin.asicRevision=3.04", "standin.romKeysRevision=1.07",
				"standin.ssaCore=X0261Z", "standin.prekernel=5.12", "standin.cfs.files=KA0512KERNL0,SHORT");
		Millennium m = open(true);
		Terminal t = standIn.getTerminal();
		assertTrue(t.isSessionOpen() && t.isAuthenticated());

		TerminalInfoData info = m.getTerminalInfo();
		assertEquals("SN9876543210AB", info.getSerialNumber());
		assertEquals(new RevisionData(3, 4), info.getAsicRevision());
		assertEquals(new RevisionData(1, 7), info.getRomKeysRevision());
		// The middle four characters of the SSA core setting "X0261Z" are read in base 36: 0·46656
		// + 2·1296 + 6·36 + 1 = 2809.
		assertEquals(Integer.parseInt("0261", 36), info.getSSACoreVersion());
		assertEquals(new RevisionData(5, "12"), m.getPreKernelVersion());

		VolumeStatus status = m.getCfs().getStatus();
		long[] memory = t.getCfsMemory();
		assertEquals(memory[0], status.getUsedMemory());
		assertEquals(memory[1], status.getFreeDirtyMemory());
		assertEquals(memory[2], status.getFreeErasedMemory());

		CfsDirectoryRecordData record = m.getCfs().getDirectoryRecord();
		Date lastUpdate = record.getLastUpdate();
		assertFalse(lastUpdate.before(before.getTime()));
		assertFalse(lastUpdate.after(new Date()));
		// names shorter than 12 bytes come without their zero padding
		List<String> names = new ArrayList<String>();
		for (CfsFileEntryData entry : record.getFileEntries()) {
			names.add(entry.getName());
		}
		assertEquals(t.getCodeFileNames(), names);
	}

	@Test
	public void closeAndCloseRebootEndTheSession() throws Exception {
		start();
		Terminal t = standIn.getTerminal();
		open(true).close();
		// A plain close sends mode 0, and a reboot close sends 0x09.
		assertEquals(0, t.getCloseMode());
		assertFalse(t.isSessionOpen());

		open(true).close(Millennium.TERMINAL_REBOOT);
		assertEquals(0x09, t.getCloseMode());
		assertFalse(t.isSessionOpen());
	}

	/** Before SSA "250" a reboot is asked by downloading and deleting an empty download script. */
	@Test
	public void closeRebootOnOlderSsa() throws Exception {
		start("standin.ssaCore=X0180Z");
		Terminal t = standIn.getTerminal();
		open(true).close(Millennium.TERMINAL_REBOOT);
		// With this older core the reboot goes through a download script instead, so the close
		// mode stays 0.
		assertEquals(0, t.getCloseMode());
		assertFalse(t.isSessionOpen());
		// The empty script has been deleted again, and the deletion leaves free dirty memory above
		// zero.
		assertFalse(t.getCodeFileNames().contains("0DWNLD90ING3"));
		assertTrue(t.getCfsMemory()[1] > 0);
	}

	@Test
	public void serverNameOver12CharactersIsRefused() throws Exception {
		start();
		Socket socket = connect();
		try {
			// "SERVERNAME123" is 13 characters, one over the limit, and is refused before any
			// session reaches the terminal.
			new Millennium(config(), socket.getInputStream(), socket.getOutputStream(), "SERVERNAME123", true, true);
			fail();
		}
		catch (IllegalArgumentException e) {
			assertFalse(standIn.getTerminal().isSessionOpen());
		}
	}

	@Test
	public void badCipherBlockIsRefused() throws Exception {
		start("standin.badCipher=true");
		try {
			open(true);
			fail();
		}
		catch (DecodeException e) {
			assertFalse(standIn.getTerminal().isAuthenticated());
			assertFalse(standIn.getTerminal().isSessionOpen());
		}
	}
}
