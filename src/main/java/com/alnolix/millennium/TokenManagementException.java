/*
 * Checked exception for token-management failures, with an optional reason message and an optional
 * underlying cause.
 */
package com.alnolix.millennium;

public class TokenManagementException extends Exception
	{
	public TokenManagementException()
		{
		}

	public TokenManagementException(String reason)
		{
		super(reason);
		}

	public TokenManagementException(String reason, Exception cause)
		{
		super(reason, cause);
		}
	}
