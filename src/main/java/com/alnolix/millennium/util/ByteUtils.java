package com.alnolix.millennium.util;

/**
 * This class contains utility methods for processing bytes. It implements method for:
 * <ul>
 *   <li> Conversion of byte to/from primitive types such as integer or string. </li>
 *   <li> Calculation of CRC and LRC. </li>
 * </ul>
 *
 */
public abstract class ByteUtils {
	
    /**
     * This method implements BCD conversion of a short.
     *
     * @param buffer The byte array in which value must be written.
     * @param offset The offset of the byte array.
     * @param value The value to convert.
     */
    public static final void shortToBcd(byte[] buffer, int offset, int value) {
        // Packs one value in 0..99 into a single byte, tens digit in the high nibble and units in
        // the low nibble; 42 becomes 0x42. Values of 100 or more overflow into the high nibble and
        // no longer read back as decimal digits.
        buffer[offset] = (byte) (((value / 10) << 4) + (value % 10));
    }

    /**
     * This method implements BCD conversion of an integer.
     *
     * @param buffer The byte array in which value must be written.
     * @param offset The offset of the byte array.
     * @param value The value to convert.
     */
    public static final void integerToBcd(byte[] buffer, int offset, int value) {
        // Writes four decimal digits over two bytes, most significant pair first; 1234 gives 0x12
        // then 0x34. The input must be within 0..9999 for the result to be valid BCD.
        int highDigits = value/100;
        buffer[offset] = (byte) (((highDigits / 10) << 4) + (highDigits % 10));
        value %= 100;
        buffer[offset + 1] = (byte) (((value / 10) << 4) + (value % 10));
    }

    /**
     * This method implements BCD reading of a short.
     *
     * @param buffer The byte array in which value must be read.
     * @param offset The offset of the byte array.
     * @return The BCD value.
     */
    public static final int bcdToShort(byte[] buffer, int offset) {
        // Inverse of shortToBcd: 0x42 reads back as 42. Nibbles above 9 are not rejected, so 0x1A
        // reads as 20.
        return (buffer[offset] & 0x0F) + ((buffer[offset]  & 0xF0) >> 4) * 10;
    }

    /**
     * This method implements BCD reading of an integer.
     *
     * @param buffer The byte array in which value must be read.
     * @param offset The offset of the byte array.
     * @return The BCD value.
     */
    public static final int bcdToInteger(byte[] buffer, int offset) {
        // The first byte holds the hundreds pair and is weighted by 100; the second byte adds the
        // last two digits, so 0x12 0x34 gives 1234.
        int value = (((buffer[offset] & 0x0F) + ((buffer[offset] & 0xF0) >> 4) * 10) * 100);
        value = value + (buffer[offset + 1] & 0x0F) + ((buffer[offset + 1]  & 0xF0) >> 4) * 10;
        return value;
    }

    /**
     * This method implements integer reading in a 2 bytes array (unsigned int).
     *
     * @param buffer The byte array in which value must be read.
     * @param isLittleEndian The type of the processor. Must be "true" for Little Endian processor (Win, Linux...)
     * and "false" for Big Endian processor (Unix, mainframe...)
     * @return The integer value.
     */
    public static final int read2(byte[] buffer, boolean isLittleEndian) {
        return read2(buffer, 0, isLittleEndian);
    }

    /**
     * This method implements integer reading in a 2 bytes array (unsigned int).
     *
     * @param buffer The byte array in which value must be read.
     * @param offset The offset of the byte array.
     * @param isLittleEndian The type of the processor. Must be "true" for Little Endian processor (Win, Linux...)
     * and "false" for Big Endian processor (Unix, mainframe...)
     * @return The integer value.
     */
    public static final int read2(byte[] buffer, int offset, boolean isLittleEndian) {
        if (isLittleEndian) {
        	// Every byte goes through toUnsignedInt before shifting, because a negative byte would
        	// otherwise sign-extend and set the high bits of the result. The result is therefore
        	// always in 0..65535.
        	return (toUnsignedInt(buffer[offset + 1]) << 8) | toUnsignedInt(buffer[offset]);
        } else {
        	return (toUnsignedInt(buffer[offset]) << 8) | toUnsignedInt(buffer[offset + 1]);
        }
    }

