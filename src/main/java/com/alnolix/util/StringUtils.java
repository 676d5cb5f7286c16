package com.alnolix.util;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * String helpers. Where com.alnolix.millennium.util.StringUtils has the same contract, the method
 * calls it.
 */
public final class StringUtils
{
    /** Direction of a traced buffer: received bytes. */
    public static final int DIRECTION_RECEIVED = 1;
    /** Direction of a traced buffer: sent bytes. */
    public static final int DIRECTION_SENT = 2;

    private static final Logger traceLogger = Logger.getLogger("Millennium.Trace");

    private StringUtils()
    {
    }

    /**
     * Traces a range of frame bytes in hex at level FINEST. A range that goes out of the buffer
     * is cut to the buffer; nothing is thrown.
     *
     * @param buffer the bytes
     * @param offset first byte
     * @param length number of bytes (may be negative, e.g. a -1 read result: nothing is traced)
     * @param direction 1 for received bytes, 2 for sent bytes
     */
    public static void printBuffer(byte[] buffer, int offset, int length, int direction)
    {
        // Checking the level first avoids building the hex string when tracing is off.
        if (buffer == null || !traceLogger.isLoggable(Level.FINEST))
        {
            return;
        }
        // The offset is clamped before the length, so buffer.length - offset is never negative.
        // For example, an offset of 10 in an 8-byte buffer becomes 8, and the length becomes 0.
        if (offset < 0)
        {
            offset = 0;
        }
        if (offset > buffer.length)
        {
            offset = buffer.length;
        }
        if (length > buffer.length - offset)
        {
            length = buffer.length - offset;
        }
        if (length <= 0)
        {
            return;
        }
        // A direction other than 1 or 2 is still traced, with the prefix "?? ".
        String prefix = (direction == DIRECTION_SENT) ? ">> " : (direction == DIRECTION_RECEIVED) ? "<< " : "?? ";
        traceLogger.finest(prefix + toHexString(buffer, offset, length));
    }

    /**
     * Upper-case hex of a number, without "0x", left-padded with zeros to two digits per byte
     * and never truncated. Example: (8198, 1) gives "2006", (0x0A, 1) gives "0A".
     *
     * @param number the number
     * @param length the number of bytes to show
     */
    public static String toHexString(int number, int length)
    {
        // A negative number always gives eight digits: (-1, 1) gives "FFFFFFFF".
        String hex = Integer.toHexString(number).toUpperCase();
        StringBuilder sb = new StringBuilder();
        // Zeros are added only up to two digits per byte: (10, 2) gives "000A". A longer hex
        // string is left as it is.
        for (int i = hex.length(); i < 2 * length; i++)
        {
            sb.append('0');
        }
        return sb.append(hex).toString();
    }

    /**
     * @return the bytes as "{ 0x.. 0x.. }"
     */
    public static String toHexString(byte[] buffer)
    {
        return com.alnolix.millennium.util.StringUtils.toHexString(buffer);
    }

    /**
     * @return the range of bytes as "{ 0x.. 0x.. }"; a range past the end is cut
     */
    public static String toHexString(byte[] buffer, int offset, int length)
    {
        return com.alnolix.millennium.util.StringUtils.toHexString(buffer, offset, length);
    }

    /**
     * @return a multi-line hex dump of the bytes, 16 per line
     */
    public static String toFormattedHexString(byte[] buffer)
    {
        return com.alnolix.millennium.util.StringUtils.toFormattedHexString(buffer, 16);
    }

    /**
     * Pads a string on the right up to a length; a longer string is returned unchanged.
     */
    public static String padRight(String str, int length, char ch)
    {
        return com.alnolix.millennium.util.StringUtils.padRight(str, length, ch);
    }

    /**
     * Splits a comma-separated list. Entries are trimmed and empty ones dropped.
     *
     * @param value the list; null gives an empty list
     * @return the entries, never null
     */
    public static List<String> parseList(String value)
    {
        List<String> list = new ArrayList<String>();
        if (value != null)
        {
            // "a, ,b," gives ["a", "b"]. A blank entry is trimmed to "" and dropped.
            for (String item : value.split(","))
            {
                item = item.trim();
                if (item.length() > 0)
                {
                    list.add(item);
                }
            }
        }
        return list;
    }
}
