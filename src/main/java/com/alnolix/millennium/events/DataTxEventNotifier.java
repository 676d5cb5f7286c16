package com.alnolix.millennium.events;

import java.io.Serializable;
import java.util.Vector;

/**
 * The <code>DataTxEventNotifier</code> class implements support for adding and
 * removing listeners and notifying all registered listeners for a given event.
 * 
 * @see DataTxEventListener
 */
public class DataTxEventNotifier implements Serializable {

	/**
	 * This list is shared with subclasses. Insertion order decides the order in which listeners
	 * are notified.
	 */
	protected Vector<DataTxEventListener> eventListeners = new Vector<DataTxEventListener>();

	// Event handling methods

	/**
	 * Registers an event listener.
	 * 
	 * @param listener - The listener to register.
	 * 
	 * @see DataTxEventListener
	 */
	public void addEventListener(DataTxEventListener listener) {
		// A listener equal to one already registered is ignored, so each listener is notified at
		// most once per event.
		if (!eventListeners.contains(listener)) {
			eventListeners.add(listener);
		}
	}

	/**
	 * Unregisters an event listener.
	 * 
	 * @param listener - The listener to unregister.
	 * 
	 * @return <code>true</code> if listener was found else <code>false</code>
	 * 
	 * @see DataTxEventListener
	 */
	public boolean removeEventListener(DataTxEventListener listener) {
		// Returns false when the listener is not registered.
		return eventListeners.remove(listener);
	}

	/**
	 * Unregisters all event listeners.
	 */
	public void removeAllEventListeners() {
		eventListeners.removeAllElements();
	}

	/**
	 * The loop keeps going after a refusal so that every listener is called. An empty list gives
	 * true.
	 */
	public boolean notifyBeforeDataDownloaded(int blockSize, int blockNumber) {
		// The loop runs over a copy of the list, so a listener added or removed during the
		// callback does not change this notification.
		DataTxEventListener[] listeners = eventListeners.toArray(new DataTxEventListener[0]);
		int size = listeners.length;
		boolean retval = true;
		for (int i = 0; i < size; i++) {
			DataTxEventListener listener = listeners[i];
			if (!listener.onBeforeDataDownloaded(blockSize, blockNumber)) {
				retval = false;
			}
		}
		return retval;
	}

	public void notifyAfterDataDownloaded(int bytesSent, int blockNumber) {
		DataTxEventListener[] listeners = eventListeners.toArray(new DataTxEventListener[0]);
		int size = listeners.length;
		for (int i = 0; i < size; i++) {
			DataTxEventListener listener = listeners[i];
			listener.onAfterDataDownloaded(bytesSent, blockNumber);
		}
	}

	public boolean notifyBeforeDataUploaded(int blockNumber) {
		DataTxEventListener[] listeners = eventListeners.toArray(new DataTxEventListener[0]);
		int size = listeners.length;
		boolean retval = true;
		for (int i = 0; i < size; i++) {
			DataTxEventListener listener = listeners[i];
			if (!listener.onBeforeDataUploaded(blockNumber)) {
				retval = false;
			}
		}
		return retval;
	}

	public void notifyAfterDataUploaded(int bytesReceived, int blockNumber) {
		DataTxEventListener[] listeners = eventListeners.toArray(new DataTxEventListener[0]);
		int size = listeners.length;
		for (int i = 0; i < size; i++) {
			DataTxEventListener listener = listeners[i];
			listener.onAfterDataUploaded(bytesReceived, blockNumber);
		}
	}

}
