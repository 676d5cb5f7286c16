package com.alnolix.de.ingestore_dl;

import com.alnolix.de.jcomm.CommException;
import com.alnolix.de.jcomm.Connection;

/**
* One channel of an IngeStore download session over an {@link IngeStoreDLProtocolConnection}: it
* opens the channel (OPEN_CHANNEL) and carries its bytes as DATA command buffers, one written
* block each (the framing is described in IngeStoreDLProtocolConnection).
*/
public class IngeStoreDLProxyConnection extends Connection {

  private static final long serialVersionUID = 1L;

  private final IngeStoreDLProtocolConnection protocolConnection_;
  private final byte channel_;

  /** Payload of the last DATA received; the bytes from rxPos_ on are still unread by read(byte[], int, int). */
  private byte[] rxPayload_ = new byte[0];
  /**
   * rxPos_ equal to rxPayload_.length means nothing is buffered. The empty array makes the first
   * read fetch a DATA.
   */
  private int rxPos_ = 0;

  public IngeStoreDLProxyConnection(IngeStoreDLProtocolConnection protocolConnection, byte channel) {
    protocolConnection_ = protocolConnection;
    channel_ = channel;
  }

  /**
   * Establishes the protocol connection if needed, then opens the channel.
   */
  public void establish() throws CommException {
    if (isEstablished()) {
      return;
    }
    if (!protocolConnection_.isEstablished()) {
      protocolConnection_.establish();
    }
    // The channel must be answered with code 0 before this connection counts as established. On
    // failure it stays unestablished, and a later establish() retries.
    protocolConnection_.exchange(IngeStoreDLCommandBuffer.COMMAND_OPEN_CHANNEL, channel_, new byte[0]);
    setEstablished(true);
  }

  /**
   * Sends the bytes as one DATA command buffer.
   */
  public void write(byte[] data) throws CommException {
    write(data, 0, data.length);
  }

  /**
   * Sends the bytes as one DATA command buffer.
   */
  public void write(byte[] b, int off, int len) throws CommException {
    checkEstablished();
    // The bytes are copied because the command buffer keeps its payload array, so the caller may
    // reuse b after the call.
    byte[] payload = new byte[len];
    System.arraycopy(b, off, payload, 0, len);
    IngeStoreDLCommandBuffer data = new IngeStoreDLCommandBuffer();
    data.set(IngeStoreDLCommandBuffer.COMMAND_DATA, false, channel_, 0, payload);
    // There is no splitting. More than 65536 bytes in one write fails in the protocol connection's
    // write().
    protocolConnection_.write(data);
  }

  /**
   * Receives the next DATA of this channel into the command buffer; an ABORT from the peer, or any
   * other command buffer, fails.
   *
   * @param maxLength the largest command buffer (header and payload) accepted
   */
  public void read(IngeStoreDLCommandBuffer buffer, int maxLength) throws CommException {
    checkEstablished();
    protocolConnection_.read(buffer, maxLength);
    // ABORT is checked first so the peer's code and text reach the exception instead of a generic
    // mismatch.
    if (buffer.getRequestCommand() == IngeStoreDLCommandBuffer.COMMAND_ABORT) {
      throw new CommException("Session aborted by the peer, code " + buffer.getResponseCode() + ": " + buffer.getErrorString());
    }
    if (buffer.isResponse() || buffer.getRequestCommand() != IngeStoreDLCommandBuffer.COMMAND_DATA || buffer.getChannel() != channel_) {
      throw new CommException("Expected data on channel " + (channel_ & 0xFF) + ", got: " + buffer);
    }
  }

  /**
   * Reads the payloads of the DATA received, one after the other, as one byte stream.
   */
  public int read(byte[] b, int off, int len) throws CommException {
    checkEstablished();
    // A zero-length read returns 0 without waiting for a frame.
    if (len == 0) {
      return 0;
    }
    // This is a loop because a DATA with an empty payload leaves nothing to return, and read must
    // return at least one byte. It never returns -1: a failed frame read throws instead.
    while (rxPos_ == rxPayload_.length) {
      IngeStoreDLCommandBuffer buffer = new IngeStoreDLCommandBuffer();
      read(buffer, IngeStoreDLCommandBuffer.HEADER_LENGTH + IngeStoreDLCommandBuffer.MAX_PAYLOAD_LENGTH);
      rxPayload_ = buffer.getArray();
      rxPos_ = 0;
    }
    int n = Math.min(len, rxPayload_.length - rxPos_);
    System.arraycopy(rxPayload_, rxPos_, b, off, n);
    rxPos_ += n;
    return n;
  }

  /**
   * @return the unread bytes of the last DATA received
   */
  public int available() throws CommException {
    checkEstablished();
    // No frame is read here, so 0 only means the last DATA is used up, not the end of the channel.
    return rxPayload_.length - rxPos_;
  }

  /**
   * Nothing to flush: every write is sent at once.
   */
  public void flush() throws CommException {
  }

  /**
   * Releases the channel; the protocol connection stays with whoever created it.
   */
  public void destroy() throws CommException {
    setEstablished(false);
    // Unread bytes are dropped, so they cannot show up after the channel is opened again.
    rxPayload_ = new byte[0];
    rxPos_ = 0;
  }
}
