package com.alnolix.millennium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;

import com.alnolix.millennium.cache.CacheManage;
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
					// The entry is found, and readAll reads only the current zip entry.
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

		// The files are downloaded in reverse order. The assertion below expects the code files
		// sorted by name, not in download order.
		for (String name : new String[] { "UA0100SAMPL1", "UA0100SAMPL0" }) {
			byte[] file = sampleFile(name);
			m.getCfs().downloadFile(name, null, new ByteArrayInputStream(file), file.length, 0, null);
		}
		// Comparing TreeSets ignores order, so only the set of file names must match the terminal.
		assertEquals(new TreeSet<String>(terminal.getCodeFileNames()), new TreeSet<String>(Arrays.asList(m.getCacheManage().getCacheCfsManage().getFiles())));
		// Downloading alone does not change the program list; only refresh() rebuilds it.
		assertTrue(m.getProgramList().isEmpty());
		m.refresh();
		assertEquals(1, m.getProgramList().size());
		Program program = m.getProgramList().get(0);
		assertEquals("SAMPLE_APP01", program.getName());
		assertEquals(Arrays.asList("UA0100SAMPL0", "UA0100SAMPL1"), Arrays.asList(program.getAllCodefileNames()));

		// Without one of its code files, the program is no longer listed after a refresh.
		m.getCfs().deleteFile("UA0100SAMPL0");
		m.refresh();
		assertTrue(m.getProgramList().isEmpty());
		assertEquals(new TreeSet<String>(terminal.getCodeFileNames()), new TreeSet<String>(Arrays.asList(m.getCacheManage().getCacheCfsManage().getFiles())));
	}

	/** The DFS cache keeps the entries that a listing, a refresh and renames leave. */
	@Test
	public void dfsCacheKeepsListedAndRenamedEntries() throws Exception {
		start();
		Millennium m = open(true);
		CacheManage.CacheDfsManage cache = m.getCacheManage().getCacheDfsManage();
		DfsDirectory a = m.getDfs().buildDirectory("SHOP", "a");
		DfsDirectory b = a.createSubdir("b");
		DfsPath f = new DfsPath(a, "F.BIN");

		cache.addFile(a, new DfsDirectory[] { b, f });
		assertEquals(Arrays.asList(b, f), Arrays.asList(cache.getChildren(a)));
		// refreshed without its children, b is still a directory, not a file
		cache.updateFile(b);
		assertNull(cache.getFile(b));
		assertEquals(f, cache.getFile(f));

		// Renaming to the same name must keep the entry.
		cache.renameFile(f, "F.BIN");
		assertTrue(cache.containsFile(f));
		// renamed through the object the cache hands out
		cache.renameFile(cache.getChildren(a)[0], "c");
		// The renamed directory keeps its place before f.
		assertEquals(Arrays.asList(a.createSubdir("c"), f), Arrays.asList(cache.getChildren(a)));
	}
}
