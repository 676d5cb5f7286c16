package com.alnolix.example;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.Socket;

import com.alnolix.millennium.Millennium;
import com.alnolix.millennium.Program;
import com.alnolix.util.ConfigProperties;

/**
 * Example: opens a session to a terminal on the local (cable) link carried over a TCP socket (the
 * terminal stand-in, say), prints the terminal's serial number, OS revision and program list, then
 * closes the session. Given a package file as an extra argument (example/sample-package.zip, say),
 * it installs that package and prints the program list again before closing.
 *
 * <p>The terminal's address comes from the system properties {@code example.host} (default
 * 127.0.0.1) and {@code example.port} (default 2000), or from the arguments {@code --host=HOST} and
 * {@code --port=PORT}.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		String host = System.getProperty("example.host", "127.0.0.1");
		// Integer.getInteger falls back to 2000 when the property is missing or not a decimal
		// integer.
		int port = Integer.getInteger("example.port", 2000);
		String packageFile = null;
		// Arguments override the system properties. Any argument that is not --host= or --port= is
		// taken as the package file, and the last such argument wins.
		for (String arg : args) {
			if (arg.startsWith("--host=")) {
				// "--host=" and "--port=" are both 7 characters long, so "--port=2001" gives
				// "2001".
				host = arg.substring(7);
			}
			else if (arg.startsWith("--port=")) {
				port = Integer.parseInt(arg.substring(7));
			}
			else {
				packageFile = arg;
			}
		}

		// try-with-resources closes the socket even when a terminal call throws.
		try (Socket socket = new Socket(host, port)) {
			Millennium terminal = new Millennium(new ConfigProperties(), socket.getInputStream(), socket.getOutputStream(),
					"EXAMPLE", true, true);
			System.out.println("Serial number: " + terminal.getTerminalInfo().getSerialNumber());
			System.out.println("OS revision:   " + terminal.getOsRevision());
			printPrograms("Programs:", terminal);
			if (packageFile != null) {
				// The package file is closed before the program list is read again.
				try (InputStream in = new FileInputStream(packageFile)) {
					terminal.installPackage(in);
				}
				printPrograms("Programs after installing " + packageFile + ":", terminal);
			}
			terminal.close();
		}
	}

	private static void printPrograms(String title, Millennium terminal) throws Exception {
		System.out.println(title);
		for (Program program : terminal.getProgramList()) {
			System.out.println("  " + program.getName() + " " + program.getRevision());
		}
	}
}
