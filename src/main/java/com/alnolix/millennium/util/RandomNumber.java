package com.alnolix.millennium.util;

import java.io.Serializable;
import java.security.SecureRandom;

/**
 * This class holds the <i>S</i> and <i>T</i> parts of a random number.
 * 
 */
public class RandomNumber implements Serializable {

    /**
     * The source of random values for the <i>S</i> part.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * The last value used to generate the <i>S</i> part.
     */
    private int randomNumber = 0;
    /**
     * The <i>S</i> part.
     */
    private byte[] sPart = new byte[16];
    /**
     * The <i>T</i> part.
     */
    private byte[] tPart = new byte[16];

    /**
     * This method returns the <i>S</i> part.
     *
     * @return <i>S</i> part.
     */
    public byte[] getSPart() {
        return sPart;
    }

    /**
     * This method returns the <i>T</i> part.
     *
     * @return <i>T</i> part.
     */
    public byte[] getTPart() {
        return tPart;
    }

    /**
     * This method copies the specified data into the <i>S</i> part.
     *
     * @param sRandom Data to copy into the <i>S</i> part.
     * @param offset  The offset of <i>sRandom</i>.
     */
    public void setSPart(byte[] sRandom, int offset) {
        // Copies exactly 16 bytes, so sRandom needs at least 16 bytes from offset, or arraycopy
        // throws.
        System.arraycopy(sRandom, offset, sPart, 0, sPart.length);
    }

    /**
     * This method copies the specified data into the <i>T</i> part.
     *
     * @param tRandom Data to copy into the <i>T</i> part.
     * @param offset  The offset of <i>tRandom</i>
     */
    public void setTPart(byte[] tRandom, int offset) {
        System.arraycopy(tRandom, offset, tPart, 0, tPart.length);
    }

    /**
     * This method fills the <i>S</i> part with random values.
     *
     */
    public void generate() {
        for (int i = 0; i < sPart.length; i++) {
            // nextInt(256) gives 0..255, and the cast to byte stores all eight bits. randomNumber
            // ends up holding the last byte that was generated.
            randomNumber = RANDOM.nextInt(256);
            sPart[i] = (byte) randomNumber;
        }
    }
}
