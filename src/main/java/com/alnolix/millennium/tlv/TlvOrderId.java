/*
 * Encodes an order identification TLV whose 8-byte value is a 2-byte order, a 2-byte sequence
 * number and a 4-byte additional-data length, all written little-endian. On read, order and
 * sequence are not taken from the stream but compared with the values given at construction. Only
 * the additional length is stored from the stream.
 */
package com.alnolix.millennium.tlv;

import com.alnolix.millennium.BlockSyncException;
import com.alnolix.millennium.MillenniumInternalException;
import com.alnolix.millennium.util.ByteUtils;
import com.alnolix.util.StreamUtils;
import com.alnolix.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TlvOrderId extends Tlv {
    private int order;
    private int sequence;
    private int additionalLength;
    
    TlvOrderId(int order, int sequence, int additionalLength) { 
        super(Tlv.TAG_ORDER_IDENTIFICATION);
        this.order = order;
        this.sequence = sequence;
        this.additionalLength = additionalLength;
        lengthOfValue = 2+2+4;
    }
    
    public int format(byte[] tlvBuf, int pos) {
        pos = super.format(tlvBuf, pos);
        ByteUtils.write2(tlvBuf, pos, order, true); pos += 2;
        ByteUtils.write2(tlvBuf, pos, sequence, true); pos += 2;
        ByteUtils.write4(tlvBuf, pos, additionalLength, true); pos += 4;
        return pos;
    }

    public void writeObject(OutputStream out) throws IOException {
        byte[] bytes = new byte[8]; 
    
        super.writeObject(out);
        ByteUtils.write2(bytes, 0, order, true);
        ByteUtils.write2(bytes, 2, sequence, true);
        ByteUtils.write4(bytes, 4, additionalLength, true);
        out.write(bytes, 0, 8);
    }
    public void readObject(InputStream in) throws IOException {
        byte[] bytes = new byte[8]; 
        int readOrder;
        int readSeq;
    
        super.readObject(in);
        if (lengthOfValue != 8) {
            throw new MillenniumInternalException("TLV Parsing Error - Invalid length of TLV value: " + lengthOfValue);
        }
        StreamUtils.readData(in, bytes, 0, 8);
        readOrder = ByteUtils.read2(bytes, 0, true);
        readSeq = ByteUtils.read2(bytes, 2, true);
        // This check comes first: if the expected sequence is 5 and 4 arrives, the order is
        // reported as already handled, even when the order number also differs.
        if (sequence == (readSeq + 1)) {
            throw new BlockSyncException("Order " + Integer.toHexString(order) + " already treated [sequence number " + sequence + "]");
        } else if (order != readOrder) {
            // Only the low byte of the expected order is shown, as one hex byte.
            throw new BlockSyncException(new MillenniumInternalException("TLV Parsing Error - Invalid order number: " + StringUtils.toHexString(order&0xff, 1)));
        } else if (sequence != readSeq) {
            throw new BlockSyncException(new MillenniumInternalException("TLV Parsing Error - Invalid sequence number: " + sequence));
        }
        // Reached only when order and sequence both match, so a failed check leaves the
        // constructor's length in place.
        additionalLength = ByteUtils.read4(bytes, 4, true);
    }
    
    public int getAdditionalLength() {return additionalLength;}    
}
