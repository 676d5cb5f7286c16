package com.alnolix.millennium.events;

import com.alnolix.millennium.CfsFileEntry;
import com.alnolix.naming.u32.RevisionData;

import java.io.Serializable;
import java.util.Collection;
import java.util.EventListener;

/**
 * The <code>MillenniumEventListener</code> interface represents an event handler for user notifications.
 * 
 * Before an operation is executed this class will invoke the methods on the <code>onBeforeXxx</code> methods of the
 * given listener(s). After an operation has been executed this class will invoke the methods on the <code>onAfterXxx</code>
 * methods of the given listener(s).
 * 
 * @see EventListener
 */
public interface MillenniumEventListener extends EventListener, Serializable {

	/**
	 * Invoked when a client is about to authenticate with a server.
	 * 
	 * @return <code>true</code> if the requested operation should be executed else <code>false</code> and the client will receive an invalid handle
	 */
    boolean onBeforeServerAuthenticated();

	/**
	 * Invoked when a client has authenticated with a server.
	 */
    void onAfterServerAuthenticated();

	/**
	 * Invoked when a client is about to establish a secure session with a terminal. 
	 * 
	 * @return <code>true</code> if the requested operation should be executed else <code>false</code> the session will be aborted.
	 */
    boolean onBeforeSecureSessionSet();

	/**
	 * Invoked when a client has established a secure session with a terminal.
	 */
    void onAfterSecureSessionSet();

	/**
	 * Invoked when a client is about to create a program on a terminal. 
	 * 
	 * @param programName - The name of the application being created.
	 * 
	 * @return <code>true</code> if the requested operation should be executed else <code>false</code> the program will not be created
	 */
    boolean onBeforeProgramCreated(String programName);

	/**
	 * Invoked when a client has created a program on a terminal.
	 * 
	 * @param programName - The name of the application that has been created.
	 */
    void onAfterProgramCreated(String programName);

	/**
	 * Invoked when a client is about to update a program on a terminal. 
	 * 
	 * @param programName - The name of the application being updated.
	 * 
	 * @return <code>true</code> if the requested operation should be executed else <code>false</code> the program will not be updated
	 */
    boolean onBeforeProgramUpdated(String programName);

	/**
	 * Invoked when a client has updated a program on a terminal.
	 * 
	 * @param programName - The name of the application that has been updated.
	 */
    void onAfterProgramUpdated(String programName);

	/**
	 * Invoked when a client is about to read the list of programs on a terminal. 
	 * 
	 * @return <code>true</code> if the requested operation should be executed else <code>false</code> the operation will be aborted
	 */
    boolean onBeforeProgramListRetrieved();

	/**
	 * Invoked when a client has read the list of programs on a terminal.
	 * 
	 * @param programNames - An array containing the list of programs on the given terminal.
	 */
    void onAfterProgramListRetrieved(String[] programNames);

	/**
	 * Invoked when a client is about to delete a program from a terminal. 
	 * 
	 * @param programName - The name of the application being deleted.
	 * 
	 * @return <code>true</code> if the requested operation should be executed else <code>false</code> the program will not be deleted
	 */
    boolean onBeforeProgramDeleted(String programName);

	/**
	 * Invoked when a client has deleted a program from a terminal.
	 * 
	 * @param programName - The name of the application that has been deleted.
	 */
    void onAfterProgramDeleted(String programName);

	/**
	 * Invoked when a client is about to disconnect from a terminal. 
	 * 
	 * @return <code>true</code> if the requested operation should be executed else <code>false</code> the session will not be terminated
	 */
    boolean onBeforeDisconnected();

	/**
	 * Invoked when a client has disconnected from a terminal.
	 */
    void onAfterDisconnected();

	/**
	 * Invoked when a client is about to install a package onto a terminal. 
	 * 
	 * @param targetDevice - The revision of the terminal to download to.
	 * @param fileSet - The list of files being installed.
	 * 
	 * @return <code>true</code> if the requested operation should be executed else <code>false</code> the package will not be installed
	 */
    boolean onBeforeInstallPackage(RevisionData targetDevice, String[] fileSet);

	/**
	 * Invoked when a client has installed a package onto a terminal.
	 * 
	 * @param targetDevice - The revision of the terminal to download to.
	 * @param fileSet - An array containing the list of files being installed.
	 */
    void onAfterInstallPackage(RevisionData targetDevice, String[] fileSet);

	/**
	 * Invoked when a client is about to install a package onto a terminal. 
	 * 
	 * @param fileSet - A collection containing the complete list of <code>CfsFileEntry</code> objects that make up a package.
	 * 
	 * @return <code>true</code> if the requested operation should be executed else <code>false</code> the package will not be installed
	 */
    boolean onBeforeInstallApplication(Collection<CfsFileEntry> fileSet);

	/**
	 * Invoked when a client has installed a package onto a terminal.
	 * 
	 * @param fileSet - A collection containing the complete list of <code>CfsFileEntry</code> objects that make up a package.
	 */
    void onAfterInstallApplication(Collection<CfsFileEntry> fileSet);

	/**
	 * Invoked when a client is about to delete a package from a terminal. 
	 * 
	 * @param fileSet - The list of files being deleted.
	 * 
	 * @return <code>true</code> if the requested operation should be executed else <code>false</code> the package will not be deleted
	 */
    boolean onBeforeDeletePackage(String[] fileSet);

	/**
	 * Invoked when a client has deleted a package from a terminal.
	 * 
	 * @param fileSet - An array containing the list of files being deleted.
	 */
    void onAfterDeletePackage(String[] fileSet);

}
