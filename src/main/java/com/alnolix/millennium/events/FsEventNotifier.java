/*
 * Keeps the registered file-system listeners in one Vector and broadcasts each before and after
 * event to them in registration order. Subclasses for the two storage kinds expose the public API,
 * fix the isCfs flag and reuse this list for their own extra events. Registration and notify
 * methods are protected and reached through those subclasses. Each before-notification calls every
 * listener and returns the logical AND of their answers. Each after-notification calls every
 * listener and returns nothing. Both kinds iterate over an array snapshot of the list, not the
 * Vector itself.
 */
package com.alnolix.millennium.events;

import com.alnolix.millennium.VolumeStatus;

import java.io.Serializable;
import java.util.Vector;

/**
 * The <code>FsEventNotifier</code> class implements support for adding and
 * removing listeners and notifying all registered listeners for a given event.
 * 
 * @see FsEventListener
 */
public class FsEventNotifier implements Serializable {

	/**
	 * Read directly by subclasses for their own notify loops; insertion order is the order in
	 * which listeners are called. Vector's own locking makes each add, remove and toArray call
	 * atomic.
	 */
	protected Vector<FsEventListener> eventListeners = new Vector<FsEventListener>();

	// Event handling methods

	protected void addEventListener(FsEventListener listener) {
		// contains compares with equals, so a listener equal to an existing one is dropped rather
		// than called twice per event.
		if (!eventListeners.contains(listener)) {
			eventListeners.add(listener);
		}
	}

	protected boolean removeEventListener(FsEventListener listener) {
		// Vector.remove(Object) deletes the first equal element and reports whether one was found.
		return eventListeners.remove(listener);
	}

	protected void removeAllEventListeners() {
		// Takes effect from the next notification; a loop already running keeps using its own
		// snapshot.
		eventListeners.removeAllElements();
	}

	protected boolean notifyBeforeStatusRead(boolean isCfs) {
		// true is returned when no listener is registered, so an empty notifier never blocks an
		// operation.
		boolean retval = true;
		// The loop runs over a copy of the list, so a listener removing itself from inside a
		// callback does not shrink it under the loop.
		FsEventListener[] listeners = eventListeners.toArray(new FsEventListener[0]);
		int size = listeners.length;
		for (int i = 0; i < size; i++) {
			FsEventListener listener = listeners[i];
			// Every listener is asked even after one has refused: answers true, false, true give
			// three calls and a false result.
			if (!listener.onBeforeStatusRead(isCfs)) {
				retval = false;
			}
		}
		return retval;
	}

	protected void notifyAfterStatusRead(boolean isCfs, VolumeStatus[] status) {
		FsEventListener[] listeners = eventListeners.toArray(new FsEventListener[0]);
		int size = listeners.length;
		for (int i = 0; i < size; i++) {
			FsEventListener listener = listeners[i];
			// An unchecked exception from a listener leaves this method at once, and the later
			// listeners in the snapshot are not called; the same holds for every notify method
			// here.
			listener.onAfterStatusRead(isCfs, status);
		}
	}

	protected boolean notifyBeforeDirectoryRead(boolean isCfs, String applicationName, String directoryPath) {
		boolean retval = true;
		FsEventListener[] listeners = eventListeners.toArray(new FsEventListener[0]);
		int size = listeners.length;
		for (int i = 0; i < size; i++) {
			FsEventListener listener = listeners[i];
			// applicationName and directoryPath are null when the CFS subclass calls, since it
			// passes null for both.
			if (!listener.onBeforeDirectoryRead(isCfs, applicationName, directoryPath)) {
				retval = false;
			}
		}
		return retval;
	}

	protected void notifyAfterDirectoryRead(boolean isCfs, String applicationName, String directoryPath,
			String[] filenames) {
		FsEventListener[] listeners = eventListeners.toArray(new FsEventListener[0]);
		int size = listeners.length;
		for (int i = 0; i < size; i++) {
			FsEventListener listener = listeners[i];
			// filenames is the caller's own array, so a listener that modifies it changes what
			// later listeners and the caller see.
			listener.onAfterDirectoryRead(isCfs, applicationName, directoryPath, filenames);
		}
	}

	protected boolean notifyBeforeFileCreated(boolean isCfs, String applicationName, String directoryPath,
			String filename, int fileSize) {
		boolean retval = true;
		FsEventListener[] listeners = eventListeners.toArray(new FsEventListener[0]);
		int size = listeners.length;
		for (int i = 0; i < size; i++) {
			FsEventListener listener = listeners[i];
			// fileSize is forwarded as given; nothing here checks its range.
			if (!listener.onBeforeFileCreated(isCfs, applicationName, directoryPath, filename, fileSize)) {
				retval = false;
			}
		}
		return retval;
	}

