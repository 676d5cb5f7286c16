/*
 * Parses a processor record from a stream: a two-byte tag whose second byte carries a processor
 * number, a short- or long-form length, and then the child TLVs held in tlvList. readObject reads
 * the tag and length bytes itself, lets each child read its own value in list order, and copies
 * the values of recognised children into plain fields. The getters return those fields, so they
 * only hold parsed values after readObject has run; before that they keep their defaults of 0 and
 * null.
 */
package com.alnolix.millennium.tlv;

import com.alnolix.millennium.MillenniumInternalException;
import com.alnolix.millennium.util.ByteUtils;
import com.alnolix.naming.u32.RevisionData;
import com.alnolix.util.StreamUtils;
import com.alnolix.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ListIterator;

public class TlvProcessor extends TlvComposite {

    /**
     * Processor number taken from the low four bits of the second tag byte, accepted only in the
     * range 0 to 9.
     */
    int     processorId      = 0;
    String  processorType    = null;
    String  serialNumber     = null;
    String  protocolType     = null;
    String  sapCode          = null;
    int     maxMessageLen    = 0;
    RevisionData revision           = null;

    public TlvProcessor() {
        super(Tlv.TAG_PROCESSOR, true);
    }

    @Override
    public void readObject(final InputStream in) throws IOException {
        // Shared scratch buffer that first holds the tag bytes and then up to three long-form
        // length bytes.
        byte[] buffer = new byte[10];
        int lengthOfLength = 0;

        // Exactly tag.length bytes are read, but only the first is compared with tag. The second
        // is checked separately, and any third tag byte is rejected as too long.
        StreamUtils.readData(in, buffer, 0, tag.length);
        for (int i = 0; i < tag.length; i++) {
            if (i == 0) {
                if (buffer[i] != tag[i]) {
                    throw new MillenniumInternalException(
                                "TLV Parsing Error - expected value="
                                + StringUtils.toHexString(tag)
                                + ", received="
                                + StringUtils.toHexString(buffer, 0, tag.length));
                }
            } else if (i == 1) {
                // Both bits of 0xA0 must be set: for example 0xA3 passes and yields processor
                // number 3, while 0x13 is rejected.
                if ((buffer[i] & 0xA0) != 0xA0) {
                    throw new MillenniumInternalException(
                                "TLV Parsing Error - received value="
                                + StringUtils.toHexString(buffer, 0, tag.length));
                }
                // The mask leaves 0 to 15, so only 10 to 15 fail this range check.
                int id = (buffer[i] & 0x0F);
                if (id < 0 || id > 9) {
                    throw new MillenniumInternalException(
                                "TLV Parsing Error - received value="
                                + StringUtils.toHexString(buffer, 0, tag.length));
                }

                processorId = id;
            } else {
                throw new MillenniumInternalException(
                        "TLV Parsing Error - Tag is too long");
            }
        }

        // Masking yields 0..255 for a data byte; end of stream (-1) becomes 255, which is read as
        // a long form with 127 length bytes and is rejected.
        lengthOfLength = in.read() & 0x00FF;

        // Short form: the byte is the length itself, e.g. 0x45 gives a value length of 69.
        if (lengthOfLength < 0x80) {
            lengthOfValue = lengthOfLength;
        } else {
            lengthOfLength &= 0x7F;
            // A long form with zero length bytes (0x80) or more than three reads nothing and
            // reaches the default branch, which throws. For example, 0x81 0xC8 gives a length of
            // 200.
            if (lengthOfLength <= 3) {
                StreamUtils.readData(in, buffer, 0, lengthOfLength);
            }
            switch (lengthOfLength) {
            case 1:
                lengthOfValue = buffer[0] & 0x00FF;
                break;
            case 2:
                lengthOfValue = ByteUtils.read2(buffer, 0, false);
                break;
            case 3:
                lengthOfValue = ByteUtils.read3(buffer, 0, false);
                break;
            default:
                throw new MillenniumInternalException(
                        "TLV Parsing Error - Invalid length of field LENGTH");
            }
        }

        // Each child reads its own bytes, so the order of tlvList must match the order of children
        // in the stream. The children, not lengthOfValue, decide how many bytes are consumed.
        final ListIterator<Tlv> listIterator = tlvList.listIterator(0);
        while (listIterator.hasNext()) {
            final Tlv tlv = listIterator.next();
            tlv.readObject(in);

            // Children are matched on tag, and each cast assumes the child under that tag has that
            // type. Children with other tags are still read, but their values are not kept. new
            // String decodes with the platform default charset.
            if (tlv.getTag().equals(Tlv.TAG_PROC_TYPE)) {
                TlvString tlvString = (TlvString)tlv;
                processorType = new String(tlvString.getValue());
            } else if (tlv.getTag().equals(Tlv.TAG_PROC_SN)) {
                TlvString tlvString = (TlvString)tlv;
                serialNumber = new String(tlvString.getValue());
            } else if (tlv.getTag().equals(Tlv.TAG_PROC_PROTO_TYPE)) {
                TlvString tlvString = (TlvString)tlv;
                protocolType = new String(tlvString.getValue());
            } else if (tlv.getTag().equals(Tlv.TAG_PROC_PROTO_VERSION)) {
                TlvString tlvString = (TlvString)tlv;
                // A value such as "2.15" gives version 2 and release "15", and "3" gives version 3
                // and release "0". A non-numeric version part throws NumberFormatException.
                final String sRevision = new String(tlvString.getValue());
                final int index = sRevision.indexOf('.');
                if (index == -1) {
                    revision = new RevisionData(Integer.parseInt(sRevision),"0");
                } else {
                    final int ver = Integer.parseInt(sRevision.substring(0, index));
                    String rel = sRevision.substring(index + 1);
                    if (rel == null) {
                        rel = "0";
                    }
                    revision = new RevisionData(ver, rel);
                }
            } else if (tlv.getTag().equals(Tlv.TAG_PROC_PROTO_MAX)) {
                TlvShort tlvShort = (TlvShort)tlv;
                maxMessageLen = tlvShort.getValue();
            } else if (tlv.getTag().equals(Tlv.TAG_PROC_SAP)) {
                TlvString tlvString = (TlvString)tlv;
                sapCode = new String(tlvString.getValue());
            }
        }
    }

    /**
     * @return the processorId
     */
    public int getProcessorId() {
        return processorId;
    }

    /**
     * @return the processorType
     */
    public String getProcessorType() {
        return processorType;
    }

    /**
     * @return the serialNumber
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * @return the protocolType
     */
    public String getProtocolType() {
        return protocolType;
    }

    /**
     * @return the sapCode
     */
    public String getSapCode() {
        return sapCode;
    }

    /**
     * @return the revision
     */
    public RevisionData getRevision() {
        return revision;
    }
}
