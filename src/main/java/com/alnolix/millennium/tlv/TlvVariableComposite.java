/*
 * Extends a composite TLV with raw trailing bytes that follow its child TLVs inside the value
 * part. On reading, the composite decodes the children, and any bytes the declared length covers
 * beyond them are kept as tail data. On writing, that tail is emitted after the children.
 * setTailData and removeTailData keep the length of this TLV and of every ancestor in step with
 * the tail.
 */
package com.alnolix.millennium.tlv;

import com.alnolix.millennium.MillenniumInternalException;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ListIterator;

/**
 * Class used to define a composite TLV supporting a variable length.
 */
public class TlvVariableComposite extends TlvComposite {
    
    /**
     * Null means there is no tail. A tail set through setTailData is counted in lengthOfValue of
     * this TLV and of each parent.
     */
    protected byte[] tailData = null;
    
    public TlvVariableComposite(byte[] tag, boolean messageType)
    {
        super(tag, messageType);
    }
    
    /**
     * {@inheritDoc}
     */
    public int format(byte[] buffer, int offset)
    {
        offset = super.format(buffer, offset);
        
        if (tailData != null)
        {
            // The buffer must have room for the tail after the children, as the adjusted
            // lengthOfValue implies.
            System.arraycopy(tailData, 0, buffer, offset, tailData.length);
            offset += tailData.length;
        }

        return offset;
    }

    /**
     * {@inheritDoc}
     */
    public void writeObject(OutputStream out) throws IOException
    {
        super.writeObject(out);
        
        if (tailData != null)
        {
            out.write(tailData, 0, tailData.length);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void readObject(InputStream in) throws IOException
    {
        super.readObject(in);
        
        ListIterator<Tlv> listIterator = this.tlvList.listIterator(0);

        // For example, a declared length of 20 with child sizes summing to 16 gives extraBytes of
        // 4, which are read as tail.
        int tlvsSummaryLength = 0;
        while(listIterator.hasNext())
        {
            Tlv tlv = listIterator.next();
            tlvsSummaryLength += tlv.getLengthOfTlv();
        }
        
        int extraBytes = this.getLengthOfValue() - tlvsSummaryLength;
        // Children reaching past the declared length mean the length field does not match the
        // content, so parsing stops.
        if (extraBytes < 0)
        {
            throw new MillenniumInternalException("TLV Parsing Error - " + "TlvVariableComposite: Invalid length of TLV value: " + this.getLengthOfValue() );
        }
        if (extraBytes != 0)
        {
            // Reading exactly extraBytes leaves the stream at the end of this TLV.
            tailData = readTail(in, extraBytes);
        }
    }

    /**
     * Read exactly the given number of bytes, growing the buffer as data arrives.
     */
    private static byte[] readTail(InputStream in, int length) throws IOException
    {
        // The buffer grows only as bytes arrive, so a large declared length is not allocated up
        // front, and each read asks for at most 1024 bytes.
        ByteArrayOutputStream data = new ByteArrayOutputStream(Math.min(length, 1024));
        byte[] chunk = new byte[Math.min(length, 1024)];
        int remaining = length;
        while (remaining > 0)
        {
            // read may return fewer bytes than asked, so the loop continues until remaining
            // reaches zero; 3000 bytes take at least three reads.
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0)
            {
                // Ending before the declared count is reached throws instead of returning a short
                // tail.
                throw new EOFException("TLV Parsing Error - " + "TlvVariableComposite: unexpected end of stream");
            }
            data.write(chunk, 0, n);
            remaining -= n;
        }
        return data.toByteArray();
    }
    

    /**
     * Set the raw data that will be appended to the composed TLV.
     * @param data Data to append to the composed TLV
     */
    public void setTailData(byte[] data)
    {
        // The old tail is removed first, so replacing a 10-byte tail with a 4-byte one changes
        // each length by -10 then +4, net -6.
        removeTailData();
        
        // A null data or a false messageType leaves the tail null and no length changed.
        if (data != null && messageType)
        {
            tailData = data;
            
            Tlv tlvParent = this;
            // Walks up parent links, adding the tail length to this TLV and every ancestor up to
            // the root.
            do
            {
                tlvParent.lengthOfValue += tailData.length;
                tlvParent = tlvParent.parent;
            } while (tlvParent != null);
        }
    }

    /**
     * Remove the data appended to the composed TLV.
     */
    public void removeTailData()
    {
        // Mirrors setTailData by subtracting the same amount at each level; the field is cleared
        // even when messageType is false.
        if (tailData != null && messageType)
        {
            Tlv tlvParent = this;
            do
            {
                tlvParent.lengthOfValue -= tailData.length;
                tlvParent = tlvParent.parent;
            } while (tlvParent != null);
        }

        tailData = null;
    }
}
