package com.alnolix.millennium.tlv;

import com.alnolix.millennium.MillenniumInternalException;
import com.alnolix.millennium.VolumeStatus;
import com.alnolix.millennium.util.ByteUtils;
import com.alnolix.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * Class used to define a volume status TLV.
 */
public final class TlvVolumeStatus extends Tlv 
{
    private int usedMemory;
    private int freeDirtyMemory;
    private int freeErasedMemory;

    /**
     * Constructor for a volume status from the different information.
     * @param tag The unique tag identifier.
     * @param usedMemory The used memory value.
     * @param freeDirtyMemory The free dirty memory value.
     * @param freeErasedMemory The free erased memory value.
     */
    public TlvVolumeStatus(byte[] tag, int usedMemory, int freeDirtyMemory, int freeErasedMemory)
    {
        super(tag);
        
        this.usedMemory = usedMemory;
        this.freeDirtyMemory = freeDirtyMemory;
        this.freeErasedMemory = freeErasedMemory;
        
        // Three four byte counters in the order used, free dirty, free erased, twelve bytes in
        // all.
        lengthOfValue = 12;
    }
    
   /**
    * Constructor for an empty volume status.
 * @param tag The unique tag identifier.
    */
    public TlvVolumeStatus(byte[] tag)
    {
        this(tag, 0, 0, 0);
    }

    /**
     * {@inheritDoc}
     */
    public int format(byte[] buffer, int offset)
    {
        offset = super.format(buffer, offset);        

        // All three counters are written with the byte order selected by true, the same order
        // readObject uses.
        ByteUtils.write4(buffer, offset, usedMemory, true);
        offset += 4;
        
        ByteUtils.write4(buffer, offset, freeDirtyMemory, true);
        offset += 4;
        
        ByteUtils.write4(buffer, offset, freeErasedMemory, true);
        offset += 4;

        return offset;
    }

    /**
     * {@inheritDoc}
     */
    public void writeObject(OutputStream out) throws IOException 
    {
        super.writeObject(out);

        byte[] buffer = new byte[12];
        ByteUtils.write4(buffer, 0, usedMemory, true);
        ByteUtils.write4(buffer, 4, freeDirtyMemory, true);
        ByteUtils.write4(buffer, 8, freeErasedMemory, true);
        
        out.write(buffer, 0, 12);
    }

    /**
     * {@inheritDoc}
     */
    public void readObject(InputStream in) throws IOException 
    {
        super.readObject(in);
                
        if(lengthOfValue == 12)
        {
            byte[] buffer = new byte[12];
            StreamUtils.readData(in, buffer, 0, 12);
            usedMemory = ByteUtils.read4(buffer, 0, true);
            freeDirtyMemory = ByteUtils.read4(buffer, 4, true);
            freeErasedMemory = ByteUtils.read4(buffer, 8, true);
        }
        else
        {
            throw new MillenniumInternalException("TLV Parsing Error - " + "TlvVolumeStatus: Invalid length of TLV value: " + lengthOfValue );
        }
    }

    public VolumeStatus getVolumeInfo()
    {
        return new VolumeStatus(usedMemory, freeDirtyMemory, freeErasedMemory);
    }
}
