package com.alnolix.protocol.millennium.apw;

import com.alnolix.protocol.ProtocolException;

/**
 * This class specifies the exception thrown when trying to use the protocol without having opened a session.
 */
public class SessionNotOpenedException
extends ProtocolException
{
     /**
	 * Default constructor.
      */
     public SessionNotOpenedException()
     {
          // Builds the exception with no detail message.
          super();
     }

	/**
	 * Constructor.
	 * @param	message    Message to display.
	 */
	public SessionNotOpenedException(String message)
	{
		super(message);
	}
}
