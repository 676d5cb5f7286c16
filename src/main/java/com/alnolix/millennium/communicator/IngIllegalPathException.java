/*
 * Subclass of IngProtocolException forwarding protocol name, message and error code unchanged; no
 * extra state.
 */
package com.alnolix.millennium.communicator;

public class IngIllegalPathException extends IngProtocolException{
	
	public IngIllegalPathException(String protocolName, String message, int errorCode) {
		super(protocolName, message, errorCode);
	}

}
