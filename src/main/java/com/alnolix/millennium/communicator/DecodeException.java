package com.alnolix.millennium.communicator;

import com.alnolix.millennium.TerminalManagementException;

/**
 * DecodeException is thrown when a decode error is detected from a recived
 * socket packet. . <BR>
 * The exception has an error code associated to the error described in the
 * exception message. The error codes are described in
 * com.alnolix.millennium.communicator.ErrorDescriptors
 * 
 * @see com.alnolix.millennium.communicator.ErrorDescriptors
 */
public class DecodeException extends TerminalManagementException {
	/**
	 * The decode error code.
	 */
	private int errorCode;

	/**
	 * Constructs a DecodeException with the specified detail message. The error
	 * code is set to 0.
	 * 
	 * @param message
	 *            The detail message.
	 */
	public DecodeException(String message) {
		// The error code is left at 0, which ErrorDescriptors maps to "OK".
		super(message);
	}

	/**
	 * Constructs a DecodeException with the specified detail message and
	 * error code.
	 * 
	 * @param message
	 *            The detail message.
	 * @param errorCode
	 *            The error code.
	 */
	public DecodeException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	/**
	 * Constructs a DecodeException with the specified detail message. The error
	 * code is set by using code to retrieve the associated detail message.
	 * 
	 * @param errorCode
	 *            The error code.
	 * @see com.alnolix.millennium.communicator.ErrorDescriptors#getErrorMessage(int)
	 */
	public DecodeException(int errorCode) {
		// An unknown code still gives a message, the "unspecified error" fallback text with the
		// code appended.
		super(ErrorDescriptors.getErrorMessage(errorCode));
		this.errorCode = errorCode;
	}

    /**
     * Provide the error code associated to the error.
     * 
     * @return The decode error code.
     */
	public int getErrorCode() {
		return errorCode;
	}

}
