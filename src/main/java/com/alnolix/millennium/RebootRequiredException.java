/*
 * Terminal-management exception signalling that a reboot is required, with an optional reason.
 */
package com.alnolix.millennium;

public class RebootRequiredException extends TerminalManagementException
	{
	public RebootRequiredException()
		{
		}

	public RebootRequiredException(String reason)
		{
		super(reason);
		}
	}
