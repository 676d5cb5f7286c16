/*
 * Carries a hash byte array under the hash tag and returns it wrapped as HashData.
 */
package com.alnolix.millennium.tlv;

import com.alnolix.millennium.HashData;

public class TlvHash extends TlvString {
    public TlvHash(byte[] hash) {
        super(Tlv.TAG_HASH, hash);
    }

    public TlvHash() {
        super(Tlv.TAG_HASH);
    }
    
    public HashData getHash(){
    	return new HashData(super.getValue());
    }
}
