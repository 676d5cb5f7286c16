package com.alnolix.protocol.millennium.apw;

import com.alnolix.protocol.ProtocolException;

/**
 * This exception is thrown to indicate that the connection has been closed by the terminal. In this case
 * the received close frame is enclosed in the exception object and can be obtained from it. 
 */
public class ConnectionClosedByPeerException
	extends ProtocolException {
/*-----------------------------------------------------------------*/
/*	Class	   	    public methods										*/
/*-----------------------------------------------------------------*/
/**
 * Creates a new Object of the class ConnectionClosedByPeerException with a detail message.
 * @param command the command being processed when this exception occured.
 * @param message the reason of the exception
 */
	public ConnectionClosedByPeerException(CmdClose command, String message) {
		// The close frame is kept so the caller can inspect what the terminal sent when it closed
		// the connection.
		super(message);
		this.command = command;
	}
/*-----------------------------------------------------------------*/
/*	Class	   	    private variables									*/
/*-----------------------------------------------------------------*/
	private CmdClose command;
/*-----------------------------------------------------------------*/
/*	Class	   	    public accessors									*/
/*-----------------------------------------------------------------*/
	public CmdClose getCommand() {
		// May be null if the exception was built with a null command.
		return this.command;
	}
}
