package com.alnolix.protocol.millennium.ingestore;

import com.alnolix.de.jlog.LogUtil;
import com.alnolix.millennium.DfsPath;
import com.alnolix.millennium.Millennium;
import com.alnolix.millennium.communicator.IngFileNotFoundException;

import java.util.logging.Logger;

/**
* This class provides Ingenico German MNT specific system calls.
*
* @see com.alnolix.millennium.Dfs
*/
public class IngeStoreCustomCommands {

  /** Profile data files to be merged end with this extension */
  public static final String PROFILE_PFL_EXTENSION = ".pfl";
  /** Extension of the profile application file deleted when merging fails */
  public static final String PROFILE_PFA_EXTENSION = ".pfa";

  /**
   * Supplies the communicator for generic orders and the Dfs for file deletion.
   */
  private Millennium millennium_;
  private Logger logger_;

  /**
   * Constructor
   *
   * @param millennium Millennium object to access the terminal
   */
  public IngeStoreCustomCommands(Millennium millennium) {
    millennium_ = millennium;
    logger_ = IngeStoreLogger.getLogger();
  }

  /**
   * German MNT specific profile merging.
   *
   * @param appName application directory where the data file is located (12 chars)
   * @param dataFileName data file name to be merged (5+ chars, ending with .pfl)
   * @return TRUE if merge successful, FALSE otherwise
   */
  public boolean mergeProfileDataFile(String appName, String dataFileName) throws Exception {

    // Checked before the slashes are stripped, so the 12 characters may include slashes; a null
    // argument throws NullPointerException here.
    if (appName.length() != 12 || dataFileName.length() < 5 || !dataFileName.endsWith(PROFILE_PFL_EXTENSION)) {
      throw new IllegalArgumentException("mergeProfileDataFile(): " + appName + ", " + dataFileName);
    }

    // Remove all slashes from application name and data file name
    appName = appName.replaceAll("/", "");
    dataFileName = dataFileName.replaceAll("/", "");

    logger_.log(java.util.logging.Level.INFO, "Merging Profile '" + dataFileName + "' for Application '" + appName + "'");
    // Sentinel meaning "no status received"; it is non-zero, so it counts as failure.
    int ret = 0xCCCCCCCC;

    // preparing command: D7 07 01 followed by the null terminated file name
    byte[] name = dataFileName.getBytes();
    byte[] commandString = new byte[0+3+name.length+1];
    commandString[0] = (byte)(0xD7);   // Command ID
    commandString[1] = (byte)(0x07);   // DfsAction
    commandString[2] = (byte)(0x01);   // UnitId

    System.arraycopy(name, 0, commandString, 0+3, name.length);
    // The file name is sent null terminated; the array was sized with one extra byte for this.
    commandString[0+3+name.length] = (byte)0;

    try {
      // Exceptions are logged and rethrown, unlike displayLine and printText, which swallow them
      // and return false.
      ret = genericDeOrder(commandString);
    } catch (Exception e) {
      logger_.log(java.util.logging.Level.SEVERE, "German MNT merge profile order 'D7 07 01' exception: " + e.toString());
      throw e;
    }

    if (ret == 0) {
      logger_.log(java.util.logging.Level.INFO, "Merging Profile OK");
    } else {
      logger_.log(java.util.logging.Level.WARNING, "Warning, profile merging of '" + dataFileName + "' failed with status = 0x" + LogUtil.getIntToHexStr(ret) + "!");
      // Derives the .pfa name from the .pfl name, e.g. "abc.pfl" becomes "abc.pfa"; it is safe
      // because the .pfl suffix was verified above.
      String appFile = dataFileName.substring(0, dataFileName.length()-PROFILE_PFL_EXTENSION.length()) + PROFILE_PFA_EXTENSION;
      logger_.log(java.util.logging.Level.WARNING, "Deleting '" + appFile + "'...");
      try {
        // The empty directory name places the file directly under the application directory.
        doDeleteFile(appName, "", appFile);
      } catch (IngFileNotFoundException fnf) {
        // A missing .pfa is expected and not treated as an error; the method still returns false.
        logger_.log(java.util.logging.Level.WARNING, "Ok, ignoring IngFileNotFoundException in deleteDataFile()");
      } catch (Exception e) {
        logger_.log(java.util.logging.Level.SEVERE, "Delete data file exception: " + e.toString());
        throw e;
      }
    }
    
    return (ret == 0);
  }

