package com.alnolix.protocol.millennium.apw;

import com.alnolix.protocol.ProtocolException;

/**
 *	This exception is thrown to indicate that a response frame received ny the
 * <i>PeripheralGateway</i> is not of the expected type.
 */
public class IllegalFrameException
	extends ProtocolException {
	
	public IllegalFrameException(int retcode, String message) {
		super(retcode, message);
	}


	public IllegalFrameException(String message) {
		super(message);
	}
}
