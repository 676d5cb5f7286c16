package com.alnolix.connectionservices.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of a link-level protocol run on a stream pair:
 * {@link #init(InputStream, OutputStream, boolean, boolean)} hands it the streams and runs its
 * server or client side; {@link #release()} releases it.
 */
public abstract class AbstractCommProtocol {

	/** The link's input stream. */
	protected InputStream is_in;

	/** The link's output stream. */
	protected OutputStream os_out;

	protected AbstractCommProtocol() {
	}

	/**
	 * Sets {@link #is_in} and {@link #os_out}, then runs {@link #initServer()} or
	 * {@link #initClient(boolean)}.
	 *
	 * @param serverSide true to run the server side, false for the client side
	 * @param negotiated whether a negotiation of the link parameters has been performed (client side)
	 */
	public void init(InputStream in, OutputStream out, boolean serverSide, boolean negotiated) throws IOException {
		// Both streams are set before the server or client side starts, because they run on them.
		this.is_in = in;
		this.os_out = out;
		// On the server side the negotiated flag is not passed on.
		if (serverSide)
			initServer();
		else
			initClient(negotiated);
	}

	/**
	 * Releases the protocol's resources.
	 */
	public void release() {
		// Subclasses implement releaseResources; release() is the public entry.
		releaseResources();
	}

	protected abstract void releaseResources();

	protected abstract void initServer() throws IOException;

	protected abstract void initClient(boolean isNegotiationPerformed) throws IOException;
}