  /**
   * German MNT specific display.
   *
   * @param displayMessage line message to be displayed
   * @param line display line
   * @param column display column (not used)
   * @param displayWidth display line width
   * @return TRUE if display successful, FALSE otherwise
   */
  public boolean displayLine(String displayMessage, int line, int column, int displayWidth) {

    logger_.log(java.util.logging.Level.FINE, "German MNT display order: '" + displayMessage + "'");
    // Stays at this failure sentinel if genericDeOrder throws, so the method returns false.
    int ret = 0xCCCCCCCC;

    byte commandByte = (byte)0xD7;    // Command ID
    byte dispLineId = (byte)0x01;     // Display order
    byte[] commandString = new byte[0+3+displayWidth+1];
    commandString[0] = commandByte;   // Command ID
    commandString[1] = dispLineId;    // Display order
    // The line number is truncated to one byte; the column argument is never sent.
    commandString[2] = (byte)line;

    // We need to always generate a String of the pre-defined displayWidth characters length.
    String dispMessage = new String(displayMessage);
    // The text is padded with spaces to exactly displayWidth so each order overwrites the whole
    // line; e.g. "Hi" with width 5 becomes "Hi   ".
    while (dispMessage.length() < displayWidth) {
      dispMessage = dispMessage.concat(" ");
    }
    if (dispMessage.length() > displayWidth) {
      dispMessage = dispMessage.substring(0, displayWidth);
    }

    // The buffer grows to the encoded length, which exceeds displayWidth for multibyte characters.
    byte[] dispBytes = dispMessage.getBytes();
    commandString = java.util.Arrays.copyOf(commandString, 0+3+dispBytes.length+1);
    System.arraycopy(dispBytes, 0, commandString, 0+3, dispBytes.length);
    commandString[0+3+dispBytes.length] = (byte)0;

    try {
      ret = genericDeOrder(commandString);
    } catch (Exception e) {
      logger_.log(java.util.logging.Level.SEVERE, "German MNT display order 'D7 01' exception: " + e.toString());
    }

    return (ret == 0);
  }

  /**
   * German MNT specific text print.
   *
   * @param text line text to print
   * @return TRUE if print successful, FALSE otherwise
   */
  public boolean printText(String text) {
    logger_.log(java.util.logging.Level.FINE, "German MNT print order: '" + text + "'");

    // A trailing newline is added once, so each call prints at least one full line.
    if (!text.endsWith("\n")) {
      text = text + "\n";
    }

    int ret = 0xCCCCCCCC;

    byte commandByte = (byte)0xD7; // Command ID
    byte prtLineId = (byte)0x02;   // Print order
    byte[] textBytes = text.getBytes();
    byte[] commandString = new byte[0+3+textBytes.length+1];
    commandString[0] = commandByte;
    commandString[1] = prtLineId;
    commandString[2] = (byte)0;

    System.arraycopy(textBytes, 0, commandString, 0+3, textBytes.length);
    commandString[0+3+textBytes.length] = (byte)0;

    try {
      ret = genericDeOrder(commandString);
    } catch (Exception e) {
      logger_.log(java.util.logging.Level.SEVERE, "German MNT print order 'D7 02' exception: " + e.toString());
    }

    return (ret == 0);
  }

  /**
   * Executes a generic order and returns its cbaseErrorId_t status.
   * 0x20030000 is mapped to 0 (OK); 0xCCCCCCCC is returned if the response holds no status.
   *
   * @param  commandString         The command string to be executed as genericOrder
   * @return cbaseErrorId_t Error Code
   */
  private int genericDeOrder(byte[] commandString) throws Exception {

    int retVal = 0xCCCCCCCC;
    byte[] rcvData;

    rcvData = doExecuteGenericOrder(commandString);
    
    // The status is the first 4 bytes of the response, big endian
    if (rcvData.length >= 4) {
      // Example: response bytes 20 03 00 00 give 0x20030000, which is then mapped to 0 below.
      retVal = ((rcvData[0] & 0xFF) << 24) | ((rcvData[1] & 0xFF) << 16) | ((rcvData[2] & 0xFF) << 8) | (rcvData[3] & 0xFF);
      // This terminal status counts as success alongside a literal 0.
      if (retVal == 0x20030000) {
        logger_.log(java.util.logging.Level.FINE, "(20030000 --> CBASE_ERR_OK --> 0)");
        retVal = 0;
      }

      if (retVal == 0) {
        logger_.log(java.util.logging.Level.FINE, "genericDeOrder returned: CBASE_ERR_OK");
      } else {
        logger_.log(java.util.logging.Level.WARNING, "genericDeOrder returned: 0x" + LogUtil.getIntToHexStr(retVal));
      }
    } else {
      // A response shorter than 4 bytes leaves the 0xCCCCCCCC sentinel, which callers treat as
      // failure.
      logger_.log(java.util.logging.Level.WARNING, "genericDeOrder returned no cbaseErrorId_t");
    }

    return retVal;
  }

  /**
   * This method sends the genericCommand to the terminal.
   *
   * @param  commandString         The command string to be executed as genericOrder
   * @return The bytes returned by the terminal
   */
  protected byte[] doExecuteGenericOrder(byte[] commandString) throws Exception {
    // Overridable so subclasses can replace the terminal round trip.
    return millennium_.getCommunicator().executeGenericOrder(commandString, 0, commandString.length);
  }

  /**
   * Deletes the DFS file.
   *
   * @param applicationName application directory where the file has to be deleted
   * @param directoryName directory where the file has to be deleted
   * @param fileName name of the file to delete
   *
   * @throws IngFileNotFoundException File does not exist
   * @throws Exception Fatal error
   */
  protected void doDeleteFile(String applicationName, String directoryName, String fileName) throws IngFileNotFoundException, Exception {
    // directoryName is passed unchanged to buildDirectory; mergeProfileDataFile passes an empty
    // string.
    DfsPath path = new DfsPath(millennium_.getDfs().buildDirectory(applicationName, directoryName), fileName);
    millennium_.getDfs().deleteFile(path);
  }

}
