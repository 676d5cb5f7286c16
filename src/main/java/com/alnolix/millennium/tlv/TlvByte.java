package com.alnolix.millennium.tlv;

import com.alnolix.millennium.MillenniumInternalException;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * TLV object whose value is a single byte.<br>
 * A standard TLV format is:<br>
 * &lt;TAG&gt; &lt;LENGTH&gt; &lt;VALUE&gt;<br>
 *
 */
public class TlvByte extends Tlv
{
	/**
	 * Written and read as one byte; values outside 0..255 lose their upper bits when written.
	 */
	private int value;

	/**
	 * Sets the value for this TLV.
	 *
	 * @param tag The TAG name of this TLV
	 * @param value The initialization value of this TLV
	 */
	public TlvByte(byte[] tag, int value)
	{
		super(tag);
		this.value = value;
		lengthOfValue = 1;
	}

	public TlvByte(byte[] tag)
	{
		this(tag, 0);
	}

	public int format(byte[] buffer, int offset)
	{
		offset = super.format(buffer, offset);
		buffer[offset] = (byte)value;
		offset++;
		return offset;
	}

	public void  writeObject(OutputStream out) throws IOException
	{
		super.writeObject(out);
		out.write(value);
	}

	public void readObject(InputStream in) throws IOException
	{
		super.readObject(in);

		// A TlvByte only accepts LENGTH 1; any other length is a parse error.
		if (lengthOfValue == 1)
		{
			value = new DataInputStream(in).readUnsignedByte();
		}
		else
		{
			throw new MillenniumInternalException("TLV Parsing Error - Invalid length of TLV value: " + lengthOfValue);
		}
	}

	public int getValue()
	{
		return value;
	}

	public void setValue(int value)
	{
		this.value = value;
	}
}
