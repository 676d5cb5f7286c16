/*
 * Adapts the shared file-system notifier to the CFS side. Each generic event is forwarded to the
 * base class with isCfs set to true and the directory path sent as null. The header-read and
 * defragmentation events instead loop over the same inherited listener Vector themselves, casting
 * each entry back to CfsEventListener. A notifyBeforeXxx result of true means no listener
 * objected, and notifyAfterXxx only informs.
 */
package com.alnolix.millennium.events;

import com.alnolix.millennium.ProgramFileHeaderData;
import com.alnolix.millennium.VolumeStatus;

import java.io.Serializable;

/**
 * The <code>CfsEventNotifier</code> class implements support for adding and
 * removing listeners and notifying all registered listeners for a given event.
 * 
 * @see CfsEventListener
 */
public class CfsEventNotifier extends FsEventNotifier implements Serializable {

	// Event handling methods

	/**
	 * Registers an event listener.
	 * 
	 * @param listener - The listener to register.
	 * 
	 * @see CfsEventListener
	 */
	public void addEventListener(CfsEventListener listener) {
		// The base class drops a listener equal to one already registered, so registering twice
		// still gives one callback per event.
		super.addEventListener(listener);
	}

	/**
	 * Unregisters an event listener.
	 * 
	 * @param listener - The listener to unregister.
	 * 
	 * @return <code>true</code> if listener was found else <code>false</code>
	 * 
	 * @see CfsEventListener
	 */
	public boolean removeEventListener(CfsEventListener listener) {
		// Returns false when the listener was never registered; because adds skip duplicates, at
		// most one entry is removed.
		return super.removeEventListener(listener);
	}

	/**
	 * Unregisters all event listeners.
	 */
	@Override
	public void removeAllEventListeners() {
		super.removeAllEventListeners();
	}

	public boolean notifyBeforeFileHeaderRead(String filename) {
		// Starts as true, so with no listeners registered the operation is allowed; any single
		// false answer fixes it at false.
		boolean retval = true;
		// Copies the list first, as the base class does, so listeners that register or unregister
		// inside the callback do not change this pass.
		FsEventListener[] listeners = eventListeners.toArray(new FsEventListener[0]);
		int size = listeners.length;
		for (int i = 0; i < size; i++) {
			// The cast holds because this class registers listeners only through
			// addEventListener(CfsEventListener); an entry that is only an FsEventListener would
			// throw ClassCastException here.
			CfsEventListener listener = (CfsEventListener) listeners[i];
			// The loop does not stop at a refusal: with listeners answering true, false, true, all
			// three are called and the method returns false.
			if (!listener.onBeforeFileHeaderRead(filename)) {
				retval = false;
			}
		}
		return retval;
	}

	public void notifyAfterFileHeaderRead(String filename, ProgramFileHeaderData header) {
		FsEventListener[] listeners = eventListeners.toArray(new FsEventListener[0]);
		int size = listeners.length;
		for (int i = 0; i < size; i++) {
			CfsEventListener listener = (CfsEventListener) listeners[i];
			// An exception thrown by a listener propagates out of this method, and the listeners
			// after it in the snapshot are not called.
			listener.onAfterFileHeaderRead(filename, header);
		}
	}

	public boolean notifyBeforeDefragmentationRequested() {
		boolean retval = true;
		FsEventListener[] listeners = eventListeners.toArray(new FsEventListener[0]);
		int size = listeners.length;
		for (int i = 0; i < size; i++) {
			CfsEventListener listener = (CfsEventListener) listeners[i];
			if (!listener.onBeforeDefragmentationRequested()) {
				retval = false;
			}
		}
		return retval;
	}

	public void notifyAfterDefragmentationRequested() {
		FsEventListener[] listeners = eventListeners.toArray(new FsEventListener[0]);
		int size = listeners.length;
		for (int i = 0; i < size; i++) {
			CfsEventListener listener = (CfsEventListener) listeners[i];
			listener.onAfterDefragmentationRequested();
		}
	}

	public boolean notifyBeforeStatusRead() {
		// isCfs is fixed to true for every generic event sent from this class.
		return super.notifyBeforeStatusRead(true);
	}

	public void notifyAfterStatusRead(VolumeStatus status) {
		// The single CFS status is wrapped in a one-element array to fit the shared signature, so
		// listeners always see an array of length one from this side.
		super.notifyAfterStatusRead(true, new VolumeStatus[] { status });
	}

	public boolean notifyBeforeDirectoryRead() {
		// The CFS listing has no application or directory scope, so both are sent as null, and
		// listeners must accept null in those parameters.
		return super.notifyBeforeDirectoryRead(true, null, null);
	}

	public void notifyAfterDirectoryRead(String[] filenames) {
		super.notifyAfterDirectoryRead(true, null, null, filenames);
	}

	public boolean notifyBeforeFileCreated(String applicationName, String filename, int fileSize) {
		// For every CFS file event, directoryPath reaches the listener as null.
		return super.notifyBeforeFileCreated(true, applicationName, null, filename, fileSize);
	}

	public void notifyAfterFileCreated(String applicationName, String filename, int fileSize) {
		super.notifyAfterFileCreated(true, applicationName, null, filename, fileSize);
	}

	public boolean notifyBeforeFileRead(String applicationName, String filename) {
		return super.notifyBeforeFileRead(true, applicationName, null, filename);
	}

	public void notifyAfterFileRead(String applicationName, String filename) {
		super.notifyAfterFileRead(true, applicationName, null, filename);
	}

	public boolean notifyBeforeFileRenamed(String applicationName, String filename, String newFilename) {
		return super.notifyBeforeFileRenamed(true, applicationName, null, filename, newFilename);
	}

	public void notifyAfterFileRenamed(String applicationName, String filename, String newFilename) {
		super.notifyAfterFileRenamed(true, applicationName, null, filename, newFilename);
	}

	public boolean notifyBeforeFileReplaced(String applicationName, String filename, String newFilename, int fileSize) {
		return super.notifyBeforeFileReplaced(true, applicationName, null, filename, newFilename, fileSize);
	}

	public void notifyAfterFileReplaced(String applicationName, String filename, String newFilename, int fileSize) {
		super.notifyAfterFileReplaced(true, applicationName, null, filename, newFilename, fileSize);
	}

	public boolean notifyBeforeFileDeleted(String applicationName, String filename) {
		return super.notifyBeforeFileDeleted(true, applicationName, null, filename);
	}

	public void notifyAfterFileDeleted(String applicationName, String filename) {
		super.notifyAfterFileDeleted(true, applicationName, null, filename);
	}

}
