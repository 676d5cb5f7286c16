/*
 * Terminal-management exception that carries a protocol name and an integer error code alongside
 * the message. Each Ing subclass adds no fields and only forwards all three constructor values
 * here.
 */
package com.alnolix.millennium.communicator;

import com.alnolix.millennium.TerminalManagementException;

import java.util.logging.Logger;

public class IngProtocolException extends TerminalManagementException {
	private int errorCode;
	private String protocolName;
	protected static final Logger logger = Logger
			.getLogger("Millennium");

	public IngProtocolException(final String protocolName,final String message, final int errorCode) {
		super(message);
		this.errorCode = errorCode;
		this.protocolName=protocolName;
		
	}
	
	
	public int getErrorCode(){
		return this.errorCode;
	}

	public String getProtocolName()
	{
		return this.protocolName;
	}

}
