/*
 * Names the configuration keys, default values, session texts, logon data keys and numeric
 * response codes used by the IngeStore download code. IngeStoreLogger reads the debug keys from a
 * properties file and falls back to the paired defaults. IngeStoreMessageTransmitable appends a
 * version to the hello text, checks logon replies against RESPONSECODE_OK and picks an abort text
 * from the error code. Constants are plain interface fields, so implementing or importing the
 * interface exposes them all.
 */
package com.alnolix.protocol.millennium.ingestore;

/**
* Provides the protocol constants
*/
public interface IngeStoreConstants {

  // "--- Restricted Download Options -------------------------------------------------------------------------"
  public final static String INGESTORE_RESTRICTED_DFS = "download.ingestoreRestrictedDfs";
  /**
   * The default is kept as a String so it can be passed straight as the fallback argument of
   * Properties.getProperty, next to its key.
   */
  public final static String INGESTORE_RESTRICTED_DFS_DEFAULT = "true";

  // "--- IngeStore Debugging Options --------------------------------------------------------------------------"
  public final static String INGESTORE_DEBUG_ENABLED = "download.ingestoreDebugEnabled";
  /**
   * IngeStoreLogger parses the looked-up value with Boolean.valueOf, so only "true" in any letter
   * case enables debugging; any other text disables it.
   */
  public final static String INGESTORE_DEBUG_ENABLED_DEFAULT = "false";
  public final static String INGESTORE_DEBUG_FILE = "download.ingestoreDebugFile";
  /**
   * The default is a relative name, so FileHandler resolves it against the process working
   * directory; it is only read when debugging is enabled.
   */
  public final static String INGESTORE_DEBUG_FILE_DEFAULT = "igsLog.txt";

  // "--- Strings IngeStore Server -----------------------------------------------------------------------------"
  public final static String HELLO_REQUEST_STRING = "IngEstate Hello request";
  public final static String DONE_STRING = "Everything ok, see you later!";
  public final static String ABORT_ERROR_STRING = "Error occurred, aborting protocol...";
  /**
   * In disconnect, RESPONSECODE_REDIALNEEDED selects this text, and every other error code selects
   * ABORT_ERROR_STRING.
   */
  public final static String ABORT_REDIAL_STRING = "Job incomplete, Redial needed...";

  // "--- Strings LogOn Data Request ---------------------------------------------------------------------------"
  public final static String LOGONDATA_PROPERTY_TID = "TerminalID";
  /**
   * These are property names in the Properties returned from the logon data response;
   * requestLogonData reads the TerminalID entry for its log line.
   */
  public final static String LOGONDATA_PROPERTY_TSN = "TerminalSN";
  public final static String LOGONDATA_PROPERTY_THWID = "TerminalHWID";
  public final static String LOGONDATA_PROPERTY_ITSN = "IngenicoTerminalSN";
  public final static String LOGONDATA_PROPERTY_IPSN = "IngenicoPINPadSN";
  public final static String LOGONDATA_PROPERTY_PAPPV = "PINPadAppVersion";
  public final static String LOGONDATA_PROPERTY_PSN = "PINPadSN";
  public final static String LOGONDATA_PROPERTY_PHWID = "PINPadHWID";
  public final static String LOGONDATA_PROPERTY_APPN = "ApplicationName";
  public final static String LOGONDATA_PROPERTY_APPV = "ApplicationVersion";
  public final static String LOGONDATA_PROPERTY_EPSN = "EPSName";
  public final static String LOGONDATA_PROPERTY_EPSV = "EPSVersion";
  public final static String LOGONDATA_PROPERTY_DLN = "DLName";
  public final static String LOGONDATA_PROPERTY_DLV = "DLVersion";
  public final static String LOGONDATA_PROPERTY_NID = "NetworkID";
  public final static String LOGONDATA_PROPERTY_TVOL = "TransactionVolume";

  // "--- Response Codes ---------------------------------------------------------------------------------------"
  public final static int RESPONSECODE_OK                   = 0x0000;
  /**
   * Besides selecting the redial abort text in disconnect, this value is, like every code other
   * than RESPONSECODE_OK, treated as an error by requestLogonData.
   */
  public final static int RESPONSECODE_REDIALNEEDED         = 0x0001;
  public final static int RESPONSECODE_FATALEXCEPTION       = 0x0002;
  // Communication Errors (10..)
  public final static int RESPONSECODE_CLOSEDBYPEERERROR    = 0x000A;
  /**
   * Codes are grouped in decimal ranges, and the trailing comments give the decimal value, e.g.
   * 0x0014 is 20.
   */
  public final static int RESPONSECODE_COMMERROR            = 0x0014;      // 20
  // Terminal Errors (30..40..)
  public final static int RESPONSECODE_CONFIGERROR          = 0x001E;      // 30
  public final static int RESPONSECODE_FILEERROR            = 0x0028;      // 40
  // Transaction Errors (50..)
  public final static int RESPONSECODE_JOBERROR             = 0x0032;      // 50
  public final static int RESPONSECODE_PINPADJOBERROR       = 0x0033;      // 51
  public final static int RESPONSECODE_DISTRIBUTIONDAMAGED  = 0x0034;      // 52
  public final static int RESPONSECODE_MASTERPINPADPROBLEM  = 0x0035;      // 53
  public final static int RESPONSECODE_PINPADCOMMERROR      = 0x0036;      // 54
  // Fatal Error (100..)
  public final static int RESPONSECODE_FATALERROR           = 0x0064;      // 100
  // Terminal Errors (1000..)
  public final static int RESPONSECODE_UNIFORMACCESSERROR              = 0x03E8;      // 1000
  /**
   * The 1000 range holds consecutive values, 0x03E8 through 0x03EC, that is 1000 to 1004.
   */
  public final static int RESPONSECODE_UNIFORMACCESSFORMATERROR        = 0x03E9;      // 1001
  public final static int RESPONSECODE_UNIFORMACCESSJOBREPEAT          = 0x03EA;      // 1002
  public final static int RESPONSECODE_UNIFORMACCESSJOBNOTDONE         = 0x03EB;      // 1003
  public final static int RESPONSECODE_UNIFORMACCESSJOBABORT           = 0x03EC;      // 1004
  /**
   * A new block starts at 0x07D0, which is 2000.
   */
  public final static int RESPONSECODE_DOWNLOADNOTALLOWED              = 0x07D0;      // 2000
  public final static int RESPONSECODE_CONFIGURATIONIMPOSSIBLE         = 0x07D1;      // 2001
  public final static int RESPONSECODE_CFSMEMORYEXHAUSTED              = 0x07D2;      // 2002
  // PIN pad Errors (3000..)
  public final static int RESPONSECODE_PINPADDECRYPTIONFAILED          = 0x0BB8;      // 3000

}
