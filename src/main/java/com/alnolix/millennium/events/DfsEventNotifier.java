/*
 * Forwards file-system events for the directory-based side, adding directory create, rename and
 * delete events on top of the shared ones. Shared events go through the base notifier with isCfs
 * set to false and the caller's own application name and directory path. The directory events run
 * their own loops over the inherited listener Vector, casting each entry to DfsEventListener. Each
 * before-notification polls every listener and reports true only if none refused; each
 * after-notification only informs them.
 */
package com.alnolix.millennium.events;

import com.alnolix.millennium.VolumeStatus;

import java.io.Serializable;

/**
 * The <code>DfsEventNotifier</code> class implements support for adding and
 * removing listeners and notifying all registered listeners for a given event.
 * 
 * @see DfsEventListener
 */
public class DfsEventNotifier extends FsEventNotifier implements Serializable {

	// Event handling methods

	/**
	 * Registers an event listener.
	 * 
	 * @param listener - The listener to register.
	 * 
	 * @see DfsEventListener
	 */
	public void addEventListener(DfsEventListener listener) {
		// A listener equal to one already registered is ignored, so it still gets one callback per
		// event.
		super.addEventListener(listener);
	}

	/**
	 * Unregisters an event listener.
	 * 
	 * @param listener - The listener to unregister.
	 * 
	 * @return <code>true</code> if listener was found else <code>false</code>
	 * 
	 * @see DfsEventListener
	 */
	public boolean removeEventListener(DfsEventListener listener) {
		// Returns false when the listener was never registered; because adds skip duplicates, at
		// most one entry is removed.
		return super.removeEventListener(listener);
	}

	/**
	 * Unregisters all event listeners.
	 */
	@Override
	public void removeAllEventListeners() {
		// Clears the shared Vector, so the next notification reaches no listeners and every
		// before-check returns true.
		super.removeAllEventListeners();
	}

	public boolean notifyBeforeDirectoryCreated(String applicationName, String directoryPath) {
		// Starts as true, so an empty notifier never blocks directory creation.
		boolean retval = true;
		// Loops over an array copy, so registration changes made inside a callback do not affect
		// this pass.
		FsEventListener[] listeners = eventListeners.toArray(new FsEventListener[0]);
		int size = listeners.length;
		for (int i = 0; i < size; i++) {
			// The cast holds because listeners enter this class only through
			// addEventListener(DfsEventListener); any other FsEventListener in the list would
			// throw ClassCastException.
			DfsEventListener listener = (DfsEventListener) listeners[i];
			// Every listener is asked even after one has refused: answers true, false, true give
			// three calls and a false result.
			if (!listener.onBeforeDirectoryCreated(applicationName, directoryPath)) {
				retval = false;
			}
		}
		return retval;
	}

	public void notifyAfterDirectoryCreated(String applicationName, String directoryPath) {
		FsEventListener[] listeners = eventListeners.toArray(new FsEventListener[0]);
		int size = listeners.length;
		for (int i = 0; i < size; i++) {
			DfsEventListener listener = (DfsEventListener) listeners[i];
			// An exception from a listener propagates out, and later listeners in the snapshot are
			// not called.
			listener.onAfterDirectoryCreated(applicationName, directoryPath);
		}
	}

	public boolean notifyBeforeDirectoryRenamed(String applicationName, String directoryPath, String newDirectoryName) {
		boolean retval = true;
		FsEventListener[] listeners = eventListeners.toArray(new FsEventListener[0]);
		int size = listeners.length;
		for (int i = 0; i < size; i++) {
			DfsEventListener listener = (DfsEventListener) listeners[i];
			if (!listener.onBeforeDirectoryRenamed(applicationName, directoryPath, newDirectoryName)) {
				retval = false;
			}
		}
		return retval;
	}

	public void notifyAfterDirectoryRenamed(String applicationName, String directoryPath, String newDirectoryName) {
		FsEventListener[] listeners = eventListeners.toArray(new FsEventListener[0]);
		int size = listeners.length;
		for (int i = 0; i < size; i++) {
			DfsEventListener listener = (DfsEventListener) listeners[i];
			listener.onAfterDirectoryRenamed(applicationName, directoryPath, newDirectoryName);
		}
	}

