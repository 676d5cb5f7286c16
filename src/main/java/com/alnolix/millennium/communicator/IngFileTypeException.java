/*
 * Subclass of IngProtocolException forwarding protocol name, message and error code unchanged; no
 * extra state.
 */
package com.alnolix.millennium.communicator;

public class IngFileTypeException extends IngProtocolException{
	
	public IngFileTypeException(String protocolName, String message, int errorCode) {
		super(protocolName, message, errorCode);
	}
}