    /**
     * This method implements integer reading in a 3 bytes array (unsigned int).
     *
     * @param buffer The byte array in which value must be read.
     * @param offset The offset of the byte array.
     * @param isLittleEndian The type of the processor. Must be "true" for Little Endian processor (Win, Linux...)
     * and "false" for Big Endian processor (Unix, mainframe...)
     * @return The integer value.
     */
    public static final int read3(byte[] buffer, int offset, boolean isLittleEndian) {
        if (isLittleEndian) {
        	// Reads 24 bits, so the result is always within 0..16777215 and never negative.
        	return (toUnsignedInt(buffer[offset + 2]) << 16) | (toUnsignedInt(buffer[offset + 1]) << 8) | toUnsignedInt(buffer[offset]);
        } else {
        	return (toUnsignedInt(buffer[offset]) << 16) | (toUnsignedInt(buffer[offset + 1]) << 8) | toUnsignedInt(buffer[offset + 2]);
        }
    }

    /**
     * This method implements integer reading in a 3 bytes array (unsigned int).
     *
     * @param buffer The byte array in which value must be read.
     * @param isLittleEndian The type of the processor. Must be "true" for Little Endian processor (Win, Linux...)
     * and "false" for Big Endian processor (Unix, mainframe...)
     * @return The integer value.
     */
    public static final int read3(byte[] buffer, boolean isLittleEndian) {
        return read3(buffer, 0, isLittleEndian);
    }

    /**
     * This method implements integer reading in a 4 bytes array (unsigned int).
     *
     * @param buffer The byte array in which value must be read.
     * @param offset The offset of the byte array.
     * @param isLittleEndian The type of the processor. Must be "true" for Little Endian processor (Win, Linux...)
     * and "false" for Big Endian processor (Unix, mainframe...)
     * @return The integer value.
     */
    public static final int read4(byte[] buffer, int offset, boolean isLittleEndian) {
    	if (isLittleEndian) {
        	// The top byte is shifted into bit 31, so a first byte of 0x80 or more yields a
        	// negative int; the value is only unsigned when read as 32 raw bits.
        	return (toUnsignedInt(buffer[offset + 3]) << 24) | (toUnsignedInt(buffer[offset + 2]) << 16) | (toUnsignedInt(buffer[offset + 1]) << 8) | toUnsignedInt(buffer[offset]);
        } else {
        	return (toUnsignedInt(buffer[offset]) << 24) | (toUnsignedInt(buffer[offset + 1]) << 16) | (toUnsignedInt(buffer[offset + 2]) << 8) | toUnsignedInt(buffer[offset + 3]);
        }
    }

    /**
     * This method implements integer reading in a 8 bytes array (unsigned long).
     *
     * @param buffer The byte array in which value must be read.
     * @param offset The offset of the byte array.
     * @param isLittleEndian The type of the processor. Must be "true" for Little Endian processor (Win, Linux...)
     * and "false" for Big Endian processor (Unix, mainframe...)
     * @return The integer value.
     */
    public static final long read8(byte[] buffer, int offset, boolean isLittleEndian) {
    	if (isLittleEndian) {
    		// toUnsignedLong returns an int, so each byte is widened to long before shifting.
    		// Without the widening, shifts of 32 or more would wrap modulo 32 and corrupt the
    		// upper bytes.
    		return 	((long) toUnsignedLong(buffer[offset + 7]) << 56) | ((long) toUnsignedLong(buffer[offset + 6]) << 48) | ((long) toUnsignedLong(buffer[offset + 5]) << 40) | ((long) toUnsignedLong(buffer[offset + 4]) << 32) | 
    				((long) toUnsignedLong(buffer[offset + 3]) << 24) | ((long) toUnsignedLong(buffer[offset + 2]) << 16) | ((long) toUnsignedLong(buffer[offset + 1]) << 8) | toUnsignedLong(buffer[offset]);
    	} else {
    		return 	((long) toUnsignedLong(buffer[offset]) << 56) | ((long) toUnsignedLong(buffer[offset + 1]) << 48) | ((long) toUnsignedLong(buffer[offset + 2]) << 40) | ((long) toUnsignedLong(buffer[offset + 3]) << 32) | 
					((long) toUnsignedLong(buffer[offset + 4]) << 24) | ((long) toUnsignedLong(buffer[offset + 5]) << 16) | ((long) toUnsignedLong(buffer[offset + 6]) << 8) | toUnsignedLong(buffer[offset + 7]);
    	}
    }

