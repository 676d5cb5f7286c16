/*
 * Runs message exchange over an IngeStore download session on top of a jcomm connection. The
 * constructor builds a protocol connection, then a proxy connection over it, and then fetches the
 * terminal's logon data through the protocol connection. writeMessage and readMessage move
 * serialized Persistent messages through the proxy. disconnect either closes or aborts the session
 * and destroys both connections. Command blocks are not supported.
 */
package com.alnolix.protocol.millennium.ingestore;

import com.alnolix.de.ingestore_dl.IngeStoreDLCommandBuffer;
import com.alnolix.de.ingestore_dl.IngeStoreDLProtocolConnection;
import com.alnolix.de.ingestore_dl.IngeStoreDLProxyConnection;
import com.alnolix.de.jcomm.CommException;
import com.alnolix.de.jcomm.Connection;
import com.alnolix.de.jlog.LogUtil;
import com.alnolix.millennium.StateSnapshot;
import com.alnolix.protocol.CommandBlocksException;
import com.alnolix.protocol.MessageTransmitable;
import com.alnolix.protocol.Persistent;
import com.alnolix.protocol.millennium.MessagingProtocolFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
* IngeStore implementation of MessageTransmitable.
*
* @see com.alnolix.protocol.MessageTransmitable
*/
public class IngeStoreMessageTransmitable implements MessageTransmitable, Serializable
{
  private IngeStoreDLProtocolConnection igsProtocolConnection_;
  private IngeStoreDLProxyConnection igsProxyConnection_;

  /**
   * This channel number is handed to the proxy connection only when the constructor creates it.
   */
  private byte downloadChannel_ = 17;

  // The LogOnData messages
  private Properties logonData_;

  private Logger logger_;

  public IngeStoreMessageTransmitable(InputStream inputStream, OutputStream outputStream) throws IOException {

    Connection jcommConnection = MessagingProtocolFactory.getJCommConnectionFromStream(inputStream, outputStream);

    // A null result means the streams are not backed by a jcomm connection, so construction fails
    // before any logging or protocol setup.
    if (jcommConnection == null) {
      throw new IOException("Cannot start IngeStore protocol - The underlying connection is not jcomm");
    }

    try {
      logger_ = IngeStoreLogger.getLogger();

      // The same hello text is both logged and passed to the protocol connection.
      String hello = IngeStoreConstants.HELLO_REQUEST_STRING + IngeStoreVersion.getIngeStoreVersion();
      logger_.log(Level.INFO, hello);

      jcommConnection.setReadTimeouts(20000L, 2000L);

      igsProtocolConnection_ = new IngeStoreDLProtocolConnection(jcommConnection, true, hello);
      // The protocol connection must be established before the proxy is built over it, and the
      // logon data request uses it, so that request runs last.
      igsProtocolConnection_.establish();

      igsProxyConnection_ = new IngeStoreDLProxyConnection(igsProtocolConnection_, downloadChannel_);
      igsProxyConnection_.establish();

      this.requestLogonData();
    } catch (Exception e) {
      // Every failure in setup, including the IOException from requestLogonData, is rewrapped with
      // only its message, so the original exception is not attached.
      throw new IOException("Unable to establish ingestore protocol: " + e.getMessage());
    }
  }

  /***************************************************************************************************************/

  /**
   * Gets the state snapshot (none available).
   */
  public StateSnapshot getStateSnapshot() {
    return null;
  }

  /**
   * Returns LogOnData messages.
   */
  public Properties getLogonDataProperties() {
    // This returns null until requestLogonData has succeeded; the constructor calls it, so a
    // constructed instance has it set.
    return logonData_;
  }

