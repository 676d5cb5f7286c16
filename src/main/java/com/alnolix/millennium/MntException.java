package com.alnolix.millennium;

import com.alnolix.util.StringUtils;

import java.util.logging.Logger;

/**
 * Exception class used by the maintenance management feature of a payment terminal ({@link Millennium}).<br>
 * This exception is used when an error has been reported for an MNT order.<br>
 * The error code is given by {@link #getErrorCode() getErrorCode()}.<br>
 */
public class MntException extends TerminalManagementException {

	private int errorCode;

	/**
	 * logger
	 */
	protected static final Logger logger = Logger.getLogger("Millennium");

	/**
	 * MntException contructor
	 * 
	 * @param message the Exception text message
	 * @param errorCode the error code of the Exception
	 * @param mntOrder the MNT order, logged masked to its low byte
	 */
	public MntException(String message, int errorCode, int mntOrder) {
		super(message);
		// Only the low byte of the order is logged, for example 0x1A3 is shown as A3.
		logger.info("MNT order 0x" + StringUtils.toHexString(mntOrder & 0xFF, 1) + " with error : 0x" + StringUtils.toHexString(errorCode, 1)+".");
		this.errorCode = errorCode;
	}

	/**
	 * Returns the error code associated with this exception.
	 * 
	 * @return an int representing the error code.
	 */
	public int getErrorCode() {
		return errorCode;
	}

}
