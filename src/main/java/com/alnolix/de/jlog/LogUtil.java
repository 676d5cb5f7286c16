package com.alnolix.de.jlog;

/**
 * Hex formatting for log messages. Callers add the "0x" prefix.
 */
public final class LogUtil
{
    private LogUtil()
    {
    }

    /**
     * @return 8 upper-case hex digits, for example 0x20030000 gives "20030000"
     */
    public static String getIntToHexStr(int value)
    {
        // A negative value prints as two's complement: -1 gives "FFFFFFFF".
        return String.format("%08X", value);
    }

    /**
     * @return 2 upper-case hex digits of the byte
     */
    public static String getByteToHexStr(byte value)
    {
        // Masking keeps negative bytes to two digits: (byte) -1 gives "FF", not a sign-extended
        // value.
        return String.format("%02X", value & 0xFF);
    }

    /**
     * @return 2 upper-case hex digits of the low byte of <code>value</code>
     */
    public static String getByteToHexStr(int value)
    {
        return String.format("%02X", value & 0xFF);
    }
}
