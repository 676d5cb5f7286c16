package com.alnolix.protocol.millennium.apw;

import com.alnolix.protocol.ProtocolException;

/**
 * This class specifies the exception thrown if any timeout expires during the communication with the terminal.
 */
public class TimeoutExpiredException
extends ProtocolException
{
     /**
	 * Default constructor.
      */
     public TimeoutExpiredException()
     {
          // Builds the exception with no detail message.
          super();
     }

	/**
	 * Constructor.
	 * @param	message    Message to display.
	 */
	public TimeoutExpiredException(String message)
	{
		super(message);
	}

}
