package com.alnolix.de.ingestore_dl;

import com.alnolix.de.jcomm.CommException;
import com.alnolix.de.jcomm.Connection;
import com.alnolix.protocol.millennium.ingestore.IngeStoreConstants;

import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
* The IngeStore download protocol as a {@link Connection} over a lower JComm connection. It carries
* command buffers ({@link IngeStoreDLCommandBuffer}); the bytes of a session travel on a channel,
* an {@link IngeStoreDLProxyConnection} over this connection.
*
* <p>The framing is this project's own (nothing of it is known from the IngeStore product beyond
* the 5-byte command header, the 64 KiB payload, channel 17 and the codes and texts of
* IngeStoreConstants). Every frame on the lower connection is one command buffer:
* <pre>
*   length   4 bytes, unsigned big-endian: the number of bytes that follow (5 .. 65541)
*   command  1 byte   0x01 HELLO, 0x02 LOGONDATA, 0x03 OPEN_CHANNEL, 0x04 DATA, 0x05 DONE, 0x06 ABORT
*   flags    1 byte   0x01 in a response, 0x00 in a request
*   channel  1 byte   the channel of OPEN_CHANNEL and DATA, 0 otherwise
*   code     2 bytes  unsigned big-endian: the response code of a response
*                     (IngeStoreConstants.RESPONSECODE_*), the error code of an ABORT, 0 otherwise
*   payload  0 .. 65536 bytes
* </pre>
* There is no acknowledgement, escaping or checksum: the lower connection is taken as reliable.
* Texts are UTF-8. A response repeats the command of its request. The exchanges, server first:
* <ul>
* <li>HELLO request, payload the hello string; the terminal answers a HELLO response, code 0 and
* its own hello text, or a non-zero code with an error text.
* <li>OPEN_CHANNEL request on channel 17, no payload; response with code 0, or a non-zero code and
* an error text.
* <li>LOGONDATA request, no payload; response with code 0 and the log-on data as the text of
* java.util.Properties (one <code>key=value</code> line each, keys IngeStoreConstants.LOGONDATA_PROPERTY_*),
* or a non-zero code and an error text.
* <li>DATA on channel 17 in either direction, payload one whole TLV order message (server to
* terminal) or its whole reply (terminal to server); never answered.
* <li>DONE, payload IngeStoreConstants.DONE_STRING, ends a good session; ABORT, code and text, ends
* a failed one (the terminal may also abort instead of answering). Neither is answered.
* </ul>
*/
public class IngeStoreDLProtocolConnection extends Connection {

  private static final long serialVersionUID = 1L;

  /** Length of the frame length field */
  public static final int LENGTH_FIELD_LENGTH = 4;

  private static final Logger logger_ = Logger.getLogger("com.alnolix.de.ingestore_dl");

  private final Connection lowerConnection_;
  private final boolean initiator_;
  private final String hello_;

  /**
   * @param lowerConnection the connection the frames go over
   * @param initiator true: establish() sends the hello request and waits for its response (the
   *        server's side); false: it waits for the hello request and answers it
   * @param hello the hello text this end sends
   */
  public IngeStoreDLProtocolConnection(Connection lowerConnection, boolean initiator, String hello) {
    lowerConnection_ = lowerConnection;
    initiator_ = initiator;
    hello_ = hello;
  }

