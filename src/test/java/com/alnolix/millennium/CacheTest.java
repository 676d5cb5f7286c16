package com.alnolix.millennium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;

import com.alnolix.stubs.Terminal;

/**
 * The cache: the program list is kept between calls, and refresh() rebuilds it from the files the
 * session changed, giving the programs as the terminal holds them.
 */
public class CacheTest extends StandInTestCase {

	/** A code file of the sample package, by name. */
	static byte[] sampleFile(String name) throws Exception {
		ZipInputStream in = new ZipInputStream(new FileInputStream(samplePackage()));
		try {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				if (e.getName().equals("app/" + name + ".bin")) {
					return readAll(in);
				}
			}
			throw new IllegalStateException(name + " is not in the sample package");
		}
		finally {
			in.close();
		}
	}

	@Test
	public void refreshGivesTheProgramsTheTerminalHolds() throws Exception {
		start();
		Millennium m = open(true);
		Terminal terminal = standIn.getTerminal();
		assertTrue(m.getProgramList().isEmpty());

		for (String name : new String[] { "UA0100SAMPL1", "UA0100SAMPL0" }) {
			byte[] file = sampleFile(name);
			m.getCfs().downloadFile(name, null, new ByteArrayInputStream(file), file.length, 0, null);
		}
		assertEquals(new TreeSet<String>(terminal.getCodeFileNames()), new TreeSet<String>(Arrays.asList(m.getCacheManage().getCacheCfsManage().getFiles())));
		assertTrue(m.getProgramList().isEmpty());
		m.refresh();
		assertEquals(1, m.getProgramList().size());
		Program program = m.getProgramList().get(0);
		assertEquals("SAMPLE_APP01", program.getName());
		assertEquals(Arrays.asList("UA0100SAMPL0", "UA0100SAMPL1"), Arrays.asList(program.getAllCodefileNames()));

		m.getCfs().deleteFile("UA0100SAMPL0");
		m.refresh();
		assertTrue(m.getProgramList().isEmpty());
		assertEquals(new TreeSet<String>(terminal.getCodeFileNames()), new TreeSet<String>(Arrays.asList(m.getCacheManage().getCacheCfsManage().getFiles())));
	}
}
