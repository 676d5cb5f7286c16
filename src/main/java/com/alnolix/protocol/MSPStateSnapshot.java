/*
 * Holds the values needed to restore a session run in MSP protocol: the command type, the
 * processor id, the last frame received, the nested APW snapshot and whether command blocks were
 * in use. The values are fixed at construction, and each getter returns the value given to the
 * constructor.
 */
package com.alnolix.protocol;

import com.alnolix.millennium.StateSnapshot;
import com.alnolix.protocol.millennium.apw.APWStateSnapshot;
import com.alnolix.protocol.millennium.apw.FrameImpl;

/**
 * <code>MSPStateSnapshot</code> implements <code>StateSnapshot</code>
 * so as to handle states saved on a Terminal Millennium running in MSP protocol.
 */
public class MSPStateSnapshot
    implements StateSnapshot {

    /**
     * Stores each argument as given, so the frame and APW snapshot are the caller's own objects,
     * and null references are accepted.
     */
    public MSPStateSnapshot(int commandType,
                            int processorId,
                            FrameImpl lastReceivedFrame,
                            APWStateSnapshot apwSnapshot,
                            boolean useCommandBlock) {
        this.commandType = commandType;
        this.processorId = processorId;
        this.lastReceivedFrame = lastReceivedFrame;
        this.apwSnapshot = apwSnapshot;
        this.useCommandBlock = useCommandBlock;
    }


    public int getCommandType() {
        return commandType;
    }


    public int getProcessorId() {
        return processorId;
    }


    public FrameImpl getLastReceivedFrame() {
        return lastReceivedFrame;
    }


    public APWStateSnapshot getApwSnapshot() {
        return apwSnapshot;
    }

    public boolean getUseCommandBlock() {
        return useCommandBlock;
    }

    private int commandType;
    private int processorId;
    private FrameImpl lastReceivedFrame;
    private APWStateSnapshot apwSnapshot;
    private boolean useCommandBlock;
}