	public boolean notifyBeforeDirectoryDeleted(String applicationName, String directoryPath) {
		boolean retval = true;
		FsEventListener[] listeners = eventListeners.toArray(new FsEventListener[0]);
		int size = listeners.length;
		for (int i = 0; i < size; i++) {
			DfsEventListener listener = (DfsEventListener) listeners[i];
			// As with the other before-events, one refusal anywhere makes the method return false,
			// but every listener still sees the request.
			if (!listener.onBeforeDirectoryDeleted(applicationName, directoryPath)) {
				retval = false;
			}
		}
		return retval;
	}

	public void notifyAfterDirectoryDeleted(String applicationName, String directoryPath) {
		FsEventListener[] listeners = eventListeners.toArray(new FsEventListener[0]);
		int size = listeners.length;
		for (int i = 0; i < size; i++) {
			DfsEventListener listener = (DfsEventListener) listeners[i];
			listener.onAfterDirectoryDeleted(applicationName, directoryPath);
		}
	}

	public boolean notifyBeforeStatusRead() {
		// isCfs is false for every generic event sent from this class, which is how a listener
		// tells these calls from CFS ones.
		return super.notifyBeforeStatusRead(false);
	}

	public void notifyAfterStatusRead(VolumeStatus[] status) {
		// Unlike the CFS side, the caller's status array is passed on unchanged, so listeners see
		// the same array object with however many volumes it holds.
		super.notifyAfterStatusRead(false, status);
	}

	public boolean notifyBeforeDirectoryRead(String applicationName, String directoryPath) {
		// Directory reads here carry the real application name and path, where the CFS notifier
		// sends null for both.
		return super.notifyBeforeDirectoryRead(false, applicationName, directoryPath);
	}

	public void notifyAfterDirectoryRead(String applicationName, String directoryPath, String[] filenames) {
		super.notifyAfterDirectoryRead(false, applicationName, directoryPath, filenames);
	}

	public boolean notifyBeforeFileCreated(String applicationName, String directoryPath, String filename, int fileSize) {
		// The caller's directoryPath fills the slot that the CFS notifier leaves null.
		return super.notifyBeforeFileCreated(false, applicationName, directoryPath, filename, fileSize);
	}

	public void notifyAfterFileCreated(String applicationName, String directoryPath, String filename, int fileSize) {
		super.notifyAfterFileCreated(false, applicationName, directoryPath, filename, fileSize);
	}

	public boolean notifyBeforeFileRead(String applicationName, String directoryPath, String filename) {
		return super.notifyBeforeFileRead(false, applicationName, directoryPath, filename);
	}

	public void notifyAfterFileRead(String applicationName, String directoryPath, String filename) {
		super.notifyAfterFileRead(false, applicationName, directoryPath, filename);
	}

	public boolean notifyBeforeFileRenamed(String applicationName, String directoryPath, String filename,
			String newFilename) {
		return super.notifyBeforeFileRenamed(false, applicationName, directoryPath, filename, newFilename);
	}

	public void notifyAfterFileRenamed(String applicationName, String directoryPath, String filename,
			String newFilename) {
		super.notifyAfterFileRenamed(false, applicationName, directoryPath, filename, newFilename);
	}

	public boolean notifyBeforeFileReplaced(String applicationName, String directoryPath, String filename,
			String newFilename, int fileSize) {
		// filename and newFilename keep their order and fileSize is passed as given, with no range
		// check at this level.
		return super.notifyBeforeFileReplaced(false, applicationName, directoryPath, filename, newFilename, fileSize);
	}

	public void notifyAfterFileReplaced(String applicationName, String directoryPath, String filename,
			String newFilename, int fileSize) {
		super.notifyAfterFileReplaced(false, applicationName, directoryPath, filename, newFilename, fileSize);
	}

	public boolean notifyBeforeFileDeleted(String applicationName, String directoryPath, String filename) {
		return super.notifyBeforeFileDeleted(false, applicationName, directoryPath, filename);
	}

	public void notifyAfterFileDeleted(String applicationName, String directoryPath, String filename) {
		// Like the other after-events, this only informs the listeners and cannot undo the
		// deletion.
		super.notifyAfterFileDeleted(false, applicationName, directoryPath, filename);
	}

}
