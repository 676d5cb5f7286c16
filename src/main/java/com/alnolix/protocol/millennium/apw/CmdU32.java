/*
 * Carries a FRAMETYPE_U32CMD command with an opaque payload, addressed by default to processor 255
 * (DEFAULT_ALLPROCESSORS_ID); the accepted revisions are J, K, M, P and NPT2.
 */
package com.alnolix.protocol.millennium.apw;

import com.alnolix.naming.u32.RevisionData;

import java.io.IOException;
import java.io.OutputStream;

public class CmdU32 extends ProcessorFrameImpl implements CommandFrame {

	public final static int DEFAULT_ALLPROCESSORS_ID = 0xff; // 255: Used for U32: Asks for configuration for all processors
	public final static int MAX_FRAME_SIZE = 2048;
	public final static RevisionData[] DEFAULT_SUPPORTED_REVISIONS = { REVISION_J, REVISION_K, REVISION_M, REVISION_P, REVISION_NPT2 };

	protected CmdU32(RevisionData revision) {
		super(DEFAULT_SUPPORTED_REVISIONS, revision);
	}

	public CmdU32(int number, byte[] data) {
		this(number, DEFAULT_ALLPROCESSORS_ID, data);
	}

	public CmdU32(int number, int processorId, byte[] data) {
		super(number, FRAMETYPE_U32CMD, processorId, data);
		this.setSupportedRevisions(DEFAULT_SUPPORTED_REVISIONS);
	}

	@Override
	public int getMaxFrameSize() {
		return MAX_FRAME_SIZE;
	}

	@Override
	protected void writeData(OutputStream out) throws IOException {
		// The one-argument form always logs, because it delegates with log set to true.
		writeData(out, true);
	}

	@Override
	protected void writeData(OutputStream out, boolean log) throws IOException {
		// Adds nothing to the superclass encoding, so the payload goes out exactly as the
		// superclass writes it.
		super.writeData(out, log);
	}

	@Override
	public String toString() {
		return "U32=" + super.toString();
	}
}
