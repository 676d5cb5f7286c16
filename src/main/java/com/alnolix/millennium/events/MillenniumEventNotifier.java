/*
 * Keeps one shared list of listeners and fans each session event out to all of them by calling the
 * matching callback on every registered listener, in the order they were added. Each notifyBefore
 * method asks every listener and returns true only when none of them returned false, so a caller
 * can treat its result as a combined yes or no. Each notifyAfter method just informs the listeners
 * and returns nothing. Every notify method works on a snapshot of the list, so registration calls
 * may interleave with dispatch. A listener that throws stops the loop, the exception reaches the
 * caller, and listeners later in the list are not called for that event.
 */
package com.alnolix.millennium.events;

import com.alnolix.millennium.CfsFileEntry;
import com.alnolix.naming.u32.RevisionData;

import java.io.Serializable;
import java.util.Collection;
import java.util.Vector;

/**
 * Dispatches Millennium events to the registered listeners.
 *
 */
public class MillenniumEventNotifier implements Serializable {

    /**
     * Vector's methods are synchronized and each notification loops over a copy, so listeners may
     * be added or removed, from another thread or by a listener, while a notification runs.
     */
    protected Vector<MillenniumEventListener> eventListeners = new Vector<MillenniumEventListener>();

    /**
     * Nothing to set up here: the list is created with the object, so a fresh notifier has no
     * listeners, every notifyBefore method returns true and every notifyAfter method does nothing.
     */
    public MillenniumEventNotifier() {};

    public void addEventListener(MillenniumEventListener listener)
    {
        // Duplicates are rejected by equals, so a listener added twice through this method is
        // still called only once per event; with a list holding A, adding A again leaves the size
        // at 1.
        if (!eventListeners.contains(listener))
            eventListeners.add(listener);
    }

    public boolean removeEventListener(MillenniumEventListener listener)
    {
        // Removes the first element equal to the listener and returns true, or returns false when
        // none matches; a notification already running keeps its snapshot, so the removed listener
        // may still get that one call.
        return eventListeners.remove(listener);
    }

    public void removeAllEventListeners()
    {
        // Afterwards every notifyBefore method returns true without calling anyone, because its
        // loop has nothing to iterate over.
        eventListeners.removeAllElements();
    }


    public boolean notifyBeforeServerAuthenticated()
    {
        MillenniumEventListener listener;
        // The loop runs over a copy of the list taken before it. A listener added during
        // dispatch is not called this time, and one removed during dispatch still is.
        MillenniumEventListener[] listeners = eventListeners.toArray(new MillenniumEventListener[0]);
        int i, size = listeners.length;
        // Starts at true so an empty list means approval: with zero listeners the loop never runs
        // and true is returned.
        boolean retval = true;

        for (i = 0; i < size; i++) {
            listener = listeners[i];
            // There is no break on false, so every listener is still asked. For listeners
            // answering true, false, true, all three callbacks run and the result is false; the
            // same accumulate-then-return pattern repeats in each notifyBefore method below.
            if (!listener.onBeforeServerAuthenticated())
                retval = false;
        }

        return retval;
    }

    /**
     * Listener outcomes play no part here, because onAfterServerAuthenticated returns nothing and
     * there is no result to combine; every listener in the snapshot is called in order.
     */
    public void notifyAfterServerAuthenticated()
    {
        MillenniumEventListener listener;
        MillenniumEventListener[] listeners = eventListeners.toArray(new MillenniumEventListener[0]);
        int i, size = listeners.length;

        for (i = 0; i < size; i++) {
            listener = listeners[i];
            listener.onAfterServerAuthenticated();
        }
    }

    public boolean notifyBeforeSecureSessionSet()
    {
        MillenniumEventListener listener;
        MillenniumEventListener[] listeners = eventListeners.toArray(new MillenniumEventListener[0]);
        int i, size = listeners.length;
        boolean retval = true;

        for (i = 0; i < size; i++) {
            listener = listeners[i];
            if (!listener.onBeforeSecureSessionSet())
                retval = false;
        }

        return retval;
    }

