package com.alnolix.millennium;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.alnolix.millennium.tlv.TlvCryptographicIdentification;
import com.alnolix.millennium.tlv.TlvDigitalSignature;
import com.alnolix.millennium.tlv.TlvHash;
import com.alnolix.millennium.tlv.TlvProgramFileAdditionalData;
import com.alnolix.millennium.tlv.TlvProgramFileHeader;
import com.alnolix.millennium.tlv.TlvProgramFlagsAndControls;
import com.alnolix.millennium.tlv.TlvProgramHeader;
import com.alnolix.millennium.tlv.TlvProgramIdentification;

/**
 * The code file system jobs (Cfs) through the stand-in on the local link.
 */
public class CfsTest extends StandInTestCase {

	private Cfs cfs;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void openSession() throws Exception {
		// XA0100SHOP_1 breaks the naming rules (no class X): the library must refuse it unsent
		start("standin.cfs.files=KA0512KERNL0,XA0100SHOP_1");
		cfs = open(true).getCfs();
	}

	/** A terminal program file: the FE header naming it, then a body. */
	static byte[] programFile(String name, int bodyLength) throws Exception {
		// The header carries the name and the body length in its program identification, an
		// unsigned cryptographic identification, a zero-filled 128-byte signature and a
		// zero-filled 20-byte hash.
		byte[] h = new TlvProgramFileHeader(
				new TlvProgramHeader(new TlvCryptographicIdentification(0, 0, 0, "UNSIGNED        "),
						new TlvProgramIdentification(name, 1, 0, new GregorianCalendar(), "TEST", 0, 0, bodyLength, 0, 0, 0, 0, 0, 0, true)),
				new TlvDigitalSignature(new byte[128]), new TlvHash(new byte[20]),
				new TlvProgramFileAdditionalData(new TlvProgramFlagsAndControls(0), true)).format();
		// copyOf pads with zeros up to header plus body, so only the body bytes need filling.
		byte[] file = Arrays.copyOf(h, h.length + bodyLength);
		for (int i = h.length; i < file.length; i++) {
			// Each body byte is its index cut to 8 bits, so index 300 gives 44, and a shifted or
			// truncated read fails the comparison.
			file[i] = (byte) i;
		}
		return file;
	}

	@Test
	public void downloadReadDeleteDefragment() throws Exception {
		byte[] file = programFile("UA0100SHOP_1", 3000);
		cfs.downloadFile("UA0100SHOP_1", null, new ByteArrayInputStream(file), file.length, 0, null);
		assertTrue(standIn.getTerminal().getCodeFileNames().contains("UA0100SHOP_1"));
		assertArrayEquals(file, cfs.readFile("UA0100SHOP_1", null, 0));
		// a provider of a file path opens the file again after reset
		File copy = folder.newFile();
		CodefileOutputStreamProvider target = new CodefileOutputStreamProvider("UA0100SHOP_1", copy.getPath());
		cfs.readFile(target, null);
		target.reset();
		// Reading twice with a reset in between must leave one copy in the file, not two, as the
		// comparison below checks.
		cfs.readFile(target, null);
		target.close();
		assertArrayEquals(file, Files.readAllBytes(copy.toPath()));

		// Deleting leaves freed but dirty memory, which makes defragmentation required;
		// defragmenting brings it back to zero.
		assertEquals(0, cfs.getStatus().getFreeDirtyMemory());
		cfs.deleteFile("UA0100SHOP_1");
		assertFalse(standIn.getTerminal().getCodeFileNames().contains("UA0100SHOP_1"));
		assertTrue(cfs.getStatus().getFreeDirtyMemory() > 0);
		assertTrue(cfs.isDefragmentationRequired());
		cfs.defragment();
		assertEquals(0, cfs.getStatus().getFreeDirtyMemory());
	}

	@Test
	public void downloadScriptAndSWConfig() throws Exception {
		String[] names = { "KA0512KERNL0", "UA0100SHOP_0" };
		cfs.createDownloadScript(names, 0, true);
		Cfs.DownloadScriptDescriptor ds = cfs.getDownloadScriptInfo();
		// The script gets the library's fixed name, not one passed by the caller, and keeps the
		// names in the given order.
		assertEquals(Cfs.INGESTATE_DOWNLOADSCRIPT_NAME_1, ds.getName());
		assertArrayEquals(names, ds.getFilenames());

		// Both dates fall at local midnight and are compared by millisecond value, so the
		// descriptor must keep them exactly.
		Calendar start = new GregorianCalendar(2024, Calendar.MAY, 3);
		Calendar end = new GregorianCalendar(2026, Calendar.JANUARY, 31);
		cfs.createSWConfig(Cfs.INGESTATE_SWCONFIGFILE_NAME, start, end, names, true);
		Cfs.SWConfigDescriptor[] swc = cfs.getSWConfigs();
		assertEquals(1, swc.length);
		assertEquals(Cfs.INGESTATE_SWCONFIGFILE_NAME, swc[0].getName());
		assertArrayEquals(names, swc[0].getFilenames());
		assertEquals(start.getTimeInMillis(), swc[0].getStartingDate().getTimeInMillis());
		assertEquals(end.getTimeInMillis(), swc[0].getExpirationDate().getTimeInMillis());
		// Script and configuration are both stored as code files on the terminal.
		assertTrue(standIn.getTerminal().getCodeFileNames().containsAll(
				Arrays.asList(Cfs.INGESTATE_DOWNLOADSCRIPT_NAME_1, Cfs.INGESTATE_SWCONFIGFILE_NAME)));
	}

	@Test
	public void badNameRefusedUnsent() throws Exception {
		List<String> before = standIn.getTerminal().getCodeFileNames();
		try {
			cfs.deleteFile("XA0100SHOP_1");
			fail();
		}
		catch (MillenniumInternalException e) {
			// not sent: the terminal still holds the file
		}
		try {
			// One refused name in the list refuses the whole script.
			cfs.createDownloadScript(new String[] { "KA0512KERNL0", "XA0100SHOP_1" }, 0, true);
			fail();
		}
		catch (MillenniumInternalException e) {
			// no script written
		}
		assertEquals(before, standIn.getTerminal().getCodeFileNames());
	}
}
