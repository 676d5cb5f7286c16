package com.alnolix.protocol.millennium.apw;

import com.alnolix.protocol.ProtocolException;

/**
 * This class specifies the exception thrown when using a command not supported by the current protocol revision.
 */
public class UnsupportedCommandException
extends ProtocolException
{
	/**
	 * Initializes the exception object.
	 * @param msg	The exception detail message.
	 */
	public UnsupportedCommandException(String msg)
	{
		// Passes the detail message unchanged to ProtocolException.
		super(msg);
	}
}
