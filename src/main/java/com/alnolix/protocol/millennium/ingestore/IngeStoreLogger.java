/*
 * Sets up one shared logger for the IngeStore download code, with an optional debug file. A static
 * block reads config/Global.properties once when the class loads. Any failure there leaves
 * debugging off. getLogger creates the logger lazily and, when debugging is on, attaches a
 * FileHandler at level ALL.
 */
package com.alnolix.protocol.millennium.ingestore;

import com.alnolix.de.jlog.ThreadFormatter;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
* Logger implementation
*
* @see java.util.logging.Logger
*/
public class IngeStoreLogger {

  private static Logger igsLogger_ = null;

  private static String igsDebugFile_ = "";

  private static boolean igsDebugEnabled_ = false;

  static {
    // IngeStore DL Debug Logging Configuration start ------------------------------------------------------------
    try {
      Properties properties = new Properties();

      try (FileInputStream in = new FileInputStream("config/Global.properties")) {
        properties.load(in);
      }

      // If the file is missing or unreadable, the catch skips this line, and the flag keeps its
      // initial false.
      igsDebugEnabled_ = Boolean.valueOf(properties.getProperty(IngeStoreConstants.INGESTORE_DEBUG_ENABLED, IngeStoreConstants.INGESTORE_DEBUG_ENABLED_DEFAULT)).booleanValue();

      if (igsDebugEnabled_) {
        igsDebugFile_ = properties.getProperty(IngeStoreConstants.INGESTORE_DEBUG_FILE, IngeStoreConstants.INGESTORE_DEBUG_FILE_DEFAULT);
      }
    } catch (Exception e) {
    }
  }

  /**
   * Returns the logger for the IngeStore Download.
   *
   * @return Logger for IngeStore Download Logging
   */
   public synchronized static Logger getLogger()
   {
      // Creation is synchronized and happens only while the field is null, so the file handler is
      // attached once per class load.
      if( igsLogger_ == null ) {
         igsLogger_ = Logger.getLogger("com.alnolix.de.ingestore_dl");

         if (igsDebugEnabled_) {
           try {
             igsLogger_.setLevel(Level.ALL);

             FileHandler fh = new FileHandler(igsDebugFile_);
             fh.setLevel(Level.ALL);
             fh.setFormatter(new ThreadFormatter());

             igsLogger_.addHandler(fh);
           } catch(IOException e) {
           }
         }
      }

      return igsLogger_;
   }
}
