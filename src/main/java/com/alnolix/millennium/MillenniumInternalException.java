package com.alnolix.millennium;

/**
 * Base class for Millennium internal exceptions.
 * 
 */
public class MillenniumInternalException extends RuntimeException {

	/**
	 * <code>MillenniumInternalException</code> contructor
	 */
	public MillenniumInternalException() { super(); }
	

	/**
	 * Exception <code>MillenniumInternalException</code>
	 * 
	 * @param message the Exception text message
	 * 
	 */
	public MillenniumInternalException(String message) { super(message); }
	

}
