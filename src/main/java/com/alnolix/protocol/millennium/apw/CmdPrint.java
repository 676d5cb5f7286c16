/*
 * Encodes a print command whose payload is the text's bytes in the platform default charset
 * followed by a 0x00 terminator. calculateLength, writeData and readData share that layout.
 */
package com.alnolix.protocol.millennium.apw;

import com.alnolix.naming.u32.RevisionData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CmdPrint extends ProcessorFrameImpl implements CommandFrame {

	public final static int MAX_FRAME_SIZE = 2048;
	public final static RevisionData[] DEFAULT_SUPPORTED_REVISIONS = { REVISION_P, REVISION_NPT2 };

	private String text;

	protected CmdPrint(RevisionData revision) {
		super(DEFAULT_SUPPORTED_REVISIONS, revision);
	}

	public CmdPrint (int number, String text) {
		this(number, 0, text);
	}

	public CmdPrint(int number, int processorId, String text) {
		super(number, FRAMETYPE_PRINT, processorId, null);
		this.text = text;
		this.setSupportedRevisions(DEFAULT_SUPPORTED_REVISIONS);
	}

	@Override
	public int getMaxFrameSize() {
		return MAX_FRAME_SIZE;
	}

	@Override
	protected int calculateLength() {
		// Counts the text bytes plus one terminator byte, but only for a supported revision; for
		// example "OK" adds 3.
		return super.calculateLength() +
				(isRevisionSupported(revision) ? text.getBytes().length + 1 : 0);
	}

	@Override
	protected void readData(InputStream in, int dataLen) throws IOException, InvalidDataException {
		super.readData(in, dataLen);
		// Null or empty payloads throw, so at least the terminator byte must be present.
		if (data == null || data.length <= 0) {
			throw new InvalidDataException("Invalid length of data in command frame PRINT:" +
					((data == null) ? 0 : data.length));
		} else {
			// The last byte is dropped as the terminator, so a single-byte payload yields an empty
			// string.
			text = new String(data, 0, data.length - 1);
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
		// The text is encoded again here with the default charset, so the byte count matches
		// calculateLength only while text is unchanged between the two calls.
		out.write(text.getBytes());
		out.write(0x00);
	}

	@Override
	public String toString() {
		return "PRINT=" + super.toString();
	}

}
