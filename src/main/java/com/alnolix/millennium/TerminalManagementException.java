/*
 * Checked base exception for terminal-management failures, with an optional reason message.
 */
package com.alnolix.millennium;

public class TerminalManagementException extends Exception
	{
	public TerminalManagementException()
		{
		}

	public TerminalManagementException(String reason)
		{
		super(reason);
		}
	}