  /**
   * Establishes the lower connection if needed, then exchanges the hello.
   */
  public void establish() throws CommException {
    // An established connection has already exchanged the hello, so it is never sent twice.
    if (isEstablished()) {
      return;
    }
    if (!lowerConnection_.isEstablished()) {
      lowerConnection_.establish();
    }
    // This is set before the hello because read() and write() call checkEstablished(). It is reset
    // on a CommException so a later establish() runs the hello again.
    setEstablished(true);
    try {
      byte[] hello = hello_.getBytes(StandardCharsets.UTF_8);
      if (initiator_) {
        IngeStoreDLCommandBuffer response = exchange(IngeStoreDLCommandBuffer.COMMAND_HELLO, (byte)0, hello);
        logger_.log(Level.FINE, "Hello response: " + response.getErrorString());
      } else {
        IngeStoreDLCommandBuffer request = new IngeStoreDLCommandBuffer();
        // The hello request may carry the largest payload, 65536 bytes.
        read(request, IngeStoreDLCommandBuffer.HEADER_LENGTH + IngeStoreDLCommandBuffer.MAX_PAYLOAD_LENGTH);
        // Anything but a HELLO request, including a response or an ABORT, fails the handshake.
        if (request.isResponse() || request.getRequestCommand() != IngeStoreDLCommandBuffer.COMMAND_HELLO) {
          throw new CommException("Expected a hello request, got: " + request);
        }
        IngeStoreDLCommandBuffer response = new IngeStoreDLCommandBuffer();
        response.set(IngeStoreDLCommandBuffer.COMMAND_HELLO, true, (byte)0, 0, hello);
        write(response);
      }
    } catch (CommException e) {
      setEstablished(false);
      throw e;
    }
  }

  /**
   * Sends a request and reads its response, which must answer the same command with code 0.
   */
  IngeStoreDLCommandBuffer exchange(byte command, byte channel, byte[] payload) throws CommException {
    IngeStoreDLCommandBuffer request = new IngeStoreDLCommandBuffer();
    // A request always carries code 0. Only responses and ABORT carry a code.
    request.set(command, false, channel, 0, payload);
    write(request);
    IngeStoreDLCommandBuffer response = new IngeStoreDLCommandBuffer();
    read(response, IngeStoreDLCommandBuffer.HEADER_LENGTH + IngeStoreDLCommandBuffer.MAX_PAYLOAD_LENGTH);
    // An ABORT, a DATA or a response to another command arriving here fails. An ABORT sent instead
    // of an answer ends up here too.
    if (!response.isResponse() || response.getResponseCommand() != command) {
      throw new CommException("Expected a response to " + request + ", got: " + response);
    }
    // A non-zero code makes the payload the error text, which goes into the exception.
    if (response.getResponseCode() != 0) {
      throw new CommException("Error response " + response.getResponseCode() + " to " + request + ": " + response.getErrorString());
    }
    return response;
  }

  /**
   * Sends one command buffer as one frame.
   */
  public void write(IngeStoreDLCommandBuffer buffer) throws CommException {
    checkEstablished();
    // The payload limit is checked before framing, so no frame is longer than 65541 bytes, the
    // most a peer reading with the full limit accepts.
    if (buffer.getArray().length > IngeStoreDLCommandBuffer.MAX_PAYLOAD_LENGTH) {
      throw new CommException("Payload of " + buffer.getArray().length + " bytes exceeds "
          + IngeStoreDLCommandBuffer.MAX_PAYLOAD_LENGTH);
    }
    byte[] bytes = buffer.toBytes();
    byte[] frame = new byte[LENGTH_FIELD_LENGTH + bytes.length];
    // The length is big-endian and counts the header and payload but not the length field itself.
    // A 10-byte payload gives 15, sent as 00 00 00 0F.
    frame[0] = (byte)(bytes.length >> 24);
    frame[1] = (byte)(bytes.length >> 16);
    frame[2] = (byte)(bytes.length >> 8);
    frame[3] = (byte)bytes.length;
    System.arraycopy(bytes, 0, frame, LENGTH_FIELD_LENGTH, bytes.length);
    logger_.log(Level.FINEST, "Sending " + buffer);
    lowerConnection_.write(frame, 0, frame.length);
    // Flushing sends every command buffer at once. On a lower protocol connection each buffer then
    // goes out as one unit.
    lowerConnection_.flush();
  }

