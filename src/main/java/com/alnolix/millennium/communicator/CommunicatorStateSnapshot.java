/*
 * Captures five values given to the constructor and hands each back unchanged through its getter.
 * The class has no setters, so every field keeps its constructor value for the snapshot's
 * lifetime.
 */
package com.alnolix.millennium.communicator;

import com.alnolix.millennium.StateSnapshot;
import com.alnolix.millennium.TerminalInfoData;
import com.alnolix.millennium.tlv.TlvManagerStateSnapshot;

import java.util.Properties;

public class CommunicatorStateSnapshot implements StateSnapshot {
	
	private String serverName;
	private Properties properties;
	private int fileNumber;
	private TerminalInfoData terminalInfo;
	private TlvManagerStateSnapshot tlvManagerSnapshot;
	
	public CommunicatorStateSnapshot (String serverName, Properties properties, int fileNumber, TerminalInfoData terminalInfo, TlvManagerStateSnapshot tlvManagerSnapshot)
	{
		this.serverName = serverName;
		// The Properties object is stored by reference, not copied, so later changes the caller
		// makes through it show up in getProperties.
		this.properties = properties;
		this.fileNumber = fileNumber;
		this.terminalInfo = terminalInfo;
		this.tlvManagerSnapshot = tlvManagerSnapshot;
	}
	
	public  String getServerName ()
	{
		return serverName;
	}
	
	public  Properties getProperties ()
	{
		return properties;
	}
	
	public  int getFileNumber ()
	{
		return fileNumber;
	}
	
	public  TerminalInfoData getTerminalInfo ()
	{
		return terminalInfo;
	}
	
	public  TlvManagerStateSnapshot getTlvManagerSnapshot ()
	{
		return tlvManagerSnapshot;
	}

}