	protected void notifyAfterFileCreated(boolean isCfs, String applicationName, String directoryPath, String filename,
			int fileSize) {
		FsEventListener[] listeners = eventListeners.toArray(new FsEventListener[0]);
		int size = listeners.length;
		for (int i = 0; i < size; i++) {
			FsEventListener listener = listeners[i];
			listener.onAfterFileCreated(isCfs, applicationName, directoryPath, filename, fileSize);
		}
	}

	protected boolean notifyBeforeFileRead(boolean isCfs, String applicationName, String directoryPath, String filename) {
		boolean retval = true;
		FsEventListener[] listeners = eventListeners.toArray(new FsEventListener[0]);
		int size = listeners.length;
		for (int i = 0; i < size; i++) {
			FsEventListener listener = listeners[i];
			// Each listener's answer is collected before the result is returned, so a refusal
			// cannot stop later listeners from seeing the read request.
			if (!listener.onBeforeFileRead(isCfs, applicationName, directoryPath, filename)) {
				retval = false;
			}
		}
		return retval;
	}

	protected void notifyAfterFileRead(boolean isCfs, String applicationName, String directoryPath, String filename) {
		FsEventListener[] listeners = eventListeners.toArray(new FsEventListener[0]);
		int size = listeners.length;
		for (int i = 0; i < size; i++) {
			FsEventListener listener = listeners[i];
			listener.onAfterFileRead(isCfs, applicationName, directoryPath, filename);
		}
	}

	protected boolean notifyBeforeFileRenamed(boolean isCfs, String applicationName, String directoryPath,
			String filename, String newFilename) {
		boolean retval = true;
		FsEventListener[] listeners = eventListeners.toArray(new FsEventListener[0]);
		int size = listeners.length;
		for (int i = 0; i < size; i++) {
			FsEventListener listener = listeners[i];
			if (!listener.onBeforeFileRenamed(isCfs, applicationName, directoryPath, filename, newFilename)) {
				retval = false;
			}
		}
		return retval;
	}

	protected void notifyAfterFileRenamed(boolean isCfs, String applicationName, String directoryPath, String filename,
			String newFilename) {
		FsEventListener[] listeners = eventListeners.toArray(new FsEventListener[0]);
		int size = listeners.length;
		for (int i = 0; i < size; i++) {
			FsEventListener listener = listeners[i];
			listener.onAfterFileRenamed(isCfs, applicationName, directoryPath, filename, newFilename);
		}
	}

	protected boolean notifyBeforeFileReplaced(boolean isCfs, String applicationName, String directoryPath,
			String filename, String newFilename, int fileSize) {
		boolean retval = true;
		FsEventListener[] listeners = eventListeners.toArray(new FsEventListener[0]);
		int size = listeners.length;
		for (int i = 0; i < size; i++) {
			FsEventListener listener = listeners[i];
			// filename is the existing file and newFilename the replacement, passed to the
			// listener in that order together with fileSize.
			if (!listener.onBeforeFileReplaced(isCfs, applicationName, directoryPath, filename, newFilename, fileSize)) {
				retval = false;
			}
		}
		return retval;
	}

	protected void notifyAfterFileReplaced(boolean isCfs, String applicationName, String directoryPath,
			String filename, String newFilename, int fileSize) {
		FsEventListener[] listeners = eventListeners.toArray(new FsEventListener[0]);
		int size = listeners.length;
		for (int i = 0; i < size; i++) {
			FsEventListener listener = listeners[i];
			listener.onAfterFileReplaced(isCfs, applicationName, directoryPath, filename, newFilename, fileSize);
		}
	}

	protected boolean notifyBeforeFileDeleted(boolean isCfs, String applicationName, String directoryPath,
			String filename) {
		boolean retval = true;
		FsEventListener[] listeners = eventListeners.toArray(new FsEventListener[0]);
		int size = listeners.length;
		for (int i = 0; i < size; i++) {
			FsEventListener listener = listeners[i];
			// A single false from any listener makes the deletion request return false, while
			// every listener is still consulted.
			if (!listener.onBeforeFileDeleted(isCfs, applicationName, directoryPath, filename)) {
				retval = false;
			}
		}
		return retval;
	}

	protected void notifyAfterFileDeleted(boolean isCfs, String applicationName, String directoryPath, String filename) {
		FsEventListener[] listeners = eventListeners.toArray(new FsEventListener[0]);
		int size = listeners.length;
		for (int i = 0; i < size; i++) {
			FsEventListener listener = listeners[i];
			// The after-event only informs; a listener has no way here to undo the deletion or
			// stop the others being told.
			listener.onAfterFileDeleted(isCfs, applicationName, directoryPath, filename);
		}
	}

}
