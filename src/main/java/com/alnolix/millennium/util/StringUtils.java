package com.alnolix.millennium.util;

/**
 * This class provides various utility methods to manipulate strings.
 * 
 */
public abstract class StringUtils {
	
    /**
     * This method right padds the given string object with given character.
     *
     * @param str    String which must be padded.
     * @param length Length upto which string must be padded.
     * @param ch     The character used to pad the string.
     * @return The right padded string.
     */
    public static String padRight(String str, int length, char ch) {
        // A string that is already at or above the requested length is returned unchanged and
        // never truncated.
        if (str.length() >= length) {
            return (str);
        } else {
            StringBuffer retVal = new StringBuffer(str);

            /* pad the end */
            while (retVal.length() < length) {
                retVal.append(ch);
            }
            return (retVal.toString());
        }
    }

    /**
     * This method left padds the given string object with given character.
     *
     * @param str    String which must be padded.
     * @param length Length upto which string must be padded.
     * @param ch     The character used to pad the string.
     * @return The left padded string.
     */
    public static String padLeft(String str, int length, char ch) {
        if (str.length() >= length) {
            return (str);
        } else {
            StringBuffer retVal = new StringBuffer(str);

            /* pad the start */
            while (retVal.length() < length) {
                retVal.insert(0, ch);
            }
            return (retVal.toString());
        }
    }

    /**
     * This method left padds the given number with zeros.
     *
     * @param number The number to pad.
     * @param length Length of the padded string.
     * @return String with given number and left padded with zeros
     */
    public static String padLeft(int number, int length) {
        return padLeft(Integer.toString(number), length, '0');
    }

    /**
     * This method converts a part of the given byte array into hex-ascii
     * equivalent.
     *
     * @param buffer The byte array to format.
     * @param offset The offset of the byte array.
     * @param length The number of byte to format.
     * @return The hex string representation of the data.
     */
    public static final String toHexString(byte[] buffer, int offset, int length) {
        // A range that runs past the end is cut to the end of the buffer instead of throwing; a
        // negative offset still fails.
        if ((offset + length) > buffer.length) {
            length = buffer.length - offset;
        }

        StringBuffer sb = new StringBuffer("{ ");

        for (int i = offset; i < offset + length; i++) {
        	// byteToInt avoids the sign, so -1 prints as 0xFF rather than a negative hex value.
        	sb.append("0x" + padLeft(Integer.toString(ByteUtils.byteToInt(buffer[i]), 16).toUpperCase(), 2, '0') + " ");
        }

        sb.append("}");

        return sb.toString();
    }

    /**
     * This method converts the given byte array into hex-ascii equivalent.
     *
     * @param buffer The byte array to format.
     * @return The hex string representation of the data.
     */
    public static final String toHexString(byte[] buffer) {
        return toHexString(buffer, 0, buffer.length);
    }

    /**
     * This method converts the given number into hex-ascii equivalent string.
     *
     * @param number The number to convert into hex string.
     * @param length The length of the data (in byte) to encode.
     * @return The hex string representation of <code>number</code>
     */
    public static final String toHexString(int number, int length) {
        // length counts bytes, so each byte takes two hex digits; 255 with length 2 gives 0x00FF.
        // A negative number keeps its minus sign and is not shown as two's complement.
        return "0x" + padLeft(Integer.toString(number, 16), 2 * length, '0').toUpperCase();
    }

    /**
     * This method formats the given byte array in hex format on multiple lines.
     * Each line of values is preceded by a line with the indexes of the values
     * and starts with the offset range in the array.
     * For example
     * <PRE>
     * >>> byte[] b = new byte[40];
     * >>>
     * >>> StringUtils.toFormattedHexString(b, 16);
     * [000-015] { 0x00 ... 0x00 }
     * [016-031] { 0x00 ... 0x00 }
     * [032-039] { 0x00 ... 0x00 }
     * </PRE>
     *
     * @param buffer         The byte array to format.
     * @param valuesPerLine  The number of data to format in one line.
     * @return The formatted byte array.
     */
    public static final String toFormattedHexString(byte[] buffer, int valuesPerLine) {
        StringBuffer result = new StringBuffer();

        // One extra line is allowed for a partial last row. When the length divides exactly, the
        // from >= to check ends the loop early; for an empty buffer it produces an empty string.
        int nLines = buffer.length / valuesPerLine + 1;
        for (int i = 0; i < nLines; i++) {
            int from = i * valuesPerLine;
            int to = from + valuesPerLine;

            if (to > buffer.length)
                to = buffer.length;

            if (from >= to)
                break;

            // The thirteen spaces line the index row up under the "[nnn-nnn] { " prefix of the
            // value row that follows it.
            result.append("             ");
            for (int j = from; j < to; j++) {
                result.append(padLeft(j, 3) + "  ");
            }
            result.append("\n");

            result.append("[" + padLeft(from, 3) + "-" + padLeft(to - 1, 3) + "] ");
            result.append(toHexString(buffer, from, to - from));
            result.append("\n");
        }
        return (result.toString());
    }
    
    /**
     * This method parses BCD data.
     *
     * @param bcd The byte array to format.
     * @return A string with converted values.
     */
    public static String parseBcd(byte[] bcd) {
        byte[] result = new byte[bcd.length * 2];

        for (int i = 0, j = 0; i < bcd.length; i++) {
            // Each nibble becomes one character, high nibble first. Nibbles from 10 to 15 become
            // ':' through '?', not digits.
            result[j++] = (byte) ((ByteUtils.byteToInt(bcd[i]) >> 4) + '0');
            result[j++] = (byte) ((ByteUtils.byteToInt(bcd[i]) & 0x0F) + '0');
        }
        return (new String(result));
    }
}
