/*
 * Declares one callback taking the repeat number; RetryEventNotifier returns false if any listener
 * answers false.
 */
package com.alnolix.millennium.events;

import java.io.Serializable;
import java.util.EventListener;

/**
 * Listener for repeated operations.
 *
 */
public interface RetryEventListener extends EventListener, Serializable {

    public boolean onOperationRepeated(int repeatNumber);
};
