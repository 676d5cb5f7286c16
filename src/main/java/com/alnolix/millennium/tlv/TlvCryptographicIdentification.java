/*
 * Builds the FF50 composite from four values, each wrapped as a child TLV: three as TlvByte and
 * the device id as TlvString. Two convenience constructors delegate to the main one: one fixes the
 * message-type flag to true, and the other also supplies zeros and an empty device id. The getters
 * return the references kept from the add calls, and getCryptographicIdentification wraps this
 * object in a CryptographicIdentificationData.
 */
package com.alnolix.millennium.tlv;

import com.alnolix.millennium.CryptographicIdentificationData;

/**
 * Cryptographic identification composite (FF50) with key index, public key algorithm, integrity
 * algorithm and signature generation device id, in that order.
 */
public class TlvCryptographicIdentification extends TlvComposite {
    /**
     * Each field holds the value returned by add, cast to the child's type, so the getters hand
     * out what the composite was given.
     */
    private TlvByte tlvKeyIndex;
    private TlvByte tlvPublicKeyAlgorithmIndicator;
    private TlvByte tlvIntegrityAlgorithmIndicator;
    private TlvString tlvSignatureGenerationDeviceId;

    public TlvCryptographicIdentification(final int keyIndex, final int publicKeyAlgorithmIndicator, final int integrityAlgorithmIndicator,
                                          final String signatureGenerationDeviceId, final boolean program) {
        super(Tlv.TAG_CRYPTOGRAPHIC_IDENTIFICATION, program);

        // The add calls run in the documented order: key index, public key algorithm, integrity
        // algorithm, then device id.
        tlvKeyIndex = (TlvByte) add(new TlvByte(Tlv.TAG_KEY_INDEX, keyIndex));
        tlvPublicKeyAlgorithmIndicator = (TlvByte) add(new TlvByte(Tlv.TAG_KEY_ALGORITHM_INDICATOR, publicKeyAlgorithmIndicator));
        tlvIntegrityAlgorithmIndicator = (TlvByte) add(new TlvByte(Tlv.TAG_INTEGRITY_ALGORITHM_INDICATOR, integrityAlgorithmIndicator));
        tlvSignatureGenerationDeviceId = (TlvString) add(new TlvString(Tlv.TAG_SIGNATURE_GENERATION_DEVICE_ID, signatureGenerationDeviceId));
    }

    /**
     * Message-type composite, so that a header built from it can be formatted and hashed.
     */
    public TlvCryptographicIdentification(final int keyIndex, final int publicKeyAlgorithmIndicator, final int integrityAlgorithmIndicator,
                                          final String signatureGenerationDeviceId) {
        this(keyIndex, publicKeyAlgorithmIndicator, integrityAlgorithmIndicator, signatureGenerationDeviceId, true);
    }

    /**
     * Defaults use zeros and an empty device id.
     */
    public TlvCryptographicIdentification(final boolean program) {
        // For example, TlvCryptographicIdentification(false) yields key index 0, both indicators 0
        // and device id "", as a non-message composite.
        this(0, 0, 0, "", program);
    }

    public TlvByte getTlvKeyIndex() {
        return tlvKeyIndex;
    }

    public TlvByte getTlvPublicKeyAlgorithmIndicator() {
        return tlvPublicKeyAlgorithmIndicator;
    }

    public TlvByte getTlvIntegrityAlgorithmIndicator() {
        return tlvIntegrityAlgorithmIndicator;
    }

    public TlvString getTlvSignatureGenerationDeviceId() {
        return tlvSignatureGenerationDeviceId;
    }

    /**
     * A new data object is built from this composite on each call.
     */
    public CryptographicIdentificationData getCryptographicIdentification() {
        return new CryptographicIdentificationData(this);
    }
}
