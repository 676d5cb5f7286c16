package com.alnolix.de.ingestore_dl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
* One IngeStore download command buffer: a 5-byte command header and a payload of up to 64 KiB.
* The wire layout is described in {@link IngeStoreDLProtocolConnection}.
*/
public class IngeStoreDLCommandBuffer {

  /** Length of the command header */
  public static final int HEADER_LENGTH = 5;
  /** Largest payload a command buffer carries (64 KiB) */
  public static final int MAX_PAYLOAD_LENGTH = 65536;

  /** Hello exchange, the payload is the hello text */
  public static final byte COMMAND_HELLO = 0x01;
  /** Log-on data request; the response payload holds the log-on data as properties text */
  public static final byte COMMAND_LOGONDATA = 0x02;
  /** Opens the channel named in the header */
  public static final byte COMMAND_OPEN_CHANNEL = 0x03;
  /** Data on the channel named in the header, never answered */
  public static final byte COMMAND_DATA = 0x04;
  /** End of a good session, the payload is the done text, never answered */
  public static final byte COMMAND_DONE = 0x05;
  /** Abort of the session, the code is the error code, the payload its text, never answered */
  public static final byte COMMAND_ABORT = 0x06;

  /** Flags bit set in a response */
  public static final byte FLAG_RESPONSE = 0x01;

  private byte command_;
  private byte flags_;
  private byte channel_;
  private int code_;
  /**
   * The payload starts empty, so toBytes() and toString() on a fresh buffer give just the 5-byte
   * header and "0 bytes".
   */
  private byte[] payload_ = new byte[0];

  public IngeStoreDLCommandBuffer() {
  }

  /**
   * Fills this buffer with the given header fields and payload.
   */
  void set(byte command, boolean response, byte channel, int code, byte[] payload) {
    command_ = command;
    flags_ = response ? FLAG_RESPONSE : 0;
    channel_ = channel;
    code_ = code;
    // The array itself is kept, not copied, so later changes by the caller show up in this buffer
    // and in the frame written from it.
    payload_ = payload;
  }

  /**
   * Makes this buffer a log-on data request.
   */
  public void createNewLogOnDataRequest() {
    set(COMMAND_LOGONDATA, false, (byte)0, 0, new byte[0]);
  }

  public boolean isResponse() {
    return (flags_ & FLAG_RESPONSE) != 0;
  }

  /**
   * The response code of a response (IngeStoreConstants.RESPONSECODE_*), the error code of an abort.
   */
  public int getResponseCode() {
    return code_;
  }

  /**
   * The payload as text: the error text of a response with a non-zero code, or of an abort.
   */
  public String getErrorString() {
    // An empty payload gives "". Bytes that are not valid UTF-8 decode to replacement characters
    // rather than failing.
    return new String(payload_, StandardCharsets.UTF_8);
  }

  public byte getRequestCommand() {
    return command_;
  }

  /**
   * The command a response answers (the same command byte as its request).
   */
  public byte getResponseCommand() {
    return command_;
  }

  byte getChannel() {
    return channel_;
  }

  /**
   * The log-on data of a log-on data response, keyed by IngeStoreConstants.LOGONDATA_PROPERTY_*.
   */
  public Properties getLogOnData() throws IOException {
    Properties logOnData = new Properties();
    // The payload is read as UTF-8 text, one key=value per line. An empty payload gives empty
    // properties.
    logOnData.load(new InputStreamReader(new ByteArrayInputStream(payload_), StandardCharsets.UTF_8));
    return logOnData;
  }

  /**
   * The payload, without the command header.
   */
  public byte[] getArray() {
    return payload_;
  }

  /**
   * The command header followed by the payload.
   */
  byte[] toBytes() {
    byte[] bytes = new byte[HEADER_LENGTH + payload_.length];
    bytes[0] = command_;
    bytes[1] = flags_;
    bytes[2] = channel_;
    // The code goes out as two bytes, big-endian, and only its low 16 bits are kept: 0x1234 is
    // sent as 0x12 0x34, and 0x12345 as 0x23 0x45.
    bytes[3] = (byte)(code_ >> 8);
    bytes[4] = (byte)code_;
    System.arraycopy(payload_, 0, bytes, HEADER_LENGTH, payload_.length);
    return bytes;
  }

  /**
   * Reads the command header and the payload from the first length bytes.
   */
  void fromBytes(byte[] bytes, int length) {
    command_ = bytes[0];
    flags_ = bytes[1];
    channel_ = bytes[2];
    // Masking stops bytes above 0x7F from sign-extending, so the code reads back as 0 to 65535:
    // 0xFF 0x10 gives 65296.
    code_ = ((bytes[3] & 0xFF) << 8) | (bytes[4] & 0xFF);
    // The caller must pass a length of at least HEADER_LENGTH. The payload is the rest: a length
    // of 12 gives 7 payload bytes.
    payload_ = new byte[length - HEADER_LENGTH];
    System.arraycopy(bytes, HEADER_LENGTH, payload_, 0, payload_.length);
  }

  public String toString() {
    return "IngeStoreDLCommandBuffer[command 0x" + Integer.toHexString(command_ & 0xFF)
        + (isResponse() ? " response" : " request") + ", channel " + (channel_ & 0xFF)
        + ", code " + code_ + ", " + payload_.length + " bytes]";
  }
}