  /**
   * Receives the next frame into the command buffer.
   *
   * @param maxLength the largest command buffer (header and payload) accepted
   */
  public void read(IngeStoreDLCommandBuffer buffer, int maxLength) throws CommException {
    checkEstablished();
    byte[] lengthField = new byte[LENGTH_FIELD_LENGTH];
    readFully(lengthField, LENGTH_FIELD_LENGTH);
    // A long keeps a length with the top bit set positive: FF FF FF FF reads as 4294967295, which
    // the range check rejects instead of it becoming -1.
    long length = ((lengthField[0] & 0xFFL) << 24) | ((lengthField[1] & 0xFF) << 16)
        | ((lengthField[2] & 0xFF) << 8) | (lengthField[3] & 0xFF);
    // The length is checked before allocating, so a corrupt length cannot force a huge array.
    // Fewer than 5 bytes would leave no full header.
    if (length < IngeStoreDLCommandBuffer.HEADER_LENGTH || length > maxLength) {
      throw new CommException("Bad frame length " + length + " (at most " + maxLength + ")");
    }
    // The cast keeps the value, since length is at most maxLength, an int.
    byte[] bytes = new byte[(int)length];
    readFully(bytes, bytes.length);
    buffer.fromBytes(bytes, bytes.length);
    logger_.log(Level.FINEST, "Received " + buffer);
  }

  /**
   * A lower read may return fewer bytes than asked for, so this loops until the frame part is
   * complete. -1 means the peer closed in mid-frame.
   */
  private void readFully(byte[] bytes, int length) throws CommException {
    int done = 0;
    while (done < length) {
      int n = lowerConnection_.read(bytes, done, length - done);
      if (n < 0) {
        throw new CommException("Connection closed by the peer");
      }
      done += n;
    }
  }

  /**
   * Ends a good session: sends DONE with IngeStoreConstants.DONE_STRING.
   */
  public void disconnectProtocol() throws CommException {
    // DONE is never answered, so nothing is read after writing it.
    IngeStoreDLCommandBuffer done = new IngeStoreDLCommandBuffer();
    done.set(IngeStoreDLCommandBuffer.COMMAND_DONE, false, (byte)0, 0,
        IngeStoreConstants.DONE_STRING.getBytes(StandardCharsets.UTF_8));
    write(done);
  }

  /**
   * Ends a failed session: sends ABORT with the error code and its text.
   */
  public void abortProtocol(int code, String text) throws CommException {
    IngeStoreDLCommandBuffer abort = new IngeStoreDLCommandBuffer();
    // The error code travels in the 16-bit code field, and the text is the payload.
    abort.set(IngeStoreDLCommandBuffer.COMMAND_ABORT, false, (byte)0, code, text.getBytes(StandardCharsets.UTF_8));
    write(abort);
  }

  /**
   * Releases this connection; the lower connection stays with whoever created it.
   */
  public void destroy() throws CommException {
    // Only this connection is released. The lower connection is not destroyed here.
    setEstablished(false);
  }

  /**
   * Not available: this connection carries command buffers, a proxy connection carries bytes.
   */
  public int read(byte[] b, int off, int len) throws CommException {
    // Byte reads are refused because this connection carries command buffers. Bytes go through an
    // IngeStoreDLProxyConnection.
    throw new CommException("The IngeStore protocol connection carries command buffers; read bytes from a proxy connection");
  }

  /**
   * Not available: this connection carries command buffers, a proxy connection carries bytes.
   */
  public int available() throws CommException {
    throw new CommException("The IngeStore protocol connection carries command buffers; read bytes from a proxy connection");
  }

  /**
   * Not available: this connection carries command buffers, a proxy connection carries bytes.
   */
  public void write(byte[] b, int off, int len) throws CommException {
    throw new CommException("The IngeStore protocol connection carries command buffers; write bytes to a proxy connection");
  }

  /**
   * Nothing to flush: every command buffer is sent when written.
   */
  public void flush() throws CommException {
  }
}
