/*
 * TlvInteger whose two constructors both set big-endian byte order after the superclass
 * constructor has run.
 */
package com.alnolix.millennium.tlv;

public class TlvProgramLength extends TlvInteger {
    public TlvProgramLength(final byte[] tag, final int value) {
        super(tag, value);
        this.byteOrder = BYTEORDER_BIG_ENDIAN;

    }

    public TlvProgramLength(final byte[] tag) {
        super(tag);
        this.byteOrder = BYTEORDER_BIG_ENDIAN;
    }
}
