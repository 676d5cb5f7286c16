package com.alnolix.millennium;

/**
 * Forbidden operation Exception.
 * 
 * 
 */

public class ForbiddenOperationException extends TerminalManagementException
{									
	/**
	 * Constructs an <code>ForbiddenOperationException</code> with no details.
	 */
	public ForbiddenOperationException()
	{
		// TerminalManagementException is the parent, so this can be caught either specifically or
		// as that type.
		super();
	}

	/**
	 * Constructs an <code>ForbiddenOperationException</code> with the
	 * specified detail message.
	 * 
	 * @param descr The detailed description.
	 */
	public ForbiddenOperationException(String descr)
	{
		super(descr);
	}
}
