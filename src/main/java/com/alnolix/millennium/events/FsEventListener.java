package com.alnolix.millennium.events;

import com.alnolix.millennium.VolumeStatus;

import java.io.Serializable;
import java.util.EventListener;

/**
 * The <code>FsEventListener</code> interface represents an event handler for
 * user notifications.
 * 
 * Before an operation is executed this class will invoke the methods on the
 * <code>onBeforeXxx</code> methods of the given listener(s). After an operation
 * has been executed this class will invoke the methods on the
 * <code>onAfterXxx</code> methods of the given listener(s).
 * 
 * @see EventListener
 */
public interface FsEventListener extends EventListener, Serializable {

	/**
	 * Invoked when a client is about to read the volume status information of the specified device.
	 * 
	 * @param isCfs - <code>true</code> if this is the CFS, else <code>false</code>.
	 * 
	 * @return <code>true</code> if the requested operation should be executed
	 *         else <code>false</code> and the client will receive an invalid
	 *         handle in the case of a CFS or the operation will be aborted
	 */
	boolean onBeforeStatusRead(boolean isCfs);

	/**
	 * Invoked when a client has read the volume status information of the specified device.
	 * 
	 * @param isCfs - <code>true</code> if this is the CFS, else <code>false</code>.
	 * @param status - The volume status information of the specified device.
	 */
	void onAfterStatusRead(boolean isCfs, VolumeStatus[] status);

	/**
	 * Invoked when a client is about to list the files and/or directories on the device.
	 * 
	 * @param isCfs - <code>true</code> if this is the CFS, else <code>false</code>.
	 * @param applicationName - The name of the application.
	 * @param directoryPath - The path of the directory.
	 * 
	 * @return <code>true</code> if the requested operation should be executed
	 *         else <code>false</code> and the operation will not be performed
	 */
	boolean onBeforeDirectoryRead(boolean isCfs, String applicationName, String directoryPath);

	/**
	 * Invoked when a client has listed the files and/or directories on the device.
	 * 
	 * @param isCfs - <code>true</code> if this is the CFS, else <code>false</code>.
	 * @param applicationName - The name of the application.
	 * @param directoryPath - The path of the directory.
	 * @param filenames - The complete list of files and/or directories.
	 */
	void onAfterDirectoryRead(boolean isCfs, String applicationName, String directoryPath, String[] filenames);

	/**
	 * Invoked when a client is about to create a file on the device.
	 * 
	 * @param isCfs - <code>true</code> if this is the CFS, else <code>false</code>.
	 * @param applicationName - The name of the application.
	 * @param directoryPath - The path of the directory.
	 * @param filename - The name of the file.
	 * @param fileSize - The amount of memory to allocate for the file.
	 * 
	 * @return <code>true</code> if the requested operation should be executed
	 *         else <code>false</code> and the file will not be created
	 */
	boolean onBeforeFileCreated(boolean isCfs, String applicationName, String directoryPath, String filename,
			int fileSize);

	/**
	 * Invoked when a client has created a file on the device.
	 * 
	 * @param isCfs - <code>true</code> if this is the CFS, else <code>false</code>.
	 * @param applicationName - The name of the application.
	 * @param directoryPath - The path of the directory.
	 * @param filename - The name of the file.
	 * @param fileSize - The amount of memory to allocate for the file.
	 */
	void onAfterFileCreated(boolean isCfs, String applicationName, String directoryPath, String filename, int fileSize);

	/**
	 * Invoked when a client is about to rename a file on the device.
	 * 
	 * @param isCfs - <code>true</code> if this is the CFS, else <code>false</code>.
	 * @param applicationName - The name of the application.
	 * @param directoryPath - The path of the directory.
	 * @param filename - The name of the file.
	 * @param newFilename - The new name of the file.
	 * 
	 * @return <code>true</code> if the requested operation should be executed
	 *         else <code>false</code> and the file will not be renamed
	 */
	boolean onBeforeFileRenamed(boolean isCfs, String applicationName, String directoryPath, String filename,
			String newFilename);

	/**
	 * Invoked when a client has renamed a file on the device.
	 * 
	 * @param isCfs - <code>true</code> if this is the CFS, else <code>false</code>.
	 * @param applicationName - The name of the application.
	 * @param directoryPath - The path of the directory.
	 * @param filename - The name of the file.
	 * @param newFilename - The new name of the file.
	 */
	void onAfterFileRenamed(boolean isCfs, String applicationName, String directoryPath, String filename,
			String newFilename);

	/**
	 * Invoked when a client is about to replace the contents of an existing file with the contents in another file.
	 * 
	 * @param isCfs - <code>true</code> if this is the CFS, else <code>false</code>.
	 * @param applicationName - The name of the application.
	 * @param directoryPath - The path of the directory.
	 * @param filename - The name of the file.
	 * @param newFilename - The name of the replacement file.
	 * @param fileSize - The amount of memory to allocate for the file.
	 * 
	 * @return <code>true</code> if the requested operation should be executed
	 *         else <code>false</code> and the file will not be replaced
	 */
	boolean onBeforeFileReplaced(boolean isCfs, String applicationName, String directoryPath, String filename,
			String newFilename, int fileSize);

	/**
	 * Invoked when a client has replaced the contents of an existing file with the contents in another file.
	 * 
	 * @param isCfs - <code>true</code> if this is the CFS, else <code>false</code>.
	 * @param applicationName - The name of the application.
	 * @param directoryPath - The path of the directory.
	 * @param filename - The name of the file.
	 * @param newFilename - The name of the replacement file.
	 * @param fileSize - The amount of memory to allocate for the file.
	 */
	void onAfterFileReplaced(boolean isCfs, String applicationName, String directoryPath, String filename,
			String newFilename, int fileSize);

	/**
	 * Invoked when a client is about to delete a file from the device.
	 * 
	 * @param isCfs - <code>true</code> if this is the CFS, else <code>false</code>.
	 * @param applicationName - The name of the application.
	 * @param directoryPath - The path of the directory.
	 * @param filename - The name of the file.
	 * 
	 * @return <code>true</code> if the requested operation should be executed
	 *         else <code>false</code> and the file will not be deleted
	 */
	boolean onBeforeFileDeleted(boolean isCfs, String applicationName, String directoryPath, String filename);

	/**
	 * Invoked when a client has deleted a file from the device.
	 * 
	 * @param isCfs - <code>true</code> if this is the CFS, else <code>false</code>.
	 * @param applicationName - The name of the application.
	 * @param directoryPath - The path of the directory.
	 * @param filename - The name of the file.
	 */
	void onAfterFileDeleted(boolean isCfs, String applicationName, String directoryPath, String filename);

	/**
	 * Invoked when a client is about to read the contents of a file on the device.
	 * 
	 * @param isCfs - <code>true</code> if this is the CFS, else <code>false</code>.
	 * @param applicationName - The name of the application.
	 * @param directoryPath - The path of the directory.
	 * @param filename - The name of the file.
	 * 
	 * @return <code>true</code> if the requested operation should be executed
	 *         else <code>false</code> and the client will receive an invalid
	 *         handle in the case of a CFS or the operation will be aborted
	 */
	boolean onBeforeFileRead(boolean isCfs, String applicationName, String directoryPath, String filename);

	/**
	 * Invoked when a client has read the contents of a file on the device.
	 * 
	 * @param isCfs - <code>true</code> if this is the CFS, else <code>false</code>.
	 * @param applicationName - The name of the application.
	 * @param directoryPath - The path of the directory.
	 * @param filename - The name of the file.
	 */
	void onAfterFileRead(boolean isCfs, String applicationName, String directoryPath, String filename);

}
