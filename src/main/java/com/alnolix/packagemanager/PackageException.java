package com.alnolix.packagemanager;

/**
 * Thrown when a software package cannot be read, or names a file it does not hold.
 */
public class PackageException extends Exception
{
	/**
	 * Constructs a <code>PackageException</code> with the specified detail message.
	 * 
	 * @param message the detail message
	 */
	public PackageException(String message)
	{
		// In the parser, used for rule violations it finds itself.
		super(message);
	}

	/**
	 * Constructs a <code>PackageException</code> with the specified detail message and cause.
	 * 
	 * @param message the detail message
	 * @param cause the error that made the package unreadable
	 */
	public PackageException(String message, Throwable cause)
	{
		// In the parser, used to wrap I/O and XML errors, whose message is repeated here.
		super(message, cause);
	}
}
