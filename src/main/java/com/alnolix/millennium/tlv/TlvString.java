package com.alnolix.millennium.tlv;

import com.alnolix.millennium.MillenniumInternalException;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * Class used to define a string TLV.
 */
public class TlvString extends Tlv 
{
    // Raw value bytes.
    private byte[] value;

    /**
     * Constructor for a string TLV given a byte array and an offset in this array.
     * @param tag The unique tag identifier.
     * @param buffer The buffer to copy.
     * @param off The offset of the buffer.
     * @param len The number of data to copy.
     */
    public TlvString(byte[] tag, byte[] buffer, int off, int len)
    {
        super(tag);
        
        if (buffer != null)
        {
            // Length follows len, not buffer.length, so a slice such as off 4 and len 3 copies
            // only three bytes.
            lengthOfValue = len;
            value = new byte[len];
            System.arraycopy(buffer, off, value, 0, len);
        }
        else
        {
            // A null buffer leaves value null, so format, writeObject and getString must not be
            // called on this TLV until a value is read.
            lengthOfValue = 0;
        }
    }
    
    /**
     * Constructor for a string TLV from a byte array.
     * @param tag The unique tag identifier.
     * @param buffer The buffer representing the string.
     */
    public TlvString(byte[] tag, byte[] buffer)
    {
        this(tag, buffer, 0, buffer != null ? buffer.length : 0);
    }
    
    /**
     * Constructor for a string TLV from a String class
     * @param tag The unique tag identifier.
     * @param value The string.
     */
    public TlvString(byte[] tag, String value)
    {
        // Converted with the platform default charset.
        this(tag, value != null ? value.getBytes() : null);
    }
    
    /**
     * Constructor for an empty string TLV.
     * @param tag The unique tag identifier.
     */
    public TlvString(byte[] tag)
    {
        this(tag, (byte[])null);
    }

    /**
     * Constructor for an LV (TLV) value consisting of a repeating byte.
     * @param tag The unique tag identifier.
     * @param val byte consisting of a repeating byte.
     * @param length Number of times the value will be repeated (LV (TLV) length).
     */    
    public TlvString(byte[] tag, byte val, int length)
    {
        super(tag);

        // Length must be zero or more; a negative length makes the array allocation throw.
        lengthOfValue = length;
        
        value = new byte[length];
        for(int i = 0; i < length; i++)
        {
            value[i] = val;
        }
    }

    /**
     * {@inheritDoc}
     */
    public int format(byte[] buffer, int offset)
    {
        offset = super.format(buffer, offset);
        for(int i = 0; i < value.length; i++)
        {
            buffer[offset++] = value[i];
        }

        return offset;
    }

    /**
     * {@inheritDoc}
     */
    public void writeObject(OutputStream out) throws IOException 
    {
        super.writeObject(out);       
        out.write(value, 0, value.length);
    }

    /**
     * {@inheritDoc}
     */
    public void readObject(InputStream in) throws IOException 
    {
        super.readObject(in);        
        // A negative length would make the array sizes in readValue invalid, so it is rejected
        // first.
        if (lengthOfValue < 0)
        {
            throw new MillenniumInternalException("TLV Parsing Error - " + "TlvString: Invalid length of TLV value: " + lengthOfValue );
        }
        value = readValue(in, lengthOfValue);
    }

    /**
     * Read exactly the given number of bytes, growing the buffer as data arrives.
     */
    private static byte[] readValue(InputStream in, int length) throws IOException
    {
        // Capacity and chunk are capped at 1024 bytes so a large declared length does not allocate
        // memory before the data actually arrives.
        ByteArrayOutputStream data = new ByteArrayOutputStream(Math.min(length, 1024));
        byte[] chunk = new byte[Math.min(length, 1024)];
        int remaining = length;
        while (remaining > 0)
        {
            // Loops because read may return fewer bytes than asked; a length of 0 skips the loop
            // and gives an empty array.
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0)
            {
                throw new EOFException("TLV Parsing Error - " + "TlvString: unexpected end of stream");
            }
            data.write(chunk, 0, n);
            remaining -= n;
        }
        return data.toByteArray();
    }

    /**
     * Get the string value as a byte array.
     * @return The string value.
     */
    public byte[] getValue()
    {
        if (value == null)
        {
            return null;
        }

        // Returns a copy so callers cannot change the stored value.
        byte[] data = new byte[lengthOfValue];
        System.arraycopy(value, 0, data, 0, lengthOfValue);
        return data;
    }

    /**
     * Get the string value as a string.
     * @return The string value.
     */
    public String getString()
    {
        // Decoded with the platform default charset, matching the String constructor.
        return new String(value, 0, value.length);
    }
}
