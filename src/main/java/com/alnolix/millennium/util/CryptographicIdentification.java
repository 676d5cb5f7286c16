package com.alnolix.millennium.util;

import java.io.Serializable;

/**
 * An instance of this class provides cryptographic informations.
 * 
 */
public class CryptographicIdentification implements Serializable {

	/**
	 * The frame type.
	 */
	private int frameType;
    /**
     * The RSA key index.
     */
    private byte rsaKeyIdx = 0x01;
    /**
     * The value of RSA version.
     */
    private byte rsaType = 0x00;
    /**
     * The value hash function version.
     */
    private byte hashType = 0x00;
    /**
     * The value of signature identifier.
     */
    private byte[] sigID = new byte[16];

    /**
     * CryptographicIdentification default constructor.
     */
    public CryptographicIdentification() {
        // A new array is already zero-filled, so this loop does not change the contents.
        for (int i = 0; i < sigID.length; i++) {
            sigID[i] = 0;
        }
    }

    /**
     * This method returns the frame type.
     *
     * @return Frame type value.
     */
    public int getFrameType() {
        return frameType;
    }

    /**
     * This method returns the RSA key index.
     *
     * @return the RSA key index.
     */
    public byte getRSAKeyIdx() {
        return rsaKeyIdx;
    }

    /**
     * This method returns the RSA type.
     *
     * @return RSA type.
     */
    public byte getRSAType() {
        return rsaType;
    }

    /**
     * This method returns the hash type.
     *
     * @return Hash type.
     */
    public byte getHashType() {
        return hashType;
    }

    /**
     * This method returns the signature ID.
     *
     * @return The signature ID.
     */
    public byte[] getSigID() {
        // Returns the internal array itself, so changes made by the caller alter this object's
        // signature ID.
        return sigID;
    }
}