    public void notifyAfterSecureSessionSet()
    {
        MillenniumEventListener listener;
        MillenniumEventListener[] listeners = eventListeners.toArray(new MillenniumEventListener[0]);
        int i, size = listeners.length;

        for (i = 0; i < size; i++) {
            listener = listeners[i];
            listener.onAfterSecureSessionSet();
        }
    }

    public boolean notifyBeforeProgramCreated(String programName)
    {
        MillenniumEventListener listener;
        MillenniumEventListener[] listeners = eventListeners.toArray(new MillenniumEventListener[0]);
        int i, size = listeners.length;
        boolean retval = true;

        for (i = 0; i < size; i++) {
            listener = listeners[i];
            if (!listener.onBeforeProgramCreated(programName))
                retval = false;
        }

        return retval;
    }

    /**
     * Unlike notifyBeforeProgramCreated, nothing the listeners do here can change the outcome; the
     * loop's only effect is the callbacks themselves.
     */
    public void notifyAfterProgramCreated(String programName)
    {
        MillenniumEventListener listener;
        MillenniumEventListener[] listeners = eventListeners.toArray(new MillenniumEventListener[0]);
        int i, size = listeners.length;

        for (i = 0; i < size; i++) {
            listener = listeners[i];
            listener.onAfterProgramCreated(programName);
        }
    }

    public boolean notifyBeforeProgramUpdated(String programName)
    {
        MillenniumEventListener listener;
        MillenniumEventListener[] listeners = eventListeners.toArray(new MillenniumEventListener[0]);
        int i, size = listeners.length;
        boolean retval = true;

        for (i = 0; i < size; i++) {
            listener = listeners[i];
            if (!listener.onBeforeProgramUpdated(programName))
                retval = false;
        }

        return retval;
    }

    public void notifyAfterProgramUpdated(String programName)
    {
        MillenniumEventListener listener;
        MillenniumEventListener[] listeners = eventListeners.toArray(new MillenniumEventListener[0]);
        int i, size = listeners.length;

        for (i = 0; i < size; i++) {
            listener = listeners[i];
            listener.onAfterProgramUpdated(programName);
        }
    }

    public boolean notifyBeforeProgramListRetrieved()
    {
        MillenniumEventListener listener;
        MillenniumEventListener[] listeners = eventListeners.toArray(new MillenniumEventListener[0]);
        int i, size = listeners.length;
        boolean retval = true;

        for (i = 0; i < size; i++) {
            listener = listeners[i];
            if (!listener.onBeforeProgramListRetrieved())
                retval = false;
        }

        return retval;
    }

    /**
     * The same appNames array reference goes to every listener in turn, so a listener that changes
     * an element changes what later listeners in the list receive.
     */
    public void notifyAfterProgramListRetrieved(String[] appNames)
    {
        MillenniumEventListener listener;
        MillenniumEventListener[] listeners = eventListeners.toArray(new MillenniumEventListener[0]);
        int i, size = listeners.length;

        for (i = 0; i < size; i++) {
            listener = listeners[i];
            listener.onAfterProgramListRetrieved(appNames);
        }
    }

    public boolean notifyBeforeProgramDeleted(String programName)
    {
        MillenniumEventListener listener;
        MillenniumEventListener[] listeners = eventListeners.toArray(new MillenniumEventListener[0]);
        int i, size = listeners.length;
        boolean retval = true;

        for (i = 0; i < size; i++) {
            listener = listeners[i];
            if (!listener.onBeforeProgramDeleted(programName))
                retval = false;
        }

        return retval;
    }

    public void notifyAfterProgramDeleted(String programName)
    {
        MillenniumEventListener listener;
        MillenniumEventListener[] listeners = eventListeners.toArray(new MillenniumEventListener[0]);
        int i, size = listeners.length;

        for (i = 0; i < size; i++) {
            listener = listeners[i];
            listener.onAfterProgramDeleted(programName);
        }
    }

