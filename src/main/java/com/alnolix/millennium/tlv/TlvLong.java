/*
 * Holds one 64-bit value encoded as tag, a length of 8 and eight value bytes, little-endian unless
 * byteOrder is changed. format fills a caller's buffer and returns the next free position, and
 * writeObject streams the same bytes. readObject refuses any length other than 8 before reading
 * the value.
 */
package com.alnolix.millennium.tlv;

import com.alnolix.millennium.MillenniumInternalException;
import com.alnolix.millennium.util.ByteUtils;
import com.alnolix.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * TLV that contains a long value
 */
public final class TlvLong extends Tlv {
    
    /**
     * Byte order for this TLV.
     */
    protected int byteOrder = BYTEORDER_LITTLE_ENDIAN;
   
    private long value;

    TlvLong(byte[] tag, long value) {
	super(tag);
	this.value = value;
        // Fixed at 8 so the header written by the base class announces exactly the bytes appended
        // after it.
        lengthOfValue = 8;
    }

    TlvLong(byte[] tag) {
	this(tag, 0);
    }
    
    ///////////////////////////////////////////////////////
    //                      Methods
    ///////////////////////////////////////////////////////
    
    @Override
    public int format(byte[] tlvBuf, int pos) {
	pos = super.format(tlvBuf, pos);
	// The returned position is just past the eight value bytes, ready for the next TLV.
	ByteUtils.write8(tlvBuf, pos, value, (byteOrder == BYTEORDER_LITTLE_ENDIAN)); pos += 8;
	return pos;
    }

    @Override
    public void writeObject(OutputStream out) throws IOException {
	byte[] bytes = new byte[8]; 

	super.writeObject(out);
	ByteUtils.write8(bytes, 0, value, byteOrder == BYTEORDER_LITTLE_ENDIAN);
	out.write(bytes, 0, 8);
    }

    @Override
    public void readObject(InputStream in) throws IOException {
	byte[] bytes = new byte[8]; 

	super.readObject(in);
        // Checked before reading so a wrong length fails at once instead of taking eight bytes
        // from the next field.
        if (lengthOfValue != 8) {
            throw new MillenniumInternalException("TLV parsing Error - TlvLong: Invalid length of TLV value: " + lengthOfValue);
        }
        StreamUtils.readData(in, bytes, 0, 8);
	value = ByteUtils.read8(bytes, 0, byteOrder == BYTEORDER_LITTLE_ENDIAN);
    }

    ///////////////////////////////////////////////////////
    //                      Accessors
    ///////////////////////////////////////////////////////

    /**
     * Get the long value
     * @return The long value of this TLV
     */
    public long getValue() {
	return value;
    }

}
