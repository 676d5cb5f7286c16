package com.alnolix.millennium;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.After;

import com.alnolix.stubs.TerminalStandIn;
import com.alnolix.util.ConfigProperties;

/**
 * Base of the job tests: starts the terminal stand-in in-process on a free loopback port and
 * opens sessions to it over a socket, as a caller of the library does.
 */
public abstract class StandInTestCase {

	static {
		// Set at class load, before any test of a subclass opens a session.
		System.setProperty("millennium.protocol.ldp.betweenOrderDelay", "0");
	}

	protected TerminalStandIn standIn;
	private final List<Closeable> toClose = new ArrayList<Closeable>();

	/** Starts the stand-in with the given "key=value" settings. */
	protected TerminalStandIn start(String... settings) throws IOException {
		Properties p = new Properties();
		for (String s : settings) {
			// A setting without '=' gives an index of -1, and the substring call then throws.
			int i = s.indexOf('=');
			p.setProperty(s.substring(0, i), s.substring(i + 1));
		}
		standIn = TerminalStandIn.start(p);
		// Each resource is recorded as it is opened, so that closeAll can release them in the
		// reverse order.
		toClose.add(standIn);
		return standIn;
	}

	/** A new socket to the stand-in; reads time out after 20 s so that a broken job fails, not hangs. */
	protected Socket connect() throws IOException {
		Socket socket = new Socket("127.0.0.1", standIn.getPort());
		socket.setSoTimeout(20000);
		toClose.add(socket);
		return socket;
	}

	/** The configuration a test's session starts from: the stream provider on a free port. */
	protected ConfigProperties config() {
		ConfigProperties config = new ConfigProperties();
		// Port "0" lets the stream provider take a free port, so parallel runs do not clash.
		config.setProperty(Millennium.PROP_KEY_SSP_PORTS, "0");
		return config;
	}

	/** Opens a session over a new socket: local (cable) link when localMode, else the remote link. */
	protected Millennium open(boolean localMode) throws Exception {
		return open(config(), localMode);
	}

	protected Millennium open(ConfigProperties config, boolean localMode) throws Exception {
		Socket socket = connect();
		return new Millennium(config, socket.getInputStream(), socket.getOutputStream(), "SERVER", localMode, true);
	}

	/** The sample package example/sample-package.zip, in the project folder (surefire's "basedir"). */
	protected static File samplePackage() {
		// Without "basedir" the path is resolved against the working directory.
		return new File(System.getProperty("basedir", "."), "example/sample-package.zip");
	}

	/** Installs the sample package: user application SAMPLE_APP01 1.00. */
	protected static void installSample(Millennium millennium) throws Exception {
		millennium.installPackage(pkg());
	}

	/** The sample package, each (old, new) pair of strings replaced in its entry names and contents. */
	protected static InputStream pkg(String... replace) throws IOException {
		ZipInputStream in = new ZipInputStream(new FileInputStream(samplePackage()));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		for (ZipEntry e; (e = in.getNextEntry()) != null;) {
			String name = e.getName();
			// ISO-8859-1 maps every byte to exactly one char and back, so binary entries come
			// through unchanged unless a replacement matches.
			String text = new String(readAll(in), "ISO-8859-1");
			// Pairs are applied in order, and each pair sees the output of the ones before it. An
			// odd number of strings throws at the last one.
			for (int i = 0; i < replace.length; i += 2) {
				name = name.replace(replace[i], replace[i + 1]);
				text = text.replace(replace[i], replace[i + 1]);
			}
			out.putNextEntry(new ZipEntry(name));
			out.write(text.getBytes("ISO-8859-1"));
		}
		in.close();
		out.close();
		return new ByteArrayInputStream(bytes.toByteArray());
	}

	/** The bytes, handed out one per read call, as a socket may. */
	public static InputStream byteByByte(byte[] bytes) {
		return new ByteArrayInputStream(bytes) {
			public synchronized int read(byte[] b, int off, int len) {
				// A request for 0 bytes still returns 0. Any other request gets at most one byte,
				// which tests readers that need whole values.
				return super.read(b, off, Math.min(len, 1));
			}
		};
	}

	/** Every byte left in a stream. */
	protected static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			bytes.write(b, 0, n);
		}
		return bytes.toByteArray();
	}

	@After
	public void closeAll() throws IOException {
		for (int i = toClose.size() - 1; i >= 0; i--) {
			toClose.get(i).close();
		}
	}
}
