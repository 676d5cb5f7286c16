/*
 * Subclass of IngProtocolException that forwards protocol name, message and error code unchanged,
 * adding no state.
 */
package com.alnolix.millennium.communicator;

public class IngFileNotAllowedException extends IngProtocolException{
	
	public IngFileNotAllowedException(String protocolName, String message, int errorCode) {
		super(protocolName, message, errorCode);
	}

}
