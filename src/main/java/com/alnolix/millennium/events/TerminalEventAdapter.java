/*
 * Supplies a do-nothing implementation of six listener interfaces at once, so one object can be
 * registered with any of the matching notifiers, such as MillenniumEventNotifier or
 * RetryEventNotifier. A subclass then overrides only the hooks it cares about. Every boolean hook
 * answers true and every void hook has an empty body, so an unmodified adapter never changes a
 * notifier's combined result and has no side effects. All parameters are ignored.
 */
package com.alnolix.millennium.events;

import com.alnolix.millennium.CfsFileEntry;
import com.alnolix.millennium.ProgramFileHeaderData;
import com.alnolix.millennium.VolumeStatus;
import com.alnolix.naming.u32.RevisionData;

import java.util.Collection;

/**
 * Empty implementation of all terminal event listeners; every "before" hook returns true.
 *
 */
public class TerminalEventAdapter implements MillenniumEventListener, CfsEventListener,
    DfsEventListener, DataTxEventListener, FsEventListener, RetryEventListener {

    /**
     * Returning true is the neutral answer for a notifier that combines results with AND: with the
     * adapter plus one listener returning false, the total is still false.
     */
    public boolean onBeforeFileHeaderRead(String filename) {
        return true;
    }

    /**
     * Has no body, so the header object passed in is neither read nor kept.
     */
    public void onAfterFileHeaderRead(String filename, ProgramFileHeaderData programFileHeader) {}

    public boolean onBeforeDefragmentationRequested() {
        return true;
    }

    public void onAfterDefragmentationRequested() {}

    public boolean onBeforeDirectoryCreated(String applicationName, String directoryPath) {
        return true;
    }

    public void onAfterDirectoryCreated(String applicationName, String directoryPath) {}

    public boolean onBeforeDirectoryRenamed(String applicationName, String directoryPath, String newDirectoryPath) {
        return true;
    }

    public void onAfterDirectoryRenamed(String applicationName, String directoryPath, String newDirectoryPath) {}

    public boolean onBeforeDirectoryDeleted(String applicationName, String directoryPath) {
        return true;
    }

    public void onAfterDirectoryDeleted(String applicationName, String directoryPath) {}

    /**
     * The default is the same whichever value isCfsVolume has; an override that needs to treat the
     * two cases differently must test the flag itself.
     */
    public boolean onBeforeStatusRead(boolean isCfsVolume) {
        return true;
    }

    public void onAfterStatusRead(boolean isCfsVolume, VolumeStatus[] statusList) {}

    public boolean onBeforeDirectoryRead(boolean isCfsVolume, String applicationName, String directoryPath) {
        return true;
    }

    public void onAfterDirectoryRead(boolean isCfsVolume, String applicationName, String directoryPath, String[] entries) {}

    /**
     * size is ignored along with the names, and the true returned here never contributes a false
     * to any combined answer.
     */
    public boolean onBeforeFileCreated(boolean isCfsVolume, String applicationName, String directoryPath, String filename, int size) {
        return true;
    }

    public void onAfterFileCreated(boolean isCfsVolume, String applicationName, String directoryPath, String filename, int size) {}

    public boolean onBeforeFileRenamed(boolean isCfsVolume, String applicationName, String directoryPath, String filename, String newFilename) {
        return true;
    }

    public void onAfterFileRenamed(boolean isCfsVolume, String applicationName, String directoryPath, String filename, String newFilename) {}

    public boolean onBeforeFileReplaced(boolean isCfsVolume, String applicationName, String directoryPath, String filename, String newFilename, int size) {
        return true;
    }

    public void onAfterFileReplaced(boolean isCfsVolume, String applicationName, String directoryPath, String filename, String newFilename, int size) {}

    public boolean onBeforeFileDeleted(boolean isCfsVolume, String applicationName, String directoryPath, String filename) {
        return true;
    }

    public void onAfterFileDeleted(boolean isCfsVolume, String applicationName, String directoryPath, String filename) {}

    /**
     * As in every pair here, the before hook returns true and its after partner is empty, so
     * overriding only one half of a pair leaves the other at its default.
     */
    public boolean onBeforeFileRead(boolean isCfsVolume, String applicationName, String directoryPath, String filename) {
        return true;
    }

    public void onAfterFileRead(boolean isCfsVolume, String applicationName, String directoryPath, String filename) {}

    /*
     * @see MillenniumEventListener
     */

    /**
     * @see MillenniumEventListener#onBeforeServerAuthenticated
     */
    public boolean onBeforeServerAuthenticated() {
        // MillenniumEventNotifier.notifyBeforeServerAuthenticated calls this on each listener; the
        // true returned here leaves its result unchanged, so only another listener's false can
        // make it false.
        return true;
    }

    /**
     * @see MillenniumEventListener#onAfterServerAuthenticated
     */
    public void onAfterServerAuthenticated() {}

    /**
     * @see MillenniumEventListener#onBeforeSecureSessionSet
     */
    public boolean onBeforeSecureSessionSet() {
        return true;
    }

    /**
     * @see MillenniumEventListener#onAfterSecureSessionSet
     */
    public void onAfterSecureSessionSet() {}

    /**
     * @see MillenniumEventListener#onBeforeProgramCreated
     */
    public boolean onBeforeProgramCreated(String applicationsPathname) {
        // Receives the programName value that MillenniumEventNotifier.notifyBeforeProgramCreated
        // hands to each listener.
        return true;
    }

    /**
     * @see MillenniumEventListener#onAfterProgramCreated
     */
    public void onAfterProgramCreated(String applicationsPathname) {}

    /**
     * @see MillenniumEventListener#onBeforeProgramUpdated
     */
    public boolean onBeforeProgramUpdated(String applicationsPathname) {
        return true;
    }

    /**
     * @see MillenniumEventListener#onAfterProgramUpdated
     */
    public void onAfterProgramUpdated(String applicationsPathname) {}

    /**
     * @see MillenniumEventListener#onBeforeProgramListRetrieved
     */
    public boolean onBeforeProgramListRetrieved() {
        return true;
    }

    /**
     * @see MillenniumEventListener#onAfterProgramListRetrieved
     */
    public void onAfterProgramListRetrieved(String[] appNames) {}

    /**
     * @see MillenniumEventListener#onBeforeProgramDeleted
     */
    public boolean onBeforeProgramDeleted(String applicationsPathname) {
        return true;
    }

    /**
     * @see MillenniumEventListener#onAfterProgramDeleted
     */
    public void onAfterProgramDeleted(String applicationsPathname) {}

    /**
     * @see MillenniumEventListener#onBeforeDisconnected
     */
    public boolean onBeforeDisconnected() {
        // The same neutral answer applies to notifyBeforeDisconnected: true means the adapter adds
        // no objection.
        return true;
    }

    /**
     * @see MillenniumEventListener#onAfterDisconnected
     */
    public void onAfterDisconnected() {}

    /**
    * @see MillenniumEventListener#onBeforeInstallPackage
    */
   public boolean onBeforeInstallPackage(RevisionData osRev, String[] appNames) {
       // The neutral answer lets notifyBeforeInstallPackage's outcome rest on other listeners;
       // osRev and appNames go unread.
       return true;
   }

    /**
     * @see MillenniumEventListener#onAfterInstallPackage
     */
    public void onAfterInstallPackage(RevisionData osRev, String[] appNames) {}

    /**
     * @see MillenniumEventListener#onBeforeInstallApplication
     */
    public boolean onBeforeInstallApplication(Collection<CfsFileEntry> directoryEntries) {
        // The collection is never touched, so the default leaves the files the notifier passes on
        // exactly as they arrived for any later listener.
        return true;
    }

     /**
      * @see MillenniumEventListener#onAfterInstallApplication
      */
    public void onAfterInstallApplication(Collection<CfsFileEntry> directoryEntries) {}

    /**
    * @see MillenniumEventListener#onBeforeDeletePackage
    */
    public boolean onBeforeDeletePackage(String[] appNames) {
        return true;
    }

    /**
    * @see MillenniumEventListener#onAfterDeletePackage
    */
    public void onAfterDeletePackage(String[] appNames) {}


    /*
     * @see DataTxEventListener
     */

    /**
     * @see DataTxEventListener#onBeforeDataDownloaded
     */
    public boolean onBeforeDataDownloaded(int blockSize, int blockNumber) {
        // blockSize and blockNumber are ignored; an override sees them on each call and can answer
        // false for any particular block.
        return true;
    }

    /**
     * @see DataTxEventListener#onAfterDataDownloaded
     */
    public void onAfterDataDownloaded(int bytesSent, int blockNumber) {}

    /**
     * @see DataTxEventListener#onBeforeDataUploaded
     */
    public boolean onBeforeDataUploaded(int blockNumber) {
        // This is the same neutral default as the download hook, for the upload direction, which
        // receives only the block number.
        return true;
    }

    /**
     * @see DataTxEventListener#onAfterDataUploaded
     */
    public void onAfterDataUploaded(int bytesReceived, int blockNumber) {}


    /*
     * @see RetryEventListener
     */

    /**
     * @see RetryEventListener#onOperationRepeated
     */
    public boolean onOperationRepeated(int retryNumber) {
        // With this default, an adapter registered through RetryEventNotifier.addEventListener
        // never turns notifyOperationRepeated's result to false, whatever retryNumber is.
        return true;
    }


};
