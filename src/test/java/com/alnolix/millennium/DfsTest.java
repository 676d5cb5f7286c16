package com.alnolix.millennium;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;

import com.alnolix.millennium.communicator.IngFileNotFoundException;
import com.alnolix.millennium.communicator.IngIllegalPathException;
import com.alnolix.stubs.Terminal;

/**
 * The data file system jobs (Dfs) through the stand-in on the local link.
 */
public class DfsTest extends StandInTestCase {

	private Dfs dfs;
	private Terminal terminal;

	@Before
	public void openSession() throws Exception {
		// With 512-byte blocks, a 1500-byte file takes three blocks.
		start("standin.dfs.blockSize=512");
		dfs = open(true).getDfs();
		terminal = standIn.getTerminal();
	}

	@Test
	public void directoriesAndFiles() throws Exception {
		// A null sub-path gives the application's root directory.
		dfs.createDirectory(dfs.buildDirectory("SHOP", null));
		// autoBuild creates the missing parent "a" too
		DfsDirectory ab = dfs.buildDirectory("SHOP", "a/b");
		dfs.createDirectory(ab, true);
		DfsDirectory a = dfs.buildDirectory("SHOP", "a");
		// Listing "a" returns the created "a/b" as its entry, compared with equals.
		assertEquals(ab, dfs.getEntries(a)[0]);

		int used = dfs.getStatus().getUsedMemory();
		// Seconds, to match the terminal's Unix-second file times.
		long before = System.currentTimeMillis() / 1000;
		byte[] data = new byte[1500];
		for (int i = 0; i < data.length; i++) {
			// i * 7 cut to a byte, so i = 40 gives 24, a pattern that shows misplaced bytes.
			data[i] = (byte) (i * 7);
		}
		DfsPath file = new DfsPath(ab, "DATA.BIN");
		dfs.downloadFile(file, new FileInputStreamProvider(data), false, null);
		assertArrayEquals(data, terminal.getDataFile("SHOP/a/b/DATA.BIN"));
		// 1500 bytes round up to three 512-byte blocks: 3 * 512 = 1536.
		assertEquals(used + 1536, dfs.getStatus().getUsedMemory());
		// a fresh listing (no cache) gives the terminal's size and modification time (Unix seconds)
		dfs.resetCache();
		DfsPath[] files = dfs.getFiles(ab, false);
		assertEquals(1, files.length);
		assertEquals("DATA.BIN", files[0].getFileName());
		assertEquals(data.length, files[0].getSize());
		// Both bounds are inclusive, since whole seconds can equal the times taken before and
		// after.
		assertTrue(files[0].getDateTime() >= before && files[0].getDateTime() <= System.currentTimeMillis() / 1000);
		assertArrayEquals(data, dfs.readFile(file, 0));

		DfsPath renamed = dfs.renameFile(file, "NEW.BIN");
		assertNull(terminal.getDataFile("SHOP/a/b/DATA.BIN"));
		// Renaming the directory carries the renamed file with it.
		DfsDirectory ac = dfs.renameDirectory(ab, "c");
		assertArrayEquals(data, terminal.getDataFile("SHOP/a/c/NEW.BIN"));

		// The path is rebuilt under the renamed directory, because renamed still points into "b".
		dfs.deleteFile(new DfsPath(ac, renamed.getFileName()));
		assertNull(terminal.getDataFile("SHOP/a/c/NEW.BIN"));
		dfs.deleteDirectory(ac);
		assertEquals(0, dfs.getEntries(a).length);
		// The baseline was taken while "b" existed, so freeing the file's three blocks and the
		// directory's block leaves use one block, 512 bytes, below it.
		assertEquals(used - 512, dfs.getStatus().getUsedMemory());
	}

	/** A stream source with an offset and no length: the bytes after it, in one-byte reads and skips, and their size. */
	@Test
	public void downloadFromAnOffsetOfAStream() throws Exception {
		DfsDirectory app = dfs.buildDirectory("SHOP", null);
		dfs.createDirectory(app);
		// At most one byte per read and per skip, so the library must loop both to pass the offset
		// and to copy the data.
		InputStream in = new FilterInputStream(new ByteArrayInputStream(new byte[] { 9, 9, 1, 2, 3 })) {
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 1));
			}

			public long skip(long n) throws IOException {
				return super.skip(Math.min(n, 1));
			}
		};
		// Offset 2 drops the two leading 9s, leaving 1, 2, 3.
		dfs.downloadFile(new DfsPath(app, "F.BIN"), new FileInputStreamProvider(in, 2, -1, 0), false, null);
		assertArrayEquals(new byte[] { 1, 2, 3 }, terminal.getDataFile("SHOP/F.BIN"));
		assertEquals(3, dfs.getFiles(app, false)[0].getSize());
	}

	@Test
	public void missingPathsAndBadNames() throws Exception {
		DfsDirectory app = dfs.buildDirectory("SHOP", null);
		dfs.createDirectory(app);
		try {
			// A missing file to read is reported as an illegal path with code 9.
			dfs.readFile(new DfsPath(app, "NONE.BIN"), 0);
			fail();
		}
		catch (IngIllegalPathException e) {
			assertEquals(9, e.getErrorCode());
		}
		try {
			// A missing directory to delete is reported differently: not found, code 8198.
			dfs.deleteDirectory(dfs.buildDirectory("SHOP", "none"));
			fail();
		}
		catch (IngFileNotFoundException e) {
			assertEquals(8198, e.getErrorCode());
		}
		// names the rules refuse: checked before anything is sent
		DfsPath file = new DfsPath(app, "F.BIN");
		dfs.downloadFile(file, new FileInputStreamProvider(new byte[] { 1 }), false, null);
		// A leading digit, thirteen characters, and an empty name.
		for (String bad : new String[] { "1abc", "ABCDEFGHIJKLM", "" }) {
			try {
				dfs.renameFile(file, bad);
				fail(bad);
			}
			catch (IllegalArgumentException e) {
				// The file is still at its old path, so no rename reached the terminal.
				assertNotNull(terminal.getDataFile("SHOP/F.BIN"));
			}
		}
		try {
			dfs.readFile(new DfsPath(app, ".HIDDEN"), 0);
			fail();
		}
		catch (IllegalArgumentException e) {
			// a '.'-name cannot be read
		}
	}
}
