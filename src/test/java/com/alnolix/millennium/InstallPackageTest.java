package com.alnolix.millennium;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

import com.alnolix.millennium.communicator.IngVolumeFullException;
import com.alnolix.millennium.events.TerminalEventAdapter;
import com.alnolix.naming.u32.RevisionData;
import com.alnolix.packagemanager.PackageException;
import com.alnolix.stubs.Terminal;

/**
 * Lists, installs, replaces, deletes and cleans software on the stand-in with the sample package
 * example/sample-package.zip: user application SAMPLE_APP01 1.00, configuration file UA0100SAMPL0,
 * code file UA0100SAMPL1 and data file PARAM.DAT. The sample is read from the project folder
 * (system property "basedir", which surefire sets, else the working directory).
 */
public class InstallPackageTest extends StandInTestCase {

	private static final String APP = "SAMPLE_APP01";
	private static final String KERNEL = "KA0512KERNL0";
	/**
	 * This is the opening tag of the sample application; requirement texts are inserted right
	 * after it.
	 */
	private static final String APP_START = "version=\"1.00\">";

	@Test
	public void installShowsTheApplicationAndItsData() throws Exception {
		start();
		Millennium m = open(true);
		m.installPackage(pkg());

		Terminal t = standIn.getTerminal();
		// the download script 0DWNLD90ING1 and the software configuration 0SWCFG10INGS are gone
		assertEquals(Arrays.asList(KERNEL, "UA0100SAMPL0", "UA0100SAMPL1"), t.getCodeFileNames());
		assertEquals("GREETING=HELLO\r\n", new String(t.getDataFile(APP + "/PARAM.DAT"), "US-ASCII"));

		List<Program> programs = m.getProgramList();
		Application app = m.findApplication(APP);
		assertEquals(1, programs.size());
		assertTrue(programs.contains(app));
		assertEquals("UA0100SAMPL0", app.getConfigfileName());
		assertEquals("1.00", app.getRevision().toString());
		assertArrayEquals(new String[] { "UA0100SAMPL1" }, app.getCodefileNames());
		assertEquals(Program.STATUS_ACTIVE, app.getStatus());
		assertEquals(APP, m.getApplicationByConfigfile("UA0100SAMPL0").getName());
		assertTrue(m.isProgramComplete(app));
		assertFalse(m.isProgramProtectedByDS(app));
		assertTrue(m.isProgramConsistent(app));
		// a program whose header holds no configuration data refers to no code file
		Application bare = new Application(m, new ConfigfileHeaderData(new ProgramHeaderData(new ProgramIdentificationData("UA0100OTHER0"))), 1);
		assertEquals(Arrays.<Program>asList(app), Millennium.getProgramListContaining(Arrays.<Program>asList(app, bare), "UA0100SAMPL1"));
	}

	@Test
	public void newerRevisionReplacesTheOldOne() throws Exception {
		start();
		Millennium m = open(true);
		m.installPackage(pkg());
		// its requirements: a group that the terminal's SAP code U32SAP01 fails, or one that it matches
		m.installPackage(pkg("UA0100", "UA0101", APP_START, APP_START + requirements("OTHER*", "U32SAP??"), "\"1.00\"", "\"1.01\""));

		// The UA0100 files became UA0101 ones, so the old revision's files are gone and a single
		// application remains.
		assertEquals(Arrays.asList(KERNEL, "UA0101SAMPL0", "UA0101SAMPL1"), standIn.getTerminal().getCodeFileNames());
		assertEquals(1, m.getApplicationList().size());
		assertEquals("1.01", m.findApplication(APP).getRevision().toString());
		// Revision 1.00 is no longer found.
		assertNull(m.findApplication(APP, new RevisionData(1, 0)));
	}

	@Test
	public void deletePackageAndDeleteSoftwareRemoveTheApplication() throws Exception {
		start();
		Millennium m = open(true);
		m.installPackage(pkg());
		// A fresh pkg() is used each time because one call uses up the stream of a package.
		m.deletePackage(pkg());
		assertEquals(Arrays.asList(KERNEL), standIn.getTerminal().getCodeFileNames());
		assertTrue(m.getProgramList().isEmpty());

		m.installPackage(pkg());
		// Deleting by the configuration file name removes the code file too.
		m.deleteSoftware("UA0100SAMPL0");
		assertEquals(Arrays.asList(KERNEL), standIn.getTerminal().getCodeFileNames());
		assertNull(m.findApplication(APP));
	}

	@Test
	public void cleanRemovesUnreferencedFilesAndDirectories() throws Exception {
		start();
		Millennium m = open(true);
		m.installPackage(pkg());
		// without its configuration file the code file and the DFS directory belong to nothing
		m.getCfs().deleteFile("UA0100SAMPL0");
		m.getProgramList(true);
		m.clean(Millennium.CLEAN_ALL);

		Terminal t = standIn.getTerminal();
		assertEquals(Arrays.asList(KERNEL), t.getCodeFileNames());
		assertNull(t.getDataFile(APP + "/PARAM.DAT"));
		assertTrue(m.getDfs().getRootDirectories(Millennium.UNREF_APP_DIR).isEmpty());
	}

