package com.alnolix.protocol.millennium.ingestore;

import com.alnolix.millennium.Millennium;
import com.alnolix.millennium.events.TerminalEventAdapter;

import java.util.logging.Logger;

/**
* Implementation of TerminalEventAdapter to handle the
* merge profile operation and the restricted Dfs download checks.
*
* @see com.alnolix.millennium.events.TerminalEventAdapter
*/
public class IngeStoreEventListener extends TerminalEventAdapter {
  private Millennium millennium_;

  /**
   * This flag is set once any permitted write, rename or delete passes its checks, and is never
   * reset; it covers the listener's lifetime.
   */
  private boolean fsWriteOrUpdateAttempt_;

  /**
   * When false, every restriction check passes, and directory rename and delete are allowed.
   */
  private boolean restrictedDfsDownload_;

  private Logger logger_;

  public IngeStoreEventListener(Millennium millennium, boolean restrictedDfsDownload) {
     millennium_ = millennium;
     fsWriteOrUpdateAttempt_ = false;
     restrictedDfsDownload_ = restrictedDfsDownload;
     logger_ = IngeStoreLogger.getLogger();
  }

  /*
   * Merge the Profile Data File for profiles (*.pfl).
   *
   * @param isCfs Whether the file creation is in CFS
   * @param appName The name of application directory where the file has been created
   * @param fileName the name of the file which has been created
   */
  private void mergeProfileDataFile(boolean isCfs, String appName, String fileName) {
    logger_.log(java.util.logging.Level.FINE, "IngeStoreEventListener - caught onAfterFileCreated()/onAfterFileRenamed() event. AppName=" + appName + " FileName=" + fileName);

    // Only non-CFS .pfl files are merged; merge failures are logged and never propagated to the
    // event source.
    if ((!isCfs) && (fileName.endsWith(IngeStoreCustomCommands.PROFILE_PFL_EXTENSION))) {
      IngeStoreCustomCommands igsCustomCommands = new IngeStoreCustomCommands(millennium_);

      try {
        igsCustomCommands.mergeProfileDataFile(appName, fileName);
      } catch (Exception e) {
        logger_.log(java.util.logging.Level.SEVERE, "Fatal error while merging data file:" + e);
      }
    } else {
      logger_.log(java.util.logging.Level.FINE, "No profile merging required for this file");
    }
  }

  /**
   * Event fired after a file was created into Dfs.
   *
   * @param isCfs Whether the file creation is in CFS
   * @param appName The name of application directory where the file has been created
   * @param dirPath The name of directory (beneath the application directory) where the file has been created
   * @param fileName the name of the file which has been created
   * @param fileSize the size of the file
   */
  public void onAfterFileCreated(boolean isCfs, String appName, String dirPath, String fileName, int fileSize) {
     // dirPath is ignored, so a .pfl created in any subdirectory is merged with the application
     // name only.
     this.mergeProfileDataFile(isCfs, appName, fileName);
  }

  /**
   * Event fired after a file was renamed into Dfs.
   *
   * @param isCfs Whether the file creation is in CFS
   * @param appName The application directory where the file is located
   * @param dirPath The name of directory (beneath the application directory) where the file is located
   * @param fileName the name of the file to rename
   * @param newFileName the new name of the file
   */
  public void onAfterFileRenamed(boolean isCfs, String appName, String dirPath, String fileName, String newFileName) {
     // The new name decides whether a merge happens, so renaming a temporary file to *.pfl
     // triggers it.
     this.mergeProfileDataFile(isCfs, appName, newFileName);
  }

  /**
   * Log and remember a filesystem write attempt.
   */
   private void fsWriteOrUpdateAttempt(String eventName) {
     logger_.log(java.util.logging.Level.FINE, "IngeStoreEventListener - File System Write/Update Attempt: '" + eventName + "'");
     // This is called only after the permission checks pass, so a rejected attempt never sets the
     // flag.
     fsWriteOrUpdateAttempt_ = true;
  }

