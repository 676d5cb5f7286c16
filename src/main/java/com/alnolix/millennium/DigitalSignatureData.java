package com.alnolix.millennium;

import com.alnolix.millennium.tlv.TlvDigitalSignature;

import java.io.Serializable;

/**
 * Digital signature object.
 * <br>Used to store a digital signature.
 * 
 */
public class DigitalSignatureData implements Serializable
{
	/**
	 * Stores the caller's array reference, so later changes to that array show up in getData.
	 */
	private byte[] data;		// signature bytes
	
	
	/**
	 * Constructs a new object with specified parameters.
	 * 
	 * @param data signature bytes
	 */
	public DigitalSignatureData(final byte[] data)
	{
		this.data = data;
	}

	/**
	 * Constructs a new object from tlv object.
	 * 
	 * @param tlv TlvDigitalSignature object
	 */
	public DigitalSignatureData(final TlvDigitalSignature tlv)
	{
		// The TLV value is stored as it is given.
		this(tlv.getValue());
	}		

	
	/**
	 * Retrieves the signature bytes.
	 * 
	 * @return the signature bytes
	 */
	public byte[] getData()
	{
		return data;
	}
}
