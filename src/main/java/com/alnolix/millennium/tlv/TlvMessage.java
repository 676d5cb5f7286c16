/*
 * Models a message made of an ordered list of TLVs followed by raw additional data. The
 * constructor puts an order header TLV first, holding an order identification that carries the
 * order, the sequence number and the additional-data length. save writes every TLV in list order
 * and then the additional bytes; load reads into the same TLV objects in the same order, then
 * reads as many raw bytes as the received order identification announces. A message used for load
 * must be built with the expected order and sequence number, since the order identification checks
 * incoming values against them.
 */
package com.alnolix.millennium.tlv;

import com.alnolix.millennium.BlockSyncException;
import com.alnolix.millennium.MillenniumInternalException;
import com.alnolix.protocol.Persistent;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.ListIterator;

public final class TlvMessage implements Persistent {
    private LinkedList<Tlv> tlvList;
    private TlvComposite tlvOrderHeader;
    private TlvOrderId tlvOrderId;
    private byte[] additionalData;
    private int additionalDataLength;

    TlvMessage(int order, int sequenceNumber, byte[] additionalData,
               int additionalDataLength, boolean staticData) {
        this.additionalData = additionalData;
        this.additionalDataLength = additionalDataLength;
        
        tlvList = new LinkedList<Tlv>();
        tlvOrderHeader = add(new TlvComposite(Tlv.TAG_MAINTENANCE_ORDER_HEADER, staticData));
        tlvOrderId = new TlvOrderId(order, sequenceNumber, additionalDataLength);
        tlvOrderHeader.add(tlvOrderId);
    }

    TlvMessage(int order, int sequenceNumber, byte[] additionalData,
               boolean staticData) {

        // A null array means no additional data, so a length of 0 is announced.
        this(order, sequenceNumber, additionalData,
             additionalData == null ? 0 : additionalData.length, staticData);   
    }
    
    TlvComposite getTlvOrderHeader() {
        return tlvOrderHeader;
    }
    
    TlvOrderId getTlvOrderId() {
        return tlvOrderId;
    }
    
    public byte[] getAdditionalData() {
        return additionalData;
    }
    
    public int getAdditionalDataLength() {
        return additionalDataLength;
    }
    
    public void save(OutputStream out) throws IOException {
    	Tlv tlv;
    	
    	for (ListIterator<Tlv> iter = tlvList.listIterator(0); iter.hasNext(); ) {
            tlv = iter.next();
            tlv.writeObject(out);
    	}
        // Only the first additionalDataLength bytes go out, which may be fewer than the array
        // holds.
        if (additionalData != null) {
            out.write(additionalData, 0, additionalDataLength);
        }
    }
    
    public void load(InputStream in) throws IOException {
        Tlv tlv;
        BlockSyncException rootBse = null;
        
    	for (ListIterator<Tlv> iter = tlvList.listIterator(0); iter.hasNext(); ) {
            tlv = iter.next();
            // keep reading after a BlockSyncException; the first one is rethrown below
            try {
               tlv.readObject(in);
            } catch (BlockSyncException bse) {
                if (rootBse == null) {
                    rootBse = bse;
                }
            }
    	}
        
        // Throwing here also skips reading the additional data, so additionalData keeps its
        // earlier value.
        if (rootBse != null) {
            throw rootBse;
        }
    	
        additionalDataLength = tlvOrderId.getAdditionalLength();
        if (additionalDataLength < 0) {
            throw new MillenniumInternalException("TLV Parsing Error - Invalid additional data length: " + additionalDataLength);
        }
        if (additionalDataLength != 0) {
            int count = 0;
            int nread = 0;
            
            // Reads in chunks of at most 8192 bytes and handles short reads: for 20000 bytes the
            // requests are 8192, 8192, then 3616, and any request that returns less simply loops
            // again.
            byte[] chunk = new byte[Math.min(additionalDataLength, 8192)];
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
            while (count != additionalDataLength) {
                nread = in.read(chunk, 0, Math.min(chunk.length, additionalDataLength - count));
                if (nread < 0) {
                    throw new EOFException("End of stream while reading additional data: " + count + "/" + additionalDataLength);
                }
                buffer.write(chunk, 0, nread);
                count += nread;
            }
            additionalData = buffer.toByteArray();
        }
    }
    
    public TlvComposite add(TlvComposite tlv) {
	tlvList.add(tlv);
	return tlv;
    }
    
    public Tlv add(Tlv tlv) {
	tlvList.add(tlv);
	return tlv;
    }
}
