/*
 * Holds a digital signature as a string TLV under the signature tag, built from given bytes or
 * from the tag alone, and exposes it as DigitalSignatureData.
 */
package com.alnolix.millennium.tlv;

import com.alnolix.millennium.DigitalSignatureData;

public class TlvDigitalSignature extends TlvString {
    public TlvDigitalSignature(byte[] signature) {
        super(Tlv.TAG_DIGITAL_SIGNATURE, signature);
    }

    public TlvDigitalSignature() {
        super(Tlv.TAG_DIGITAL_SIGNATURE);
    }

    public DigitalSignatureData getDigitalSignature(){
    	return new DigitalSignatureData(this);
    }
}
