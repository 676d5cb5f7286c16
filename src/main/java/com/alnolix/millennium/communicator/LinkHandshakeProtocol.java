package com.alnolix.millennium.communicator;

import com.alnolix.connectionservices.protocol.AbstractCommProtocol;
import com.alnolix.protocol.millennium.LocalDownloadProtocol;

import java.io.IOException;

/**
 * Link-level handshake protocol for Millennium Terminal Management library.
 * 
 * 
 */
public class LinkHandshakeProtocol extends AbstractCommProtocol {

	/**
	 * Release protocol resources.
	 */
	protected void releaseResources() {
	}

	/**
	 * Initialize communication protocol on server side (not used).
	 */
	protected final void initServer() throws IOException {
	}

	/**
	 * Initialize communication protocol on client side.
	 * 
	 * @param isNegotiationPerformed
	 *            <code>true</code> if a negotiation has been performed on
	 *            desired parameters
	 * @throws IOException
	 *             if the handshake with the terminal fails
	 */
	protected final void initClient(boolean isNegotiationPerformed)
			throws IOException {

		try {
			// is_in and os_out are the streams inherited from the base protocol class.
			LocalDownloadProtocol.connect(is_in, os_out);
		} catch (Exception e) {
			// Only the message is kept; the original exception is not attached as the cause.
			throw new IOException(e.getMessage());
		}
	}
}
