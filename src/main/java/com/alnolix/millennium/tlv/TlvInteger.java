package com.alnolix.millennium.tlv;

import com.alnolix.millennium.MillenniumInternalException;
import com.alnolix.millennium.util.ByteUtils;
import com.alnolix.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base class for TLV objects containing 4-bytes integer value.
 * The format is tag + length(always 4) + value.
 */
public class TlvInteger extends Tlv {
    
    /**
     * The byte order for this type of TLV.
     */
    protected int byteOrder = BYTEORDER_LITTLE_ENDIAN;
   
    /**
     * The integer value
     */
    private int value;

    /**
     * Package-friendly constructor
     */
    TlvInteger(byte[] tag, int value) {
	// The length is fixed at 4, so the header written by the superclass always declares 4.
	super(tag);
	this.value = value;
	lengthOfValue = 4;
    }
    
    /**
     * Package-friendly constructor
     */
    TlvInteger(byte[] tag) {
	this(tag, 0);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////		
    //             Accessors 
    /////////////////////////////////////////////////////////////////////////////////////////////////	
	
    /**
     * @return The integer value of this TLV.
     */
    public int getValue() {
	return value;
    }
    
    /**
     * Set the integer value of this TLV object.
     */
    public void setValue(int value) {
	this.value = value;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////		
    //             Methods 
    /////////////////////////////////////////////////////////////////////////////////////////////////	

    @Override
    public int format(byte[] tlvBuf, int pos) {
	pos = super.format(tlvBuf, pos);
	// The superclass writes the tag and length and returns the position after them, and the value
	// follows there. With the default little-endian order, 0x01020304 is written as 04 03 02 01.
	ByteUtils.write4(tlvBuf, pos, value, (byteOrder == BYTEORDER_LITTLE_ENDIAN)); pos += 4;
	return pos;
    }

    @Override
    public void writeObject(OutputStream out) throws IOException {
	// writeObject produces the same bytes as format, using the same byteOrder.
	byte[] bytes = new byte[4]; 

	super.writeObject(out);
	ByteUtils.write4(bytes, 0, value, byteOrder == BYTEORDER_LITTLE_ENDIAN);
	out.write(bytes, 0, 4);
    }

    @Override
    public void readObject(InputStream in) throws IOException {
	byte[] bytes = new byte[4]; 

	super.readObject(in);
        // Any other length throws before the value is consumed, so the stream is left part way
        // through this TLV.
        if (lengthOfValue != 4) {
            throw new MillenniumInternalException("TLV parsing Error - TlvInteger: Invalid length : " + lengthOfValue);
        }
        StreamUtils.readData(in, bytes, 0, 4);
	// Subclasses that change byteOrder affect reading and writing alike, so both ends must use the
	// same order.
	value = ByteUtils.read4(bytes, 0, byteOrder == BYTEORDER_LITTLE_ENDIAN);
    }

}
