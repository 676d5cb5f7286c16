/*
 * Holds a two-byte integer TLV value. It is written after the tag and length that Tlv handles, to
 * a buffer or a stream, and read back the same way. Both directions use the byte order chosen by
 * the byteOrder field.
 */
package com.alnolix.millennium.tlv;

import com.alnolix.millennium.MillenniumInternalException;
import com.alnolix.millennium.util.ByteUtils;
import com.alnolix.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * Class used to define a short TLV.
 */
public class TlvShort extends Tlv 
{
    /**
     * Only equality with BYTEORDER_LITTLE_ENDIAN is tested, so any other value passes false to
     * write2 and read2.
     */
    protected int byteOrder = BYTEORDER_LITTLE_ENDIAN;

    private int value;

    TlvShort(byte[] tag, int value)
    {
        super(tag);
        this.value = value; 
        // The value part is fixed at two bytes, and readObject rejects any other length.
        lengthOfValue = 2;
    }
    
    TlvShort(byte[] tag)
    {
        this(tag, 0);
    }

    /**
     * {@inheritDoc}
     */
    public int format(byte[] buffer, int offset)
    {
        offset = super.format(buffer, offset);

        // The returned offset is the end of the header plus two, so a caller can write the next
        // TLV from there.
        ByteUtils.write2(buffer, offset, value, byteOrder == BYTEORDER_LITTLE_ENDIAN);
        offset += 2;
        
        return offset;
    }

    /**
     * {@inheritDoc}
     */
    public void writeObject(OutputStream out) throws IOException
    {
        byte[] buffer = new byte[2];
        
        // The tag and length must go out first, and the two value bytes follow them on the stream.
        super.writeObject(out);                            

        ByteUtils.write2(buffer, 0, value, byteOrder == BYTEORDER_LITTLE_ENDIAN);
        out.write(buffer, 0, 2);

    }

    /**
     * {@inheritDoc}
     */
    public void readObject(InputStream in) throws IOException
    {
        byte[] buffer = new byte[2];
        
        super.readObject(in);

        // Any length other than two throws before the value bytes are consumed, so the stream is
        // left just after the length field.
        if(lengthOfValue == 2)
        {
            StreamUtils.readData(in, buffer, 0, 2);

            value = ByteUtils.read2(buffer, 0, byteOrder == BYTEORDER_LITTLE_ENDIAN);
        }
        else
        {
            throw new MillenniumInternalException("TLV Parsing Error - " + "TlvShort: Invalid length of TLV value: " + lengthOfValue );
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