    /**
     * This method implements integer writing in a 2 bytes array (unsigned int).
     *
     * @param buffer The byte array in which value must be written.
     * @param number The value to store.
     * @param isLittleEndian The type of the processor. Must be "true" for Little Endian processor (Win, Linux...)
     * and "false" for Big Endian processor (Unix, mainframe...)
     */
    public static final void write2(byte[] buffer, int number, boolean isLittleEndian) {
        write2(buffer, 0, number, isLittleEndian);
    }

    /**
     * This method implements integer writing in a 2 bytes array (unsigned int).
     *
     * @param buffer The byte array in which value must be written.
     * @param offset The offset of the byte array.
     * @param number The value to store.
     * @param isLittleEndian The type of the processor. Must be "true" for Little Endian processor (Win, Linux...)
     * and "false" for Big Endian processor (Unix, mainframe...)
     */
    public static final void write2(byte[] buffer, int offset, int number, boolean isLittleEndian) {
        if (isLittleEndian) {
        	// Only the low 16 bits of number are stored; 0x12345 is written as 0x23 0x45 and the
        	// rest is dropped.
        	buffer[offset + 1] = (byte) (number >> 8);
        	buffer[offset] = (byte) (number & 0xFF);
        } else {
        	buffer[offset] = (byte) (number >> 8);
        	buffer[offset + 1] = (byte) (number & 0xFF);
        }
    }

    /**
     * This method implements integer writing in a 3 bytes array (unsigned int).
     *
     * @param buffer The byte array in which value must be written.
     * @param offset The offset of the byte array.
     * @param number The value to store.
     * @param isLittleEndian The type of the processor. Must be "true" for Little Endian processor (Win, Linux...)
     * and "false" for Big Endian processor (Unix, mainframe...)
     */
    public static final void write3(byte[] buffer, int offset, int number, boolean isLittleEndian) {
    	if (isLittleEndian) {
        	// Bits above 24 are masked off, so only values up to 0xFFFFFF survive a round trip
        	// through read3.
        	buffer[offset + 2] = (byte) ((number & 0x00ff0000) >> 16);
        	buffer[offset + 1] = (byte) ((number & 0x0000ff00) >> 8);
        	buffer[offset] = (byte) (number & 0x000000ff);
        } else {
        	buffer[offset] = (byte) ((number & 0x00ff0000) >> 16);
        	buffer[offset + 1] = (byte) ((number & 0x0000ff00) >> 8);
        	buffer[offset + 2] = (byte) (number & 0x000000ff);
        }
    }

    /**
     * This method implements integer writing in a 4 bytes array (unsigned int).
     *
     * @param buffer The byte array in which value must be written.
     * @param offset The offset of the byte array.
     * @param number The value to store.
     * @param isLittleEndian The type of the processor. Must be "true" for Little Endian processor (Win, Linux...)
     * and "false" for Big Endian processor (Unix, mainframe...)
     */
    public static final void write4(byte[] buffer, int offset, int number, boolean isLittleEndian) {
    	if (isLittleEndian) {
        	// The arithmetic shift fills the top with sign bits, but the cast to byte keeps only
        	// the low eight, so the stored byte is still correct for negative numbers.
        	buffer[offset + 3] = (byte) ((number & 0xff000000) >> 24);
        	buffer[offset + 2] = (byte) ((number & 0x00ff0000) >> 16);
        	buffer[offset + 1] = (byte) ((number & 0x0000ff00) >> 8);
        	buffer[offset] = (byte) (number & 0x000000ff);
        } else {
        	buffer[offset] = (byte) ((number & 0xff000000) >> 24);
        	buffer[offset + 1] = (byte) ((number & 0x00ff0000) >> 16);
        	buffer[offset + 2] = (byte) ((number & 0x0000ff00) >> 8);
        	buffer[offset + 3] = (byte) (number & 0x000000ff);
        }
    }