	@Test
	public void refusedPackagesInstallNothing() throws Exception {
		// The first three refusals come before any space check. With this capacity the sample does
		// not fit, yet each of them fails with its own exception.
		start("standin.cfs.capacity=16384");
		Millennium m = open(true);
		try {
			m.installPackage(pkg(APP_START, APP_START + requirements("OTHER*")));
			fail("the terminal's SAP code U32SAP01 does not match");
		}
		catch (ForbiddenOperationException e) {
		}
		try {
			// a second application, right after the first, that fails as well
			m.installPackage(pkg(APP_START, APP_START + requirements("OTHER*"), "</application>", "</application>"
					+ "<application id=\"SAMPLE_APP02\" version=\"1.00\">" + requirements("OTHER*")
					+ "<codeFile source=\"app/UA0100SAMPL0.bin\" target=\"UA0100SAMPL0\"/>"
					+ "<codeFile source=\"app/UA0100SAMPL1.bin\" target=\"UA0100SAMPL1\"/></application>"));
			fail("neither application's requirements match");
		}
		catch (ForbiddenOperationException e) {
		}
		try {
			m.installPackage(pkg("source=\"data/PARAM.DAT\"", "source=\"data/NONE.DAT\""));
			fail("the package does not hold data/NONE.DAT");
		}
		catch (PackageException e) {
		}
		try {
			// 12288 bytes free: too small for the two files plus the script and configuration reserve
			m.installPackage(pkg());
			fail("the package does not fit");
		}
		catch (IngVolumeFullException e) {
		}
		Terminal t = standIn.getTerminal();
		// After all four refusals only the kernel remains and no data file was written.
		assertEquals(Arrays.asList(KERNEL), t.getCodeFileNames());
		assertNull(t.getDataFile(APP + "/PARAM.DAT"));
	}

	@Test
	public void platformInstallsEveryPeripheralComponent() throws Exception {
		start();
		Millennium m = open(true);
		// the scanner, sorted last, is a component of its configuration file alone
		m.installPackage(withPeripherals("PA0512PRNTR0", "PA0512PRNTR1", "PA0512SCANR0"));
		assertEquals(Arrays.asList(KERNEL, "PA0512PRNTR0", "PA0512PRNTR1", "PA0512SCANR0", "UA0100SAMPL0", "UA0100SAMPL1"),
				standIn.getTerminal().getCodeFileNames());
	}

	@Test
	public void concurrentInstallsKeepTheirApplicationNames() throws Exception {
		start();
		Millennium m = open(true);
		// A second start and open give a second session, which is the one that installs on the
		// other thread.
		start();
		final Millennium other = open(true);
		final List<String> created = new ArrayList<String>();
		m.addMillenniumEventListener(new TerminalEventAdapter() {
			public boolean onBeforeFileCreated(boolean isCfs, String app, String dir, String name, int size) {
				// ArrayList.add always returns true, so the other install starts only on the first
				// SAMPL file.
				if (name.contains("SAMPL") && created.add(app + " " + name) && created.size() == 1) {
					// another session, on another thread, installs meanwhile
					Thread t = new Thread() {
						public void run() {
							try {
								other.installPackage(pkg("UA0100", "UA0101"));
							}
							catch (Exception e) {
								// Failures of the other install are added to the list, so the
								// assertion below also catches them.
								created.add(e.toString());
							}
						}
					};
					t.start();
					try {
						// The thread is joined inside the listener, so the other install runs
						// wholly inside this session's install, before its first SAMPL file is
						// created.
						t.join();
					}
					catch (InterruptedException e) {
						created.add(e.toString());
					}
				}
				return true;
			}
		});
		m.installPackage(pkg());
		// This session reports its own two files under its own application, and the other
		// session's creations never reach this listener.
		assertEquals(Arrays.asList(APP + " UA0100SAMPL0", APP + " UA0100SAMPL1"), created);
	}

	/** Application requirements: one hardware dependency group per SAP code pattern. */
	private static String requirements(String... sapCodes) {
		// Each SAP code pattern becomes its own dependency group.
		StringBuilder xml = new StringBuilder("<requirements>");
		for (String sapCode : sapCodes) {
			xml.append("<hardwareDependencies><sapCode>").append(sapCode).append("</sapCode></hardwareDependencies>");
		}
		return xml.append("</requirements>").toString();
	}

	/**
	 * The sample package with a platform 5.12 of the given peripheral files, entries os/NAME.bin:
	 * copies of the sample's configuration (index 0) or code file with the name replaced.
	 */
	private static InputStream withPeripherals(String... names) throws IOException {
		StringBuilder xml = new StringBuilder("<package><platform version=\"5.12\">");
		for (String name : names) {
			xml.append("<peripheral source=\"os/").append(name).append(".bin\" target=\"").append(name).append("\"/>");
		}
		// The platform element is placed right after the package's opening tag.
		ZipInputStream in = new ZipInputStream(pkg("<package>", xml.append("</platform>").toString()));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		Map<String, byte[]> entries = new HashMap<String, byte[]>();
		// Every sample entry is copied unchanged and kept by name for the copies made below.
		for (ZipEntry e; (e = in.getNextEntry()) != null;) {
			entries.put(e.getName(), readAll(in));
			out.putNextEntry(new ZipEntry(e.getName()));
			out.write(entries.get(e.getName()));
		}
		for (String name : names) {
			// Names ending in 0 copy the configuration file, and all other names copy the code
			// file.
			String sample = new String(entries.get("app/UA0100SAMPL" + (name.endsWith("0") ? "0" : "1") + ".bin"), "ISO-8859-1");
			out.putNextEntry(new ZipEntry("os/" + name + ".bin"));
			// The first eleven characters replace the sample prefix: PA0512PRNTR0 gives
			// PA0512PRNTR, so the copy's contents name its own target. ISO-8859-1 maps every byte
			// to one char and back, so the binary survives the trip through a String.
			out.write(sample.replace("UA0100SAMPL", name.substring(0, 11)).getBytes("ISO-8859-1"));
		}
		out.close();
		return new ByteArrayInputStream(bytes.toByteArray());
	}
}
