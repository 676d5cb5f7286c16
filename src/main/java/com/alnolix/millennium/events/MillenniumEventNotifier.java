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
     * Vector's methods are synchronized, so listeners may be added or removed from another thread
     * while a notification runs.
     */
    protected Vector<MillenniumEventListener> eventListeners = new Vector<MillenniumEventListener>();

    public MillenniumEventNotifier() {};

    /**
     * A listener already registered, judged by equals, is not added again, so each listener hears
     * each event only once.
     */
    public void addEventListener(MillenniumEventListener listener)
    {
        if (!eventListeners.contains(listener))
            eventListeners.add(listener);
    }

    /**
     * Returns true only if the listener was registered; only the first matching entry is removed.
     */
    public boolean removeEventListener(MillenniumEventListener listener)
    {
        return eventListeners.remove(listener);
    }

    public void removeAllEventListeners()
    {
        eventListeners.removeAllElements();
    }


    /**
     * Every listener is asked, even after one has refused, so all of them see the event; the
     * result is true only if none returned false, and true when there are no listeners.
     */
    public boolean notifyBeforeServerAuthenticated()
    {
        MillenniumEventListener listener;
        // The size is read once, before the loop. A listener added during dispatch is not called
        // this time, and one removed during dispatch shifts the indexes and can cause an
        // ArrayIndexOutOfBoundsException.
        int i, size = eventListeners.size();
        boolean retval = true;

        for (i = 0; i < size; i++) {
            listener = eventListeners.get(i);
            // A listener that throws stops the loop, so the listeners after it are not called.
            if (!listener.onBeforeServerAuthenticated())
                retval = false;
        }

        return retval;
    }

    /**
     * "After" hooks return nothing, so no listener can veto them; they are called in registration
     * order.
     */
    public void notifyAfterServerAuthenticated()
    {
        MillenniumEventListener listener;
        int i, size = eventListeners.size();

        for (i = 0; i < size; i++) {
            listener = eventListeners.get(i);
            listener.onAfterServerAuthenticated();
        }
    }

    public boolean notifyBeforeSecureSessionSet()
    {
        MillenniumEventListener listener;
        int i, size = eventListeners.size();
        boolean retval = true;

        for (i = 0; i < size; i++) {
            listener = eventListeners.get(i);
            if (!listener.onBeforeSecureSessionSet())
                retval = false;
        }

        return retval;
    }

    public void notifyAfterSecureSessionSet()
    {
        MillenniumEventListener listener;
        int i, size = eventListeners.size();

        for (i = 0; i < size; i++) {
            listener = eventListeners.get(i);
            listener.onAfterSecureSessionSet();
        }
    }

    /**
     * The name is passed to each listener exactly as received, including null.
     */
    public boolean notifyBeforeProgramCreated(String programName)
    {
        MillenniumEventListener listener;
        int i, size = eventListeners.size();
        boolean retval = true;

        for (i = 0; i < size; i++) {
            listener = eventListeners.get(i);
            if (!listener.onBeforeProgramCreated(programName))
                retval = false;
        }

        return retval;
    }

    public void notifyAfterProgramCreated(String programName)
    {
        MillenniumEventListener listener;
        int i, size = eventListeners.size();

        for (i = 0; i < size; i++) {
            listener = eventListeners.get(i);
            listener.onAfterProgramCreated(programName);
        }
    }

    public boolean notifyBeforeProgramUpdated(String programName)
    {
        MillenniumEventListener listener;
        int i, size = eventListeners.size();
        boolean retval = true;

        for (i = 0; i < size; i++) {
            listener = eventListeners.get(i);
            if (!listener.onBeforeProgramUpdated(programName))
                retval = false;
        }

        return retval;
    }

    public void notifyAfterProgramUpdated(String programName)
    {
        MillenniumEventListener listener;
        int i, size = eventListeners.size();

        for (i = 0; i < size; i++) {
            listener = eventListeners.get(i);
            listener.onAfterProgramUpdated(programName);
        }
    }

    public boolean notifyBeforeProgramListRetrieved()
    {
        MillenniumEventListener listener;
        int i, size = eventListeners.size();
        boolean retval = true;

        for (i = 0; i < size; i++) {
            listener = eventListeners.get(i);
            if (!listener.onBeforeProgramListRetrieved())
                retval = false;
        }

        return retval;
    }

    /**
     * Every listener receives the same array instance, so a change one listener makes to it is
     * seen by the listeners after it.
     */
    public void notifyAfterProgramListRetrieved(String[] appNames)
    {
        MillenniumEventListener listener;
        int i, size = eventListeners.size();

        for (i = 0; i < size; i++) {
            listener = eventListeners.get(i);
            listener.onAfterProgramListRetrieved(appNames);
        }
    }

    public boolean notifyBeforeProgramDeleted(String programName)
    {
        MillenniumEventListener listener;
        int i, size = eventListeners.size();
        boolean retval = true;

        for (i = 0; i < size; i++) {
            listener = eventListeners.get(i);
            if (!listener.onBeforeProgramDeleted(programName))
                retval = false;
        }

        return retval;
    }

    public void notifyAfterProgramDeleted(String programName)
    {
        MillenniumEventListener listener;
        int i, size = eventListeners.size();

        for (i = 0; i < size; i++) {
            listener = eventListeners.get(i);
            listener.onAfterProgramDeleted(programName);
        }
    }

    public boolean notifyBeforeDisconnected()
    {
        MillenniumEventListener listener;
        int i, size = eventListeners.size();
        boolean retval = true;

        for (i = 0; i < size; i++) {
            listener = eventListeners.get(i);
            if (!listener.onBeforeDisconnected())
                retval = false;
        }

        return retval;
    }

    public void notifyAfterDisconnected()
    {
        MillenniumEventListener listener;
        int i, size = eventListeners.size();

        for (i = 0; i < size; i++) {
            listener = eventListeners.get(i);
            listener.onAfterDisconnected();
        }
    }

    /**
     * Like the other "before" notifications, this returns false if any listener refused, and every
     * listener is still called.
     */
    public boolean notifyBeforeInstallPackage(RevisionData osRev, String[] appNames)
    {
        MillenniumEventListener listener;
        int i, size = eventListeners.size();
        boolean retval = true;

        for (i = 0; i < size; i++) {
            listener = eventListeners.get(i);
            if (!listener.onBeforeInstallPackage(osRev, appNames))
                retval = false;
        }

        return retval;
    }

    public void notifyAfterInstallPackage(RevisionData osRev, String[] appNames)
    {
        MillenniumEventListener listener;
        int i, size = eventListeners.size();

        for (i = 0; i < size; i++) {
            listener = eventListeners.get(i);
            listener.onAfterInstallPackage(osRev, appNames);
        }
    }

    /**
     * Every listener receives the same collection instance, so a listener that changes it affects
     * the listeners after it.
     */
    public boolean notifyBeforeInstallApplication(Collection<CfsFileEntry> files)
    {
        MillenniumEventListener listener;
        int i, size = eventListeners.size();
        boolean retval = true;

        for (i = 0; i < size; i++) {
            listener = eventListeners.get(i);
            if (!listener.onBeforeInstallApplication(files))
                retval = false;
        }

        return retval;
    }

    public void notifyAfterInstallApplication(Collection<CfsFileEntry> files)
    {
        MillenniumEventListener listener;
        int i, size = eventListeners.size();

        for (i = 0; i < size; i++) {
            listener = eventListeners.get(i);
            listener.onAfterInstallApplication(files);
        }
    }

    public boolean notifyBeforeDeletePackage(String[] appNames)
    {
        MillenniumEventListener listener;
        int i, size = eventListeners.size();
        boolean retval = true;

        for (i = 0; i < size; i++) {
            listener = eventListeners.get(i);
            if (!listener.onBeforeDeletePackage(appNames))
                retval = false;
        }

        return retval;
    }

    public void notifyAfterDeletePackage(String[] appNames)
    {
        MillenniumEventListener listener;
        int i, size = eventListeners.size();

        for (i = 0; i < size; i++) {
            listener = eventListeners.get(i);
            listener.onAfterDeletePackage(appNames);
        }
    }
}
