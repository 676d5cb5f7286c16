package com.alnolix.util;

/**
 * Byte helpers.
 */
public final class ByteUtils
{
    private ByteUtils()
    {
    }

    /**
     * @return the byte as an unsigned value, 0 to 255
     */
    public static int toUnsignedInt(byte b)
    {
        // This delegates to the millennium helper, so both packages give the same result.
        return com.alnolix.millennium.util.ByteUtils.toUnsignedInt(b);
    }
}