  /**
   * Check if application file access allowed.
   */
   private boolean isRestrictedDownloadAllowingFileAction(String eventName, boolean isCfs, String appName, String dirPath, String fileName) {
     // Checks run in order: file system, then application, then file; the first failing check logs
     // its reason and stops the rest.
     if (!isRestrictedDownloadAllowingFileSystem(eventName, isCfs)) return(false);

     if (!isRestrictedDownloadAllowingApplication(eventName, appName)) return(false);

     if (!isRestrictedDownloadAllowingFile(eventName, dirPath, fileName)) return(false);

     return(true);
  }

  /**
   * Check if CFS accessed.
   */
   private boolean isRestrictedDownloadAllowingFileSystem(String eventName, boolean isCfs) {
     if (!restrictedDfsDownload_) return(true);

     if (isCfs) {
       logger_.log(java.util.logging.Level.WARNING, "IngeStoreEventListener - Restricted Dfs Download: CFS cannot be modified! ('" + eventName + "')");
       return(false);
     }

     return(true);
  }

  /**
   * Check if application directory access allowed.
   */
   private boolean isRestrictedDownloadAllowingApplication(String eventName, String appName) {
     if (!restrictedDfsDownload_) return(true);

     // Under restriction, only this one application directory may be changed; the comparison is
     // exact and case sensitive.
     if (appName.equals("DE0200_a32de")) {
       // Nothing to do here.
       return(true);
     } else {
       logger_.log(java.util.logging.Level.WARNING, "IngeStoreEventListener - Restricted Dfs Download: Application '" + appName + "' cannot be accessed ('" + eventName + "')");
       return(false);
     }
  }

  /**
   * Check if file access allowed.
   */
   private boolean isRestrictedDownloadAllowingFile(String eventName, String dirPath, String fileName) {
     if (!restrictedDfsDownload_) return(true);

     // A null dirPath means the application root; there only the three profiles and the temporary
     // data file are allowed.
     if (dirPath == null) {
       // These three .pfl names are also the ones mergeProfileDataFile can act on after creation.
       if (fileName.equals("isopp.pfl") || fileName.equals("pmpp.pfl") || fileName.equals("product.pfl")) {
         // Nothing to do here.
       } else if (fileName.equals("TMP$DATAFILE")) {
         // Nothing to do here.
       } else {
         logger_.log(java.util.logging.Level.WARNING, "IngeStoreEventListener - Restricted Dfs Download: File '" + fileName + "' cannot be accessed ('" + eventName + "')");
         return(false);
       }
     } else {
       // The only subdirectory permitted is "logos"; it accepts .bmp files and the temporary data
       // file.
       if (dirPath.equals("logos")) {
         if (fileName.endsWith(".bmp")) {
           // Nothing to do here.
         } else if (fileName.equals("TMP$DATAFILE")) {
           // Nothing to do here.
         } else {
           logger_.log(java.util.logging.Level.WARNING, "IngeStoreEventListener - Restricted Dfs Download: File 'logos/" + fileName + "' cannot be accessed ('" + eventName + "')");
           return(false);
         }
       } else {
         logger_.log(java.util.logging.Level.WARNING, "IngeStoreEventListener - Restricted Dfs Download: Directory '" + dirPath + "' cannot be accessed ('" + eventName + "')");
         return(false);
       }
     }

     return(true);
  }

  /**
   * File System Write/Update Attempt check at end of session.
   */
   public boolean getFsWriteOrUpdateAttempt() {
     return(fsWriteOrUpdateAttempt_);
  }

  /**
   * @see com.alnolix.millennium.events.TerminalEventAdapter#onBeforeDirectoryCreated(java.lang.String,java.lang.String)
   */
  public boolean onBeforeDirectoryCreated(String appName, String directoryName) {
    // Directory creation checks only the application, so under restriction any directory name
    // inside the allowed application passes.
    if (!isRestrictedDownloadAllowingApplication("onBeforeDirectoryCreated", appName)) return(false);

    fsWriteOrUpdateAttempt("onBeforeDirectoryCreated");
    return(true);
  }

