package com.alnolix.millennium.events;

import java.io.Serializable;

/**
 * The <code>DfsEventListener</code> interface represents an event handler for
 * user notifications.
 * 
 * Before an operation is executed this class will invoke the methods on the
 * <code>onBeforeXxx</code> methods of the given listener(s). After an operation
 * has been executed this class will invoke the methods on the
 * <code>onAfterXxx</code> methods of the given listener(s).
 * 
 * @see EventListener
 */
public interface DfsEventListener extends FsEventListener, Serializable {

	/**
	 * Invoked when a client is about to create a directory on the device.
	 * 
	 * @param applicationName - The name of the application.
	 * @param directoryPath - The path of the directory.
	 * 
	 * @return <code>true</code> if the requested operation should be executed
	 *         else <code>false</code> and the directory will not be created
	 */
	boolean onBeforeDirectoryCreated(String applicationName, String directoryPath);

	/**
	 * Invoked when a client has created a directory on the device.
	 * 
	 * @param applicationName - The name of the application.
	 * @param directoryPath - The path of the directory.
	 */
	void onAfterDirectoryCreated(String applicationName, String directoryPath);

	/**
	 * Invoked when a client is about to rename a directory on the device.
	 * 
	 * @param applicationName - The name of the application.
	 * @param directoryPath - The path of the directory.
	 * @param newDirectoryName - The new name of the directory.
	 * 
	 * @return <code>true</code> if the requested operation should be executed
	 *         else <code>false</code> and the directory will not be renamed
	 */
	boolean onBeforeDirectoryRenamed(String applicationName, String directoryPath, String newDirectoryName);

	/**
	 * Invoked when a client has renamed a directory on the device.
	 * 
	 * @param applicationName - The name of the application.
	 * @param directoryPath - The path of the directory.
	 * @param newDirectoryName - The new name of the directory.
	 */
	void onAfterDirectoryRenamed(String applicationName, String directoryPath, String newDirectoryName);

	/**
	 * Invoked when a client is about to delete a directory from the device.
	 * 
	 * @param applicationName - The name of the application.
	 * @param directoryPath - The path of the directory.
	 * 
	 * @return <code>true</code> if the requested operation should be executed
	 *         else <code>false</code> and the directory will not be deleted
	 */
	boolean onBeforeDirectoryDeleted(String applicationName, String directoryPath);

	/**
	 * Invoked when a client has deleted a directory from the device.
	 * 
	 * @param applicationName - The name of the application.
	 * @param directoryPath - The path of the directory.
	 */
	void onAfterDirectoryDeleted(String applicationName, String directoryPath);

}