    /**
     * This method implements integer writing in a 8 bytes array (unsigned long).
     *
     * @param buffer The byte array in which value must be written.
     * @param offset The offset of the byte array.
     * @param number The value to store.
     * @param isLittleEndian The type of the processor. Must be "true" for Little Endian processor (Win, Linux...)
     * and "false" for Big Endian processor (Unix, mainframe...)
     */
    public static final void write8(byte[] buffer, int offset, long number, boolean isLittleEndian) {
    	if (isLittleEndian) {
        	buffer[offset + 7] = (byte) ((number & 0xff00000000000000L) >> 56);
        	buffer[offset + 6] = (byte) ((number & 0x00ff000000000000L) >> 48);
        	buffer[offset + 5] = (byte) ((number & 0x0000ff0000000000L) >> 40);
        	buffer[offset + 4] = (byte) ((number & 0x000000ff00000000L) >> 32);
        	buffer[offset + 3] = (byte) ((number & 0x00000000ff000000L) >> 24);
        	buffer[offset + 2] = (byte) ((number & 0x0000000000ff0000L) >> 16);
        	buffer[offset + 1] = (byte) ((number & 0x000000000000ff00L) >> 8);
        	buffer[offset] = (byte) (number & 0x00000000000000ffL);
        } else {
        	buffer[offset] = (byte) ((number & 0xff00000000000000L) >> 56);
        	buffer[offset + 1] = (byte) ((number & 0x00ff000000000000L) >> 48);
        	buffer[offset + 2] = (byte) ((number & 0x0000ff0000000000L) >> 40);
        	buffer[offset + 3] = (byte) ((number & 0x000000ff00000000L) >> 32);
        	buffer[offset + 4] = (byte) ((number & 0x00000000ff000000L) >> 24);
        	buffer[offset + 5] = (byte) ((number & 0x0000000000ff0000L) >> 16);
        	buffer[offset + 6] = (byte) ((number & 0x000000000000ff00L) >> 8);
        	buffer[offset + 7] = (byte) (number & 0x00000000000000ffL);
        }
    }

    /**
     * This method concatenates two byte array.
     *
     * @param array1 The first byte array.
     * @param array2 The byte array to append at the end of the first one.
     * @return The concatenated byte array.
     */
    public static final byte[] concatenate(byte[] array1, byte[] array2) {
        // Always allocates a new array, so neither input is changed; either input may be empty.
        byte[] result = new byte[array1.length + array2.length];
        System.arraycopy(array1, 0, result, 0, array1.length);
        System.arraycopy(array2, 0, result, array1.length, array2.length);
        return result;
    }

    /**
     * This method extracts the specified sub-bytes array.
     *
     * @param buf The byte array.
     * @param offset The starting offset for substring.
     * @param length the length for sub-array.
     * @return The extracted sub-array.
     */
    public static final byte[] extract(byte[] buf, int offset, int length) {
        // Copies exactly length bytes starting at offset. If offset plus length goes past the end
        // of buf, System.arraycopy throws.
        byte[] result = new byte[length];
        copyBytes(result, buf, offset);
        return result;
    }

    /**
     * This method extracts a substring from an offset to the end of the specified byte array.
     *
     * @param buf The byte array.
     * @param offset The starting offset for substring.
     * @return The extracted sub-array.
     */
    public static final byte[] extract(byte[] buf, int offset) {
        // Takes everything from offset to the end; when offset equals buf.length the result is an
        // empty array.
        return extract(buf, offset, buf.length - offset);
    }

    /**
     * This method implements unsigned conversion of a byte
     *
     * @param b The byte to convert.
     * @return The 8 bits unsigned value.
     */
    public static final int toUnsignedInt(byte b) {
        // Maps -1 to 255 and -128 to 128, giving the unsigned 0..255 reading of the byte.
        return (b < 0) ? (256 + b) : b;
    }

    /**
     * This method implements unsigned conversion of a byte
     *
     * @param b The byte to convert.
     * @return The 8 bits unsigned value.
     */
    public static final int toUnsignedLong(byte b) {
        // Despite the name, this returns an int with the same 0..255 range as toUnsignedInt;
        // callers that need a long must cast before shifting.
        return (b < 0) ? (256 + b) : b;
    }

