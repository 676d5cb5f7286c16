/*
 * Subclass of IngProtocolException forwarding protocol name, message and error code unchanged; no
 * extra state.
 */
package com.alnolix.millennium.communicator;

public class IngFileNotFoundException extends IngProtocolException {

	public IngFileNotFoundException(String protocolName, String message, int errorCode) {
		super(protocolName, message, errorCode);
	}

}
