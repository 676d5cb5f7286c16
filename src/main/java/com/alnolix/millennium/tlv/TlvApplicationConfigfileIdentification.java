package com.alnolix.millennium.tlv;

import com.alnolix.millennium.communicator.DecodeException;

/**
 * Program identification extended with the user readable name of the application.<br>
 * The name is left empty for programs that are not applications (configuration files...).
 *
 */
public class TlvApplicationConfigfileIdentification extends TlvProgramIdentification
{
	/**
	 * User readable name of the application, left empty for other cases (such as configuration files...).
	 */
	private TlvString tlvApplicationUserName; //TLV_TAG_FILE_NAME

	/**
	 * Adds the application user name as a child after the parent's children, so its tag DF52 is
	 * looked up alongside them when reading.
	 */
	public TlvApplicationConfigfileIdentification(boolean messageType) throws DecodeException
	{
		super(messageType); //TLV_TAG_PROGRAM_IDENTIFICATION
	

		tlvApplicationUserName = (TlvString)add (new TlvString(Tlv.TAG_FILE_NAME));
		
	}
	
	public TlvString getTlvApplicationUserName()
	{
		return (tlvApplicationUserName);
	}
}
