/*
 * Decodes a terminal configuration TLV holding a fixed number of processor entries, each prebuilt
 * with the same six child fields in one order: five strings and one short. The constructor adds
 * each processor to the composite's child list and also keeps it in an array, so getListProcessor
 * returns the same objects that readObject fills. readObject checks the tag and decodes the
 * length, then reads each child in list order from the stream.
 */
package com.alnolix.millennium.tlv;

import com.alnolix.millennium.MillenniumInternalException;
import com.alnolix.millennium.util.ByteUtils;
import com.alnolix.util.StreamUtils;
import com.alnolix.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ListIterator;

/**
 * Class used to store the terminal configuration.
 */
public class TlvTerminalConfig extends TlvComposite
{
    private TlvProcessor[] tlvListProcessor;

    public TlvTerminalConfig(int nbProcessor)
    {
        super(TAG_TERMINAL_CONFIG, true);
        int ii;
        // The array size is nbProcessor, so the number of processors expected is fixed before
        // reading; zero gives an empty array and no children.
        tlvListProcessor= new TlvProcessor[nbProcessor];
        for(ii = 0; ii < nbProcessor; ii++)
        {
            TlvProcessor tlvProcessor = (TlvProcessor)add(new TlvProcessor());
            // The order of these children is the order they are read in, since each reads its part
            // of the stream in turn.
            tlvProcessor.add(new TlvString(Tlv.TAG_PROC_TYPE));
            tlvProcessor.add(new TlvString(Tlv.TAG_PROC_SN));
            tlvProcessor.add(new TlvString(Tlv.TAG_PROC_PROTO_TYPE));
            tlvProcessor.add(new TlvString(Tlv.TAG_PROC_PROTO_VERSION));
            tlvProcessor.add(new TlvShort(Tlv.TAG_PROC_PROTO_MAX));
            tlvProcessor.add(new TlvString(Tlv.TAG_PROC_SAP));
            tlvListProcessor[ii] = tlvProcessor;
        }
    }

    /**
     * {@inheritDoc}
     */
    public void readObject(InputStream in) throws IOException
    {
        byte[] buffer = new byte[10];
        int lengthOfLength = 0;                
        
        // Each tag byte is compared, and the first mismatch throws with both tags shown in hex.
        StreamUtils.readData(in, buffer, 0, tag.length);
        for(int i=0; i<tag.length; i++)
        {
            if(buffer[i] != tag[i])
            {
                throw new MillenniumInternalException("TLV Parsing Error - " + "expected value=" + StringUtils.toHexString(tag) + ", received=" + StringUtils.toHexString(buffer, 0, tag.length));
            }
        }

        // A first byte below 0x80 is the length itself; for example, 0x81 followed by 0x20 means
        // one extra length byte and a length of 32.
        lengthOfLength = (byte)in.read() & 0xFF;
        if(lengthOfLength < 0x80)
        {
            lengthOfValue = lengthOfLength;
        }            
        else
        {
            lengthOfLength = lengthOfLength & 0x7F;
            
            // More than three length bytes are not read, and the switch then rejects those counts,
            // as well as a count of zero from a first byte of 0x80.
            if (lengthOfLength <= 3)
            {
                StreamUtils.readData(in, buffer, 0, lengthOfLength);
            }

            switch (lengthOfLength) 
            {

                case 1:
                    lengthOfValue = buffer[0] & 0xFF;
                    break;

                case 2:
                    // The false flag here is the same flag that TlvShort sets true only for
                    // BYTEORDER_LITTLE_ENDIAN.
                    lengthOfValue = ByteUtils.read2(buffer, 0, false);
                    break;

                case 3:
                    lengthOfValue = ByteUtils.read3(buffer, 0, false);
                    break;

                default:
                    throw new MillenniumInternalException("TLV Parsing Error - " + "Invalid length of field LENGTH");
            }
        }

        

        // The children consume the stream back to back, in the order the constructor added them.
        ListIterator<Tlv> listIterator = this.tlvList.listIterator(0);

        while(listIterator.hasNext())
        {
            Tlv tlv = listIterator.next();
            tlv.readObject(in);
        }
    }
    
    
    /**
     * Get the processors list
     * @return processors list, array of TlvProcessor object 
     */
    public TlvProcessor[] getListProcessor()
    {
        // Returns the field itself, so a caller shares the same array and processor objects.
        return tlvListProcessor;
    }
}
