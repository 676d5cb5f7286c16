package com.alnolix.millennium.events;

import java.io.Serializable;
import java.util.EventListener;

/**
 * The <code>DataTxEventListener</code> interface represents an event handler
 * for user notifications.
 * 
 * Before an operation is executed this class will invoke the methods on the
 * <code>onBeforeXxx</code> methods of the given listener(s). After an operation
 * has been executed this class will invoke the methods on the
 * <code>onAfterXxx</code> methods of the given listener(s).
 * 
 * @see EventListener
 */
public interface DataTxEventListener extends EventListener, Serializable {

	/**
	 * Invoked when a client is about to send data to a terminal.
	 * 
	 * @param blockSize - The size of the block being sent.
	 * @param blockNumber - The number of the block being sent.
	 * 
	 * @return <code>true</code> if the requested operation should be executed
	 *         else <code>false</code> and the client will receive an invalid
	 *         handle
	 */
	boolean onBeforeDataDownloaded(int blockSize, int blockNumber);

	/**
	 * Invoked when a client has sent data to a terminal.
	 * 
	 * @param bytesSent - The number of bytes sent.
	 * @param blockNumber - The number of the block sent.
	 */
	void onAfterDataDownloaded(int bytesSent, int blockNumber);

	/**
	 * Invoked when a client is about to receive data from a terminal.
	 * 
	 * @param blockNumber - The number of the block being received.
	 * 
	 * @return <code>true</code> if the requested operation should be executed
	 *         else <code>false</code> and the client will receive an invalid
	 *         handle.
	 */
	boolean onBeforeDataUploaded(int blockNumber);

	/**
	 * Invoked when a client has received data from a terminal.
	 * 
	 * @param bytesReceived - The number of bytes received.
	 * @param blockNumber - The number of the block received.
	 */
	void onAfterDataUploaded(int bytesReceived, int blockNumber);

}