  /**
   * Gets the logon data (incl. pin pad data).
   */
  public void requestLogonData() throws IOException
  {
    IngeStoreDLCommandBuffer requestCmd = new IngeStoreDLCommandBuffer();
    IngeStoreDLCommandBuffer responseCmd = new IngeStoreDLCommandBuffer();

    try {
      // The response is checked in three steps: that it is a response at all, that its code is OK,
      // and that it answers this request's command. A failure is therefore reported by code before
      // any command mismatch.
      requestCmd.createNewLogOnDataRequest();

      logger_.log(Level.FINE, "Sending LogonData request: " + requestCmd);

      // Send Request
      igsProtocolConnection_.write(requestCmd);

      // Receive Response
      igsProtocolConnection_.read(responseCmd, 65541);
      logger_.log(Level.FINE, "Got: " + responseCmd);

      // Response Header check
      if (!responseCmd.isResponse()) {
        logger_.log(Level.WARNING, "Got bad (no) response!");
        logger_.info("Expected response, got: " + responseCmd);
        throw new IOException("Protocol violated: Got bad (no) response!");
      }

      // Response Data check
      int responseCode = responseCmd.getResponseCode();
      // Any nonzero code fails the request, including RESPONSECODE_REDIALNEEDED.
      if (responseCode != IngeStoreConstants.RESPONSECODE_OK) {
        String s = "Error-Response #" + LogUtil.getIntToHexStr(responseCode) + ": ";
        s += responseCmd.getErrorString();
        logger_.log(Level.WARNING, s);
        throw new IOException("Download failed:" + s);
      }

      // Response Command check
      if (responseCmd.getResponseCommand() != requestCmd.getRequestCommand()) {
        // A mismatched command byte means the reply belongs to a different request.
        logger_.log(Level.WARNING, "Got wrong response: 0x" + LogUtil.getByteToHexStr(responseCmd.getResponseCommand()) + " != 0x" + LogUtil.getByteToHexStr(requestCmd.getRequestCommand()));
        throw new IOException("Protocol violated: wrong or async response");
      }
      logger_.log(Level.FINE, "Response looks good.");

      // Response LogonData
      logonData_ = responseCmd.getLogOnData();
      logger_.log(Level.FINE, "LogOnData: " + logonData_);
      logger_.log(Level.FINE, "TerminalID: " + logonData_.getProperty(IngeStoreConstants.LOGONDATA_PROPERTY_TID));
    } catch (Exception e) {
      // The IOExceptions thrown above are caught here as well and rewrapped from toString, so
      // their messages gain the class name as a prefix.
      throw new IOException(e.toString());
    }
  }

  /**
   * Closes or aborts the download session and destroys the connections.
   */
  public void disconnect(boolean downloadOk, int ingeStoreErrorCode) throws IOException
  {
    try {
      if (downloadOk)
      {
        logger_.log(Level.INFO, "Download Ok - Closing download session");
        igsProtocolConnection_.disconnectProtocol();
      } else {
        logger_.log(Level.INFO, "Download failed - Aborting download session");

        String errString;

        switch (ingeStoreErrorCode) {
          case IngeStoreConstants.RESPONSECODE_REDIALNEEDED:
            errString =  IngeStoreConstants.ABORT_REDIAL_STRING;
            break;
          default:
            errString = IngeStoreConstants.ABORT_ERROR_STRING;
            break;
        }

        // The caller's error code is passed to the abort unchanged; only the text sent with it is
        // chosen here.
        igsProtocolConnection_.abortProtocol(ingeStoreErrorCode, errString);
      }
    } catch (Exception e) {
      throw new IOException("Failed to disconnect ingestore protocol: " + e.toString());
    } finally {
      // The connections are destroyed even if the close or abort above threw, and the proxy is
      // destroyed before the protocol connection under it.
      try {
        igsProxyConnection_.destroy();
        igsProtocolConnection_.destroy();
      } catch (CommException e) {
        // Because it is thrown from finally, this exception replaces any exception already raised
        // by the close or abort above.
        throw new IOException("Failed to destroy ingestore connections: " + e.toString());
      }
    }
  }

  /**
   * Writes a message to the stream.
   */
  public void writeMessage(Persistent msg) throws IOException
  {
    ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
    // The whole message is serialized into memory and then sent to the proxy in a single write.
    msg.save(outputBuffer);

    try {
      igsProxyConnection_.write(outputBuffer.toByteArray());
    } catch (Exception e) {
      throw new IOException(e.toString());
    }
  }

  /**
   * Blocks until it reads a message from the stream.
   */
  public void readMessage(Persistent msg) throws IOException
  {
    IngeStoreDLCommandBuffer inputBuffer = new IngeStoreDLCommandBuffer();

    try {
      igsProxyConnection_.read(inputBuffer, 65541);
    } catch (Exception e) {
      throw new IOException(e.toString());
    }

    // Loading happens outside the try, so an IOException from msg.load propagates as is, not
    // rewrapped.
    msg.load(new ByteArrayInputStream(inputBuffer.getArray()));
  }

  /**
   * Check if Command Blocks supported.
   */
  public boolean supportsCommandBlocks()
  {
     // Because this returns false, callers must not use startBlock, stopBlock or sendBlock; each
     // of them throws.
     return false;
  }

  /**
   * Is command block still sent.
   */
  public boolean isBlockSent() throws CommandBlocksException
  {
     return false;
  }

  /**
   * Begin a command block.
   */
  public void startBlock() throws CommandBlocksException
  {
     throw new CommandBlocksException("Command blocks not supported");
  }

  /**
   * End a command block.
   */
  public void stopBlock() throws CommandBlocksException
  {
     throw new CommandBlocksException("Command blocks not supported");
  }

  /**
   * Send a command block (not supported).
   */
  public void sendBlock() throws CommandBlocksException
  {
     throw new CommandBlocksException("Command blocks not supported");
  }
}
