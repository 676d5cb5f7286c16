package com.alnolix.millennium.events;

import java.io.Serializable;
import java.util.Vector;

/**
 * Dispatches retry events to the registered listeners.
 *
 */
public class RetryEventNotifier implements Serializable {

    /**
     * Unlike MillenniumEventNotifier, this notifier does not check for duplicates.
     */
    private Vector<RetryEventListener> eventListeners = new Vector<RetryEventListener>();

    public RetryEventNotifier() {}

    public void addEventListener(RetryEventListener listener)
    {
       // Adding a listener twice registers it twice, so it is called twice for each event and must
       // be removed twice.
       eventListeners.add(listener);
    }

    public boolean removeRetryEventListener(RetryEventListener listener)
    {
        // Only the first occurrence is removed; a listener added twice stays registered once.
        return eventListeners.remove(listener);
    }

    public void removeAllRetryEventListeners()
    {
        eventListeners.removeAllElements();
    }

    /**
     * Notifies all listeners; returns false if any listener returned false.
     */
    public boolean notifyOperationRepeated(int repeatNumber)
    {
        RetryEventListener listener;
        // The loop runs over a copy of the list taken before it. A listener removed during
        // dispatch is still called, and one added during dispatch is not called this time.
        RetryEventListener[] listeners = eventListeners.toArray(new RetryEventListener[0]);
        int i, size = listeners.length;
        boolean retval = true;

        for (i = 0; i < size; i++) {
            listener = listeners[i];
            // Later listeners are still called after one returns false; with no listeners the
            // result is true.
            if (!listener.onOperationRepeated(repeatNumber))
                retval = false;
        }

        return retval;
    }

}