    /**
     * A false from any listener makes this return false, but every listener has already been
     * called by then; the notifier itself takes no action on the result.
     */
    public boolean notifyBeforeDisconnected()
    {
        MillenniumEventListener listener;
        MillenniumEventListener[] listeners = eventListeners.toArray(new MillenniumEventListener[0]);
        int i, size = listeners.length;
        boolean retval = true;

        for (i = 0; i < size; i++) {
            listener = listeners[i];
            if (!listener.onBeforeDisconnected())
                retval = false;
        }

        return retval;
    }

    public void notifyAfterDisconnected()
    {
        MillenniumEventListener listener;
        MillenniumEventListener[] listeners = eventListeners.toArray(new MillenniumEventListener[0]);
        int i, size = listeners.length;

        for (i = 0; i < size; i++) {
            listener = listeners[i];
            listener.onAfterDisconnected();
        }
    }

    /**
     * Both osRev and appNames are passed through untouched to every listener; the return value
     * follows the same all-must-agree rule, so one false among any number of trues yields false.
     */
    public boolean notifyBeforeInstallPackage(RevisionData osRev, String[] appNames)
    {
        MillenniumEventListener listener;
        MillenniumEventListener[] listeners = eventListeners.toArray(new MillenniumEventListener[0]);
        int i, size = listeners.length;
        boolean retval = true;

        for (i = 0; i < size; i++) {
            listener = listeners[i];
            if (!listener.onBeforeInstallPackage(osRev, appNames))
                retval = false;
        }

        return retval;
    }

    public void notifyAfterInstallPackage(RevisionData osRev, String[] appNames)
    {
        MillenniumEventListener listener;
        MillenniumEventListener[] listeners = eventListeners.toArray(new MillenniumEventListener[0]);
        int i, size = listeners.length;

        for (i = 0; i < size; i++) {
            listener = listeners[i];
            listener.onAfterInstallPackage(osRev, appNames);
        }
    }

    /**
     * files is the caller's collection itself, not a copy, so each listener sees it as the caller
     * left it, plus any change an earlier listener made.
     */
    public boolean notifyBeforeInstallApplication(Collection<CfsFileEntry> files)
    {
        MillenniumEventListener listener;
        MillenniumEventListener[] listeners = eventListeners.toArray(new MillenniumEventListener[0]);
        int i, size = listeners.length;
        boolean retval = true;

        for (i = 0; i < size; i++) {
            listener = listeners[i];
            if (!listener.onBeforeInstallApplication(files))
                retval = false;
        }

        return retval;
    }

    public void notifyAfterInstallApplication(Collection<CfsFileEntry> files)
    {
        MillenniumEventListener listener;
        MillenniumEventListener[] listeners = eventListeners.toArray(new MillenniumEventListener[0]);
        int i, size = listeners.length;

        for (i = 0; i < size; i++) {
            listener = listeners[i];
            listener.onAfterInstallApplication(files);
        }
    }

    /**
     * Like the other notifyBefore methods, this returns true for an empty listener list, so a
     * false result can only come from a registered listener.
     */
    public boolean notifyBeforeDeletePackage(String[] appNames)
    {
        MillenniumEventListener listener;
        MillenniumEventListener[] listeners = eventListeners.toArray(new MillenniumEventListener[0]);
        int i, size = listeners.length;
        boolean retval = true;

        for (i = 0; i < size; i++) {
            listener = listeners[i];
            if (!listener.onBeforeDeletePackage(appNames))
                retval = false;
        }

        return retval;
    }

    public void notifyAfterDeletePackage(String[] appNames)
    {
        MillenniumEventListener listener;
        MillenniumEventListener[] listeners = eventListeners.toArray(new MillenniumEventListener[0]);
        int i, size = listeners.length;

        for (i = 0; i < size; i++) {
            listener = listeners[i];
            listener.onAfterDeletePackage(appNames);
        }
    }
}
