package com.alnolix.millennium.events;

import com.alnolix.millennium.ProgramFileHeaderData;

import java.io.Serializable;

/**
 * The <code>CfsEventListener</code> interface represents an event handler for
 * user notifications.
 * 
 * Before an operation is executed this class will invoke the methods on the
 * <code>onBeforeXxx</code> methods of the given listener(s). After an operation
 * has been executed this class will invoke the methods on the
 * <code>onAfterXxx</code> methods of the given listener(s).
 * 
 * @see EventListener
 */
public interface CfsEventListener extends FsEventListener, Serializable {

	/**
	 * Invoked when a client is about to obtain the header data of the specified program file from the terminal.
	 * 
	 * @param filename - The name of the file.
	 * 
	 * @return <code>true</code> if the requested operation should be executed
	 *         else <code>false</code> and the client will receive an invalid
	 *         handle
	 */
	boolean onBeforeFileHeaderRead(String filename);

	/**
	 * Invoked when a client has obtained the header data of the specified program file from the terminal.
	 * 
	 * @param filename - The name of the file.
	 * @param header - The header information of the file.
	 */
	void onAfterFileHeaderRead(String filename, ProgramFileHeaderData header);

	/**
	 * Invoked when a client is about to defragment the file system on the terminal.
	 * 
	 * @return <code>true</code> if the requested operation should be executed
	 *         else <code>false</code> and the defragmentation will be aborted.
	 */
	boolean onBeforeDefragmentationRequested();

	/**
	 * Invoked when a client has defragmented the file system on the terminal.
	 */
	void onAfterDefragmentationRequested();

}
