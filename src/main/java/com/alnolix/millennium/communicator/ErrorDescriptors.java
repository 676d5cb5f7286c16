package com.alnolix.millennium.communicator;

import java.util.Hashtable;

/**
 * Error codes sent by the terminal.
 */
public final class ErrorDescriptors {
	
	/**
	 * Map associating the error code  with the error message.
	 */
	public final static Hashtable<Integer, ErrorDescriptor> errorDescriptors = new Hashtable<Integer, ErrorDescriptor>();
	
	/**
	 * Static initialisation of error descriptors;
	 */
	static {
		/*
		 * ***********************************************************************
		 * ***** Create and register the error descriptors associated to the
		 * error
		 * bytes *************************************************
		 * ******************************** ***********************
		 * *************************************************************
		 */
		put(ErrorDescriptor.ERROR_NOERROR, "OK");
		// The map is keyed by code, so a later put for the same code replaces the earlier message.
		put(ErrorDescriptor.ERROR_VOLUMEFATALERROR, "Volume fatal error");
		put(ErrorDescriptor.ERROR_VOLUMEFULL, "Volume is full");
		put(ErrorDescriptor.ERROR_FILEALREADYEXISTS,
				"File / Directory already exists");
		put(ErrorDescriptor.ERROR_FILENOTALLOWED, "File not allowed");
		put(ErrorDescriptor.ERROR_FILENOTFOUND, "File not found");
		put(ErrorDescriptor.ERROR_FATHERAPPNOTFOUND,
				"Father application not found");
		put(ErrorDescriptor.ERROR_PATHERROR, "Path error");
		put(ErrorDescriptor.ERROR_FILETYPENOTSUPPORTED,
				"Code / Data file type not supported");		
		put(ErrorDescriptor.ERROR_TIMEOUT, "Time-out");
		put(ErrorDescriptor.ERROR_CANCELLED, "Cancelled");
		put(ErrorDescriptor.ERROR_SIGNATUREERROR,
				"Signature error (Code file header's signature)");
		put(ErrorDescriptor.ERROR_REBOOTREQUIRED, "Terminal Reboot Required to complete operation");
		put(ErrorDescriptor.ERROR_DELTAWRONGANCESTOR, "Wrong ancestor supplied for delta download");
		// ERROR_MOREDATAAVAILABLE has no entry, so getErrorMessage returns the fallback text for
		// it.
		put(ErrorDescriptor.ERROR_DELTAOUTOFMEMORY, "Delta usage caused out of memory");				
		put(ErrorDescriptor.ERROR_ORDERNOTALLOWED, "Order not allowed");
		// One message covers 0xFF, which is shared by the unknown and unavailable order codes.
		put(ErrorDescriptor.ERROR_UNKNOWNORDER, "Unknown / Unavailable order");
		put(ErrorDescriptor.ERROR_INVALIDADDITIONALDATA,
				"Reply contains invalid additional data");
		put(ErrorDescriptor.ERROR_INVALIDBLOCKNUMBER,
				"Reply contains invalid number of block transmitted");
		put(ErrorDescriptor.ERROR_INVALIDCYPHERBLOCKLENGTH,
				"Reply contains invalid length of cypher block");
		put(ErrorDescriptor.ERROR_INVALIDCYPHERBLOCKSTARTBYTE,
				"Reply contains invalid starting byte in cypher block");
		put(ErrorDescriptor.ERROR_INVALIDMANUFACTTERMCTRL,
				"Reply contains invalid manufacturing control data");
		put(ErrorDescriptor.ERROR_INVALIDCYPHERBLOCKSTUFFDATA,
				"Reply contains invalid stuffing data in cypher block");
		put(ErrorDescriptor.ERROR_INVALIDSIGNATURESTARTBYTE,
				"Reply contains invalid starting byte in terminal signature");
		put(ErrorDescriptor.ERROR_INVALIDSIGNATURESERVERNAME,
				"Reply contains invalid server name in terminal signature");
		put(ErrorDescriptor.ERROR_INVALIDSIGNATURESRANDOM,
				"Reply contains invalid server random (S-Random) part in terminal signature");
		put(ErrorDescriptor.ERROR_INVALIDSIGNATURESTUFFDATA,
				"Reply contains invalid stuffing data in terminal signature");
		put(ErrorDescriptor.ERROR_INVALIDFILETYPE,
				"Configuration template tag of configuration file header contains invalid file type");
		put(ErrorDescriptor.ERROR_DIRECTORYINCOMPLETE,
			"Reply contains a incomplete directory file list");
		put(ErrorDescriptor.ERROR_CACHE_VOLUMEFULL, "Volume Full");
		put(ErrorDescriptor.ERROR_CACHE_FILEALREADYEXISTS,
				"File / Directory already exists in cache");
		put(ErrorDescriptor.ERROR_CACHE_FILENOTFOUND,
				"File / Directory not found in cache");

	}

	/**
	 * Adds the error descriptor into the current error descriptors
	 * map.
	 * @param desc
	 *            the error descriptor to add
	 */
	public static void put(ErrorDescriptor desc) {
		// The map is public and mutable at runtime. Hashtable makes single put, get and remove
		// calls thread-safe.
		errorDescriptors.put(Integer.valueOf(desc.getCode()), desc);
	}

	/**
	 * Adds an error into the errorDescriptors map.
	 * @param errorCode
	 *            the error code to add
	 * @param message
	 *            the error message to add
	 * @return the added error descriptor (error code + error message)
	 */
	public static ErrorDescriptor put(int errorCode, String message) {
		ErrorDescriptor desc = new ErrorDescriptor(errorCode, message);
		put(desc);
		return desc;
	}

	/**
	 * Gets an error descriptor from the specified error code.
	 * @param errorCode
	 *            The error code or return code associated to the requested
	 *            error descriptor.
	 */
	public static ErrorDescriptor getDescriptor(int errorCode) {
		return errorDescriptors.get(Integer.valueOf(errorCode));
	}

	/**
	 * Gets the detail message from the specified error code.
	 * @param errorCode
	 *            The error code or return code associated to the requested
	 *            error descriptor.
	 */
	public static String getErrorMessage(int errorCode) {
		ErrorDescriptor desc = getDescriptor(errorCode);
		if (desc != null) {
			return desc.getMessage();
		}
		// Unregistered codes never give null; the fallback text carries the number, e.g. "...:
		// 19".
		return "Terminal reported with unspecified error: " + errorCode;
	}

	/**
	 * Removes an error descriptor from the table based on the error descriptor code.
	 * @param errorCode
	 *            The error code or return code associated to the requested
	 *            error descriptor to remove.
	 */
	public static ErrorDescriptor removeDescriptor(int errorCode) {
		// Returns the removed descriptor, or null if the code was not registered.
		return errorDescriptors.remove(Integer.valueOf(errorCode));
	}
	
}
