package com.alnolix.connectionservices.application;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Base of an application run over a connection: {@link #execute(InputStream, OutputStream, Properties)}
 * hands it the connection's streams and its properties, then runs it.
 */
public abstract class AbstractApplication {

	/** The application's properties; may be null. */
	protected Properties properties;

	/** The connection the application runs over. */
	protected ApplicationConnection connection;

	protected AbstractApplication() {
	}

	/**
	 * Sets {@link #connection} and {@link #properties}, then calls {@link #run()}.
	 */
	public void execute(InputStream in, OutputStream out, Properties properties) throws Exception {
		// A new connection is built on every call, and both fields are set before run() so that
		// run sees this call's streams and properties.
		this.connection = new ApplicationConnection(in, out);
		// May be null; run() has to allow for that.
		this.properties = properties;
		run();
	}

	/**
	 * The application's work over {@link #connection}.
	 */
	protected abstract void run() throws Exception;

	/**
	 * The stream pair of the connection an application runs over.
	 */
	public static class ApplicationConnection {
		private final InputStream in;
		private final OutputStream out;

		public ApplicationConnection(InputStream in, OutputStream out) {
			this.in = in;
			this.out = out;
		}

		public InputStream getInputStream() {
			return in;
		}

		public OutputStream getOutputStream() {
			return out;
		}
	}
}
