/*
 * A CHECK_CONFIG command frame that carries caller-supplied data and reports a 2048-byte maximum
 * frame size.
 */
package com.alnolix.protocol.millennium.apw;

import com.alnolix.naming.u32.RevisionData;

public class CmdCheckConfig extends FrameImpl implements CommandFrame {
    public static final int MAX_FRAME_SIZE = 2048;

    protected CmdCheckConfig(RevisionData revision) {
        super(revision);
    }

    public CmdCheckConfig(int number, byte[] data) {
        super(number, FRAMETYPE_CHECKCONF, data);
    }

    public int getMaxFrameSize() {
        return MAX_FRAME_SIZE;
    }

    /**
     * Adds to the base type check so that only FRAMETYPE_CHECKCONF is accepted.
     */
    protected void validateType(int type) {
        super.validateType(type);
        if (type != FRAMETYPE_CHECKCONF)
            throw new IllegalArgumentException("Invalid type of command frame: " + type);
    }

    public String toString() {
        return "CHECK_CONFIG=" + super.toString();
    }
}
