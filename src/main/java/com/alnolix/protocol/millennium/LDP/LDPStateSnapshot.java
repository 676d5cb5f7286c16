/*
 * Holds three LDP timing values: the delay between orders, the order acknowledgement timeout and
 * the reply timeout. They are set once in the constructor and only read back through getters.
 */
package com.alnolix.protocol.millennium.LDP;

import com.alnolix.millennium.StateSnapshot;

public class LDPStateSnapshot implements StateSnapshot {

	private int betweenOrderDelay;
    private int orderAckTimeout;
    private int replyTimeout;

    public LDPStateSnapshot(int betweenOrderDelay, int orderAckTimeout, int replyTimeout) {
        this.betweenOrderDelay = betweenOrderDelay;
        this.orderAckTimeout = orderAckTimeout;
        this.replyTimeout = replyTimeout;
    }

    public int getBetweenOrderDelay() {
        return this.betweenOrderDelay;
    }
    
    public int getOrderAckTimeout() {
        return this.orderAckTimeout;
    }
    
    public int getReplyTimeout() {
        return this.replyTimeout;
    }

}
