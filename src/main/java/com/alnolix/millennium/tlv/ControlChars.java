package com.alnolix.millennium.tlv;

/**
 * Byte values of the ASCII control characters, shared by implementing classes; each constant
 * already names its character.
 */
public interface ControlChars
{
	/**
	 * ASCII control char STX
	 */
	public static final byte STX = (byte)0x02;
	
	/**
	 * ASCII control char DLE
	 */
	public static final byte DLE = (byte)0x10;
	
	/**
	 * ASCII control char NAK
	 */
	public static final byte NAK = (byte)0x15;
	
	/**
	 * ASCII control char SOH
	 */
	public static final byte SOH = (byte)0x01;
	
	/**
	 * ASCII control char ENQ
	 */
	public static final byte ENQ = (byte)0x05;
	
	/**
	 * ASCII control char ACK
	 */
	public static final byte ACK = (byte)0x06;
	
	/**
	 * ASCII control char ETX
	 */
	public static final byte ETX = (byte)0x03;

}
