/*
 * Encodes a line-feed command whose payload is a single byte holding a line number.
 * calculateLength, writeData and readData all use FIELDLEN_LINENUMBER, which is 1.
 */
package com.alnolix.protocol.millennium.apw;

import com.alnolix.naming.u32.RevisionData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CmdLinefeed extends ProcessorFrameImpl implements CommandFrame {

	public final static int MAX_FRAME_SIZE = 2048;
	public final static int FIELDLEN_LINENUMBER = 1;
	public final static RevisionData[] DEFAULT_SUPPORTED_REVISIONS = { REVISION_P, REVISION_NPT2 };

	private int lineNumber;

	protected CmdLinefeed(RevisionData revision) {
		super(DEFAULT_SUPPORTED_REVISIONS, revision);
	}

	public CmdLinefeed (int number, int lineNumber) {
		this(number, 0, lineNumber);
	}

	public CmdLinefeed(int number, int processorId, int lineNumber) {
		super(number, FRAMETYPE_LINEFEED, processorId, null);
		this.lineNumber = lineNumber;
		this.setSupportedRevisions(DEFAULT_SUPPORTED_REVISIONS);
	}

	@Override
	public int getMaxFrameSize() {
		return MAX_FRAME_SIZE;
	}

	@Override
	protected int calculateLength() {
		// Counts the one-byte line-number field only when the revision is in the supported list;
		// otherwise it returns only the base length.
		return super.calculateLength() +
				(isRevisionSupported(revision) ? FIELDLEN_LINENUMBER : 0);
	}

	@Override
	protected void readData(InputStream in, int dataLen) throws IOException, InvalidDataException {
		super.readData(in, dataLen);
		// Only a payload of exactly one byte is accepted; a null, empty or longer payload throws
		// InvalidDataException.
		if (data == null || data.length != FIELDLEN_LINENUMBER) {
			throw new InvalidDataException("Invalid length of data in command frame LINEFEED:" +
					((data == null) ? 0 : data.length));
		} else {
			lineNumber = data[0];
			// Once the byte is copied, the parsed value lives only in lineNumber.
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
		// OutputStream.write(int) writes only the low eight bits, so a lineNumber of 258 goes out
		// as 2.
		out.write(lineNumber);
	}

	@Override
	public String toString() {
		return "LINE_FEED=" + super.toString();
	}

}
