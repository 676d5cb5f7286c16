/*
 * Two-byte TLV under TAG_DF71 that forces big-endian byte order and converts its value into a
 * ProgramFlagsAndControlsData.
 */
package com.alnolix.millennium.tlv;

import com.alnolix.millennium.ProgramFlagsAndControlsData;

public class TlvProgramFlagsAndControls extends TlvShort {
    public TlvProgramFlagsAndControls(final int value) {
        super(Tlv.TAG_DF71, value);
        this.byteOrder = BYTEORDER_BIG_ENDIAN;
    }

    public TlvProgramFlagsAndControls() {
        super(Tlv.TAG_DF71);
        this.byteOrder = BYTEORDER_BIG_ENDIAN;
    }

    public ProgramFlagsAndControlsData getProgramFlagsAndControls() {
        // The cast keeps only the low 16 bits of the value.
        return new ProgramFlagsAndControlsData((short) getValue());
    }
}