  /**
   * @see com.alnolix.millennium.events.TerminalEventAdapter#onBeforeDirectoryRenamed(java.lang.String,java.lang.String,java.lang.String)
   */
   public boolean onBeforeDirectoryRenamed(String appName, String directoryName, String newDirectoryName) {
      // Under restriction, directory renames are refused outright, whatever the application or
      // names.
      if (restrictedDfsDownload_) return(false);

      fsWriteOrUpdateAttempt("onBeforeDirectoryRenamed");
      return(true);
   }

   /**
    * @see com.alnolix.millennium.events.TerminalEventAdapter#onBeforeDirectoryDeleted(java.lang.String,java.lang.String)
    */
   public boolean onBeforeDirectoryDeleted(String appName, String directoryName) {
      // Under restriction, directory deletes are refused outright, like renames.
      if (restrictedDfsDownload_) return(false);

      fsWriteOrUpdateAttempt("onBeforeDirectoryDeleted");
      return(true);
   }

   /**
    * @see com.alnolix.millennium.events.TerminalEventAdapter#onBeforeFileCreated(boolean, java.lang.String, java.lang.String, java.lang.String, int)
    */
   public boolean onBeforeFileCreated(boolean isCfs, String applicationName, String directoryName, String fileName, int fileSize) {
      if (!isRestrictedDownloadAllowingFileAction("onBeforeFileCreated", isCfs, applicationName, directoryName, fileName)) return(false);

      fsWriteOrUpdateAttempt("onBeforeFileCreated");
      return(true);
   }

   /**
    * @see com.alnolix.millennium.events.TerminalEventAdapter#onBeforeFileRenamed(boolean, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
    */
   public boolean onBeforeFileRenamed(boolean isCfs, String applicationName, String directoryName, String fileName, String newFileName) {
      // Both the old and new names must pass, so a permitted file cannot be renamed to a forbidden
      // name or created from a forbidden one.
      if (!isRestrictedDownloadAllowingFileAction("onBeforeFileRenamed", isCfs, applicationName, directoryName, fileName)) return(false);
      if (!isRestrictedDownloadAllowingFileAction("onBeforeFileRenamed", isCfs, applicationName, directoryName, newFileName)) return(false);

      fsWriteOrUpdateAttempt("onBeforeFileRenamed");
      return(true);
   }

   /**
    * @see com.alnolix.millennium.events.TerminalEventAdapter#onBeforeFileReplaced(boolean, java.lang.String, java.lang.String, java.lang.String, java.lang.String, int)
    */
   public boolean onBeforeFileReplaced(boolean isCfs, String applicationName, String directoryName, String fileName, String newFileName, int fileSize) {
      // The same two-name check as for renames applies to replacement.
      if (!isRestrictedDownloadAllowingFileAction("onBeforeFileReplaced", isCfs, applicationName, directoryName, fileName)) return(false);
      if (!isRestrictedDownloadAllowingFileAction("onBeforeFileReplaced", isCfs, applicationName, directoryName, newFileName)) return(false);

      fsWriteOrUpdateAttempt("onBeforeFileReplaced");
      return(true);
   }

   /**
    * @see com.alnolix.millennium.events.TerminalEventAdapter#onBeforeFileDeleted(boolean, java.lang.String, java.lang.String, java.lang.String)
    */
   public boolean onBeforeFileDeleted(boolean isCfs, String applicationName, String directoryName, String fileName) {
      if (!isRestrictedDownloadAllowingFileAction("onBeforeFileDeleted", isCfs, applicationName, directoryName, fileName)) return(false);

      fsWriteOrUpdateAttempt("onBeforeFileDeleted");
      return(true);
   }
}
