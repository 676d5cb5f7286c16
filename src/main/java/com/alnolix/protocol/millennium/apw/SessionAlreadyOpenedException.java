package com.alnolix.protocol.millennium.apw;

import com.alnolix.protocol.ProtocolException;

/**
 * This class specifies the exception thrown when trying to open a session that is already open.
 */
public class SessionAlreadyOpenedException
extends ProtocolException
{
     /**
	 * Default constructor.
      */
     public SessionAlreadyOpenedException()
     {
          // Builds the exception with no detail message.
          super();
     }

	/**
	 * Constructor.
	 * @param	message    Message to display.
	 */
	public SessionAlreadyOpenedException(String message)
	{
		super(message);
	}
}
