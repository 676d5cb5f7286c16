package com.alnolix.protocol.millennium.apw;

import java.io.Serializable;

/**
 *	This class represents the data describing single processors returned and expected
 * by the <i>GET_CONF</i> and <i>CHECK_CONF</i> commands.
 */
public class ProcessorData
	implements Serializable {
/*-----------------------------------------------------------------*/
/*	Class	   	    private variables									*/
/*-----------------------------------------------------------------*/
	private int id;
	/**
	 * The type is stored as text, separate from the numeric frame type.
	 */
	private String type, serialNumber, sapCode;
	private ProtocolData protocol;
/*-----------------------------------------------------------------*/
/*	Class	   	    public methods & accessors							*/
/*-----------------------------------------------------------------*/
/**
 *	Constructor of the class ProcessorData.
 */
	public ProcessorData(int id, String type, String serialNumber, ProtocolData protocol, String sapCode) {
		this.id = id;
		this.type = type;
		this.serialNumber = serialNumber;
		this.sapCode = sapCode;
		this.protocol = protocol;
	}


	public int getId() {
		return this.id;
	}


	public String getType() {
		return this.type;
	}


	public String getSerialNumber() {
		return this.serialNumber;
	}


	public String getSapCode() {
		return this.sapCode;
	}


	public ProtocolData getProtocol() {
		return this.protocol;
	}
}