    /**
     * This method calculates CRC (Cyclic Redundancy Check) of sub-array.
     *
     * @param buffer The byte array.
     * @param offset The offset of the byte array.
     * @param length The length of the byte array.
     * @return The calculated CRC.
     */
    public static int calculateCrc(byte[] buffer, final int offset, int length) {
        // This is a CRC-16 with polynomial 0x1021 and an initial value of 0, processed most
        // significant bit first.
        int RESULT = 0, MASK = 0x8000, GEN = 0x1021, iterator = 0;

        for (int j = offset; j < offset + length; j++) {
            // buffer[j] is sign-extended before the shift, so a negative byte also sets bits 16
            // and above. RESULT is never masked to 16 bits, so callers must use only its low 16
            // bits, as writeCrc does.
            RESULT ^= buffer[j] << 8;

            for (iterator = 0; iterator < 8; iterator++) {
                if ((RESULT & MASK) != 0) {
                    RESULT <<= 1;
                    RESULT ^= GEN;
                } else {
                    RESULT <<= 1;
                }
            }
        }
        return RESULT;
    }

    /**
     * This method calculates LRC .
     *
     * @param buffer The byte array.
     * @param offset The offset of the byte array.
     * @param length The length of the byte array.
     * @param lrcInit The LRC initial value.
     * @return The calculated LRC.
     */
    public static byte calculateLrc(byte[] buffer, final int offset, final int length, byte lrcInit) {
        // XOR of all bytes, starting from lrcInit. An empty range returns lrcInit unchanged.
        byte lrc = lrcInit;

        for (int i = 0; i < length; i++) {
            lrc ^= buffer[i + offset];
        }
        return lrc;
    }

    /**
     * This method calculates CRC on frame header and add it on header.
     *
     * @param buffer The byte array.
     * @param startOffset The offset of the begining of the byte array.
     * @param crcOffset The offset of CRC in the byte array.
     */
    public static final void writeCrc(byte[] buffer, int startOffset, int crcOffset) {
        // The checksum covers every byte from startOffset up to, but not including, crcOffset. It
        // is then stored big-endian in the two bytes at crcOffset, so the buffer needs two bytes
        // of room there.
        int crc = calculateCrc(buffer, startOffset, crcOffset - startOffset);
        buffer[crcOffset] = (byte) (crc >> 8);
        buffer[crcOffset + 1] = (byte) (crc & 0x00ff);
    }

    /**
     * This method copy values of sub-bytes array.
     *
     * @param targetBuffer The byte destination.
     * @param targetOffset The offset of the destination buffer.
     * @param sourceBuffer The source buffer.
     * @return The offset following the copied data in the target buffer
     */
    public static final int copyBytes(byte[] targetBuffer, int targetOffset, byte[] sourceBuffer) {
    	// Copies the whole source buffer. The returned offset lets callers chain writes into one
    	// target.
    	System.arraycopy(sourceBuffer, 0, targetBuffer, targetOffset, sourceBuffer.length);
        return targetOffset + sourceBuffer.length;
    }

    /**
     * This method copy values of sub-bytes array.
     *
     * @param targetBuffer The byte destination.
     * @param sourceBuffer The source buffer.
     * @param sourceOffset The offset of the source buffer.
     * @return The offset of the next source buffer value
     */
    public static final int copyBytes(byte[] targetBuffer, byte[] sourceBuffer, int sourceOffset) {
    	// The target length decides how much is read, so the source needs at least
    	// targetBuffer.length bytes from sourceOffset.
    	System.arraycopy(sourceBuffer, sourceOffset, targetBuffer, 0, targetBuffer.length);
        return sourceOffset + targetBuffer.length;
    }

    /**
     * This method converts a byte to an unsigned 8 bit integer.
     *
     * @param b the byte to convert
     * @return the converted value
     */
    public static int byteToInt(final byte b) {
        int value = b;
        
        if (value < 0) {
        	value = 256 + value;
        }
        
        return (value);
    }
    
    /**
     * This method converts a byte to a byte array (with one element).
     *
     * @param b the byte to convert
     * @return the converted value
     */
    public static byte[] byteToByteArray(final byte b) {
    	byte[] buf = new byte[1];
    	buf[0] = b;
    	
        return (buf);
    }
    
}
