/*
 * A CLEAR_SCREEN command addressed to one processor, limited to revision P and carrying no data;
 * executeCommand rejects it under any other revision.
 */
package com.alnolix.protocol.millennium.apw;

import com.alnolix.naming.u32.RevisionData;

public class CmdClearScreen extends ProcessorFrameImpl implements CommandFrame {

    public static final int MAX_FRAME_SIZE = 2048;
    /**
     * Checked through isRevisionSupported in executeCommand before the command is sent.
     */
    public static final RevisionData[] DEFAULT_SUPPORTED_REVISIONS = {REVISION_P};

    protected CmdClearScreen(RevisionData revision)    // for local use
    {
        super(DEFAULT_SUPPORTED_REVISIONS, revision);
    }

    public CmdClearScreen(int number, int processorId) {
        super(number, FRAMETYPE_CLEARSCREEN, processorId, null);
        setSupportedRevisions(DEFAULT_SUPPORTED_REVISIONS);
    }

    /**
     * Addresses processor 0.
     */
    public CmdClearScreen(int number) {
        this(number, 0);
    }

    public int getMaxFrameSize() {
        return MAX_FRAME_SIZE;
    }

    /**
     * Null or empty data passes; any payload is rejected.
     */
    protected void validateData(byte[] data) throws IllegalArgumentException {
        if ((data != null) && (data.length > 0))
            throw new IllegalArgumentException("Command frame <CLEAR SCREEN> must not contain any data");
    }

    public String toString() {
        return "CLEAR_SCREEN=" + super.toString();
    }

}
