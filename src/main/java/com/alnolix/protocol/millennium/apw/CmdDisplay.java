/*
 * Encodes a display command that places a text string at a row and column. The payload is a row
 * byte, a column byte, the text bytes in the platform default charset, then a 0x00 terminator.
 * calculateLength, writeData and readData all follow that layout, so a change to one must be
 * mirrored in the others.
 */
package com.alnolix.protocol.millennium.apw;

import com.alnolix.naming.u32.RevisionData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CmdDisplay extends ProcessorFrameImpl implements CommandFrame {

  public final static int MAX_FRAME_SIZE = 2048;
  public final static RevisionData[] DEFAULT_SUPPORTED_REVISIONS = { REVISION_P, REVISION_NPT2 };

  private int row;
  private int column;
  private String text;

  protected CmdDisplay(RevisionData revision) {
    super(DEFAULT_SUPPORTED_REVISIONS, revision);
  }

  public CmdDisplay(int number, String text, int row, int column) {
    this(number, 0, text, row, column);
  }

  /**
   * Builds the same row, column, text and terminator layout that writeData emits, or returns null
   * when text is null or empty; for "AB" at row 1, column 3 the buffer is {1, 3, 'A', 'B', 0}.
   */
  private static byte[] constructData(String text, int row, int column) {
    if (text != null && text.length() > 0) {
      byte[] textData = text.getBytes();
      byte[] dataBuf = new byte[2 + textData.length + 1];
      dataBuf[0] = (byte) row;
      dataBuf[1] = (byte) column;
      System.arraycopy(textData, 0, dataBuf, 2, textData.length);
      dataBuf[dataBuf.length - 1] = 0x00;
      return dataBuf;
    } else {
      return null;
    }
  }

  public CmdDisplay(int number, int processorId, String text, int row, int column) {
    super(number, FRAMETYPE_DISPLAY, processorId, null);
    this.row = row;
    this.column = column;
    this.text = text;
    this.setSupportedRevisions(DEFAULT_SUPPORTED_REVISIONS);
  }

  @Override
  public int getMaxFrameSize() {
    return MAX_FRAME_SIZE;
  }

  @Override
  protected int calculateLength() {
    // Adds 2 bytes for row and column plus the encoded text and its terminator, but only when the
    // frame's revision is supported; text must be non-null here or getBytes throws.
    return super.calculateLength() +
        (isRevisionSupported(revision) ? 2 + text.getBytes().length + 1 : 0);
  }

  @Override
  protected void readData(InputStream in, int dataLen) throws IOException, InvalidDataException {
    super.readData(in, dataLen);

    // A payload needs more than the two position bytes, so a length of 2 or less is rejected.
    if (data == null || data.length <= 2) {
      throw new InvalidDataException("Invalid length of data in command frame DISPLAY:" +
          ((data == null) ? 0 : data.length));
    } else {
      row = data[0];
      column = data[1];
      // Skips the two position bytes and drops the final byte as the terminator, so a 5-byte
      // payload yields a 2-character string.
      text = new String(data, 2, data.length - 3);

      data = null;
    }
  }

  @Override
  protected void writeData(OutputStream out) throws IOException {
    writeData(out, true);
  }

  @Override
  protected void writeData(OutputStream out, boolean log) throws IOException {
    super.writeData(out, log);
    // OutputStream.write(int) sends only the low eight bits of row and column.
    out.write(row);
    out.write(column);
    out.write(text.getBytes());
    out.write(0x00);
  }

  @Override
  public String toString() {
    return "DISPLAY=" + super.toString();
  }
}
