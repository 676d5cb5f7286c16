package com.alnolix.millennium;

import com.alnolix.protocol.millennium.MaintenanceServiceProtocol;
import com.alnolix.protocol.millennium.ingestore.IngeStoreCustomCommands;
import com.alnolix.protocol.millennium.ingestore.IngeStoreMessageTransmitable;

import java.io.IOException;
import java.io.Serializable;
import java.util.logging.Logger;

/**
 * Printer class provides the functionality for supported 
 * printer abilities.
 */
public final class Printer implements Serializable {
		
	/** 
	 * Default width for integrated thermal printer
	 * of Millennium terminal.
	 */
	public static final int DEFAULT_WIDTH = 24;
	
	/**
	 * The terminal used for printing.  
	 */
	private Millennium terminal;
	
	protected final static Logger logger = Logger.getLogger("Millennium.Printer");

	Printer(Millennium terminal) {
		this.terminal = terminal;
	}

	/**
	 * Sends print feed command moving the given number of lines down.
	 * Does nothing for the IngeStore protocol.
	 */
	public void eject(int numberOfLines) throws IOException {
		logger.info("Eject " + numberOfLines + " lines");
		// The protocol is queried on each check; the branch taken depends on the communicator's
		// protocol at call time.
		if (terminal.getCommunicator().getProtocol() instanceof MaintenanceServiceProtocol)
		{
			MaintenanceServiceProtocol serviceProtocol;
			serviceProtocol = (MaintenanceServiceProtocol) terminal.getCommunicator().getProtocol();
			try {
				serviceProtocol.feedLines(numberOfLines);
			} catch (InterruptedException ex) {
				// An interrupt is reported as an IOException, and the interrupt flag of the thread
				// is not restored here.
				throw new IOException("Operation is interrupted");
			}
		} 
		else if (terminal.getCommunicator().getProtocol() instanceof IngeStoreMessageTransmitable)
		{
		}
		
	}
	
	/**
	 * Sends print text command.
	 * 
	 * @param text string for printing
	 */
	public void print(String text) throws IOException {
		logger.info("Print text=\"" + text +"\"");
		// For a protocol that is neither maintenance nor IngeStore, the text is only logged and
		// nothing is printed.
		if (terminal.getCommunicator().getProtocol() instanceof MaintenanceServiceProtocol)
		{
			MaintenanceServiceProtocol serviceProtocol;
			serviceProtocol = (MaintenanceServiceProtocol) terminal.getCommunicator().getProtocol();
			try {
				serviceProtocol.printString(text);
			} catch (InterruptedException ex) {
				throw new IOException("Operation is interrupted");
			}
		} 
		else if (terminal.getCommunicator().getProtocol() instanceof IngeStoreMessageTransmitable)
		{
			// A new command helper is created for each call, bound to this terminal.
			IngeStoreCustomCommands printCmd = new IngeStoreCustomCommands(terminal);
			printCmd.printText(text);
		}
	}
}
