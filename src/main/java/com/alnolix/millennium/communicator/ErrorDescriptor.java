package com.alnolix.millennium.communicator;

import java.io.Serializable;

/**
 * ErrorDescriptor is a tuple that defines the error code and the associated
 * error message of the ErrorDescriptors class.<BR>
 * 
 * @see com.alnolix.millennium.communicator.ErrorDescriptors
 */
public class ErrorDescriptor implements Serializable {

	/**
	 * The error code associated to the error described in the error message
	 * (error byte).
	 */
	private int code;

	/**
	 * The error message associated to the error described by the error code
	 * (error byte).
	 */
	private String message;

	/**
	 * ***********************************************************************
	 * ***
	 * **********************************************************************
	 * **** Error codes associated to error byte in the acknowlegement from merchant to
	 * terminal. ***
	 * *************************************************
	 * **********************
	 * **********************************************************************
	 * **
	 */
	public final static int ERROR_NOERROR = 0x00;

	/**
	 * Codes up to 0xFF are the terminal's error byte. Codes 0x03E9 upward are reply-validation
	 * errors, and 0x2002, 0x2004 and 0x2006 are cache errors.
	 */
	public final static int ERROR_VOLUMEFATALERROR = 0x01;

	public final static int ERROR_VOLUMEFULL = 0x02;

	public final static int ERROR_FILEALREADYEXISTS = 0x04;

	public final static int ERROR_FILENOTALLOWED = 0x05;

	public final static int ERROR_FILENOTFOUND = 0x06;

	public final static int ERROR_FATHERAPPNOTFOUND = 0x08;

	public final static int ERROR_PATHERROR = 0x09;

	public final static int ERROR_FILETYPENOTSUPPORTED = 0x0A;

	public final static int ERROR_TIMEOUT = 0x0B;

	public final static int ERROR_CANCELLED = 0x0C;

	public final static int ERROR_SIGNATUREERROR = 0x0E;

	public final static int ERROR_REBOOTREQUIRED = 0x10;

	public final static int ERROR_DELTAWRONGANCESTOR = 0x11;

	public final static int ERROR_DELTAOUTOFMEMORY = 0x12;

	public final static int ERROR_MOREDATAAVAILABLE = 0x13;

	public final static int ERROR_ORDERNOTALLOWED = 0xFE;

	/**
	 * ERROR_UNKNOWNORDER and ERROR_UNAVAILABLEORDER share 0xFF, so both map to one descriptor.
	 */
	public final static int ERROR_UNKNOWNORDER = 0xFF;

	public final static int ERROR_UNAVAILABLEORDER = 0xFF;

	public final static int ERROR_INVALIDADDITIONALDATA = 0x03E9;

	public final static int ERROR_INVALIDBLOCKNUMBER = 0x03EA;

	public final static int ERROR_INVALIDCYPHERBLOCKLENGTH = 0x03EB;

	public final static int ERROR_INVALIDCYPHERBLOCKSTARTBYTE = 0x03EC;

	public final static int ERROR_INVALIDMANUFACTTERMCTRL = 0x03ED;

	public final static int ERROR_INVALIDCYPHERBLOCKSTUFFDATA = 0x03EE;

	public final static int ERROR_INVALIDSIGNATURESTARTBYTE = 0x03EF;

	public final static int ERROR_INVALIDSIGNATURESERVERNAME = 0x03F0;

	public final static int ERROR_INVALIDSIGNATURESRANDOM = 0x03F1;

	public final static int ERROR_INVALIDSIGNATURESTUFFDATA = 0x03F2;

	public final static int ERROR_INVALIDFILETYPE = 0x03F3;

	public final static int ERROR_DIRECTORYINCOMPLETE = 0x03F4;

	/**
	 * Cache codes keep the low byte of the matching terminal code: 0x2002 has the low byte of
	 * 0x02, volume full.
	 */
	public final static int ERROR_CACHE_VOLUMEFULL = 0x2002;

	public final static int ERROR_CACHE_FILEALREADYEXISTS = 0x2004;

	public final static int ERROR_CACHE_FILENOTFOUND = 0x2006;

	/**
	 * Creates ErrorDescriptor class.
	 * 
	 * @param code
	 *            The error code assiciated to error message (error byte).
	 * @param message
	 *            The error message associated to the error code (error byte).
	 */
	public ErrorDescriptor(int code, String message) {
		// Code and message are fixed once built; there are no setters.
		this.code = code;
		this.message = message;
	};

	/**
	 * Gets the error code.
	 * 
	 * @return The error code of the error descriptor.
	 * @see com.alnolix.millennium.communicator.ErrorDescriptor#code
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Gets the error message.
	 * 
	 * @return The error message of the error descriptor.
	 * @see com.alnolix.millennium.communicator.ErrorDescriptor#message
	 */
	public String getMessage() {
		return message;
	}

}
