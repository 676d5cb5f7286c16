package com.alnolix.protocol.millennium.apw;

import com.alnolix.protocol.ProtocolException;

/**
 * This class specifies the exception thrown when the session is closed.
 */
public class SessionClosedException
extends ProtocolException
{
	/**
	 * Initializes the exception object.
	 * @param msg	The exception detail message.
	 */
	public SessionClosedException(String msg)
	{
		// Passes the detail message unchanged to ProtocolException.
		super(msg);
	}
}
