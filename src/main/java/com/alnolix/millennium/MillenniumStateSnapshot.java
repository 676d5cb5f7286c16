/*
 * Wraps a communicator-level state snapshot so it can be passed around as a StateSnapshot; the
 * constructor keeps the reference as given and the getter returns it.
 */
package com.alnolix.millennium;

import com.alnolix.millennium.communicator.CommunicatorStateSnapshot;

/**
 * Millennium implementation of StateSnapshot
 * 
 */
public class MillenniumStateSnapshot implements StateSnapshot {

    private CommunicatorStateSnapshot communicatorSnapshot;
    
    public MillenniumStateSnapshot(CommunicatorStateSnapshot communicatorSnapshot) {
        this.communicatorSnapshot = communicatorSnapshot;
    }
    
    public CommunicatorStateSnapshot getCommunicatorSnapshot() {
        return this.communicatorSnapshot;
    }

}
