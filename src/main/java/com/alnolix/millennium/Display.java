package com.alnolix.millennium;

import com.alnolix.protocol.millennium.MaintenanceServiceProtocol;
import com.alnolix.protocol.millennium.ingestore.IngeStoreCustomCommands;
import com.alnolix.protocol.millennium.ingestore.IngeStoreMessageTransmitable;

import java.io.IOException;
import java.io.Serializable;
import java.util.logging.Logger;

/**
 * Management object for the terminal display.
 * 
 */
public final class Display implements Serializable
{
	/** Indicates left side of the display. */
	public static final int ALIGNMENT_LEFT	= 0x0000;

	/** Indicates center of the display. */
	public static final int ALIGNMENT_CENTER= 0x0001;

	/** Indicates right side of the display. */
	public static final int ALIGNMENT_RIGHT	= 0x0002;

	/**
	 * Line width passed to displayLine on the IngeStore route.
	 */
	public static final int DEFAULT_WIDTH = 16;

	public static final int DEFAULT_HIGHT = 4;

	private Millennium terminal;

	/**
	 * Each display call is logged at INFO level, including the text printed.
	 */
	protected static final Logger logger = Logger.getLogger("Millennium.Display");	
	
	/**
	 * Constructs a fully initialised display object.
	 * This constructor is called internally by the terminal object.
	 *	
	 * @param terminal terminal associated with the display
	 */
	Display(Millennium terminal)
	{
		this.terminal = terminal;
	}

	/**
	 * Sets display on/off for maintenance service.
	 * @param on whether turn ON or OFF debug mode for the display.
	 */
	public void setDebugMode(boolean on) throws IOException
	{
		logger.info("Set debug mode " + (on ? "ON" : "OFF"));
		
		// Debug mode can only be switched over the maintenance service protocol. Under any other
		// protocol this call logs and does nothing.
		if (terminal.getCommunicator().getProtocol() instanceof MaintenanceServiceProtocol)
		{
			MaintenanceServiceProtocol serviceProtocol = (MaintenanceServiceProtocol) terminal.getCommunicator().getProtocol();
			try
			{
				serviceProtocol.setMaintenanceDisplay(on);
			}
			catch (InterruptedException e)
			{
				// Interruption is turned into IOException, and the interrupt status of the thread
				// is not restored.
				throw new IOException("Operation is interrupted");
			}
		}
	}
	
	/**
	 * Clear the screen display. Only the maintenance service protocol clears the screen.
	 */
	public void clearScreen() throws IOException
	{
		logger.info("Clear screen");
		
		if (terminal.getCommunicator().getProtocol() instanceof MaintenanceServiceProtocol)
		{
			MaintenanceServiceProtocol serviceProtocol = (MaintenanceServiceProtocol) terminal.getCommunicator().getProtocol();
			try
			{
				serviceProtocol.clearScreen();
			}
			catch (InterruptedException e)
			{
				throw new IOException("Operation is interrupted");
			}
		}
		else
		if (terminal.getCommunicator().getProtocol() instanceof IngeStoreMessageTransmitable)
		{
		}
	}
	
	/**
	 * Display string in the Debug Display at the provided character position.
	 * @param text the string to be printed
	 * @param line on which row to print the string.
	 * @param column on which column to begin print
	 */
	public void print(String text, int line, int column) throws IOException
	{
		logger.info("Print text=\"" + text + "\" in line=" + line + " and column=" + column);
		
		if (terminal.getCommunicator().getProtocol() instanceof MaintenanceServiceProtocol)
		{
			MaintenanceServiceProtocol serviceProtocol = (MaintenanceServiceProtocol) terminal.getCommunicator().getProtocol();
			try
			{
				serviceProtocol.displayString(text, line, column);
			}
			catch (InterruptedException e)
			{
				throw new IOException("Operation is interrupted");
			}
		}
		else
		if (terminal.getCommunicator().getProtocol() instanceof IngeStoreMessageTransmitable)
		{
			// A new command object is built on every call. The text is fitted to DEFAULT_WIDTH
			// columns starting at the given column.
			IngeStoreCustomCommands displayCmd = new IngeStoreCustomCommands(terminal);
			displayCmd.displayLine(text, line, column, DEFAULT_WIDTH);
		}
	}
	
	/**
	 * Display string in the Debug Display starting at the beginning of the provided line. 
	 * @param text the string to be printed
	 * @param line on which row to print the string.
	 */
	public void printLine(String text, int line) throws IOException
	{
		logger.info("Print line of text=\"" + text + "\" in line=" + line);
		
		if (terminal.getCommunicator().getProtocol() instanceof MaintenanceServiceProtocol)
		{
			MaintenanceServiceProtocol serviceProtocol = (MaintenanceServiceProtocol) terminal.getCommunicator().getProtocol();
			try
			{
				// Printing a line is the same as print with column 0.
				serviceProtocol.displayString(text, line, 0);
			}
			catch (InterruptedException e)
			{
				throw new IOException("Operation is interrupted");
			}
		}
		else
		if (terminal.getCommunicator().getProtocol() instanceof IngeStoreMessageTransmitable)
		{
			IngeStoreCustomCommands displayCmd = new IngeStoreCustomCommands(terminal);
			displayCmd.displayLine(text, line, 0, DEFAULT_WIDTH);
		}
	}
}
