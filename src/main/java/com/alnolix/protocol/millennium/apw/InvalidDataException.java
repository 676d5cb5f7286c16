package com.alnolix.protocol.millennium.apw;

import com.alnolix.protocol.ProtocolException;

/**
 * This exception is thrown when errors are discovered in a received frame(es).
 */
public class InvalidDataException
	extends ProtocolException {
/*-----------------------------------------------------------------*/
/*	Class	 	public methods										*/
/*-----------------------------------------------------------------*/
/**
 * Creates a new Object of the class InvalidDataException with a hint of the location
 * of errors in the frame.
 * @param message the reason of the exception
 */
	public InvalidDataException(int retcode, String message) {
		super(retcode, message);
	}


	public InvalidDataException(int retcode) {
		super(retcode);
	}


	public InvalidDataException(String message) {
		super(message);
	}
}
