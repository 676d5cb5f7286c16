package com.alnolix.millennium;

import com.alnolix.millennium.tlv.TlvHash;

import java.io.Serializable;

/**
 * Hash object.
 * <br>Used to store hash.
 * 
 */
public class HashData implements Serializable
{
	private byte[] data;		// hash bytes
	
	
	/**
	 * Constructs a new object with specified parameters.
	 * 
	 * @param data hash bytes
	 */
	public HashData(final byte[] data)
	{
		// The array is kept by reference, with no copy made.
		this.data = data;
	}

	/**
	 * Constructs a new object from tlv object.
	 * 
	 * @param tlv TlvHash object
	 */
	public HashData(final TlvHash tlv)
	{
		// Stores the TLV value bytes as they are given.
		this(tlv.getValue());
	}		

	
	/**
	 * Retrieves the hash bytes.
	 * 
	 * @return the hash bytes
	 */
	public byte[] getData()
	{
		return data;
	}
}
