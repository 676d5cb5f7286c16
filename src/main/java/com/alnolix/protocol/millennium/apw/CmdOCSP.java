/*
 * Carries a FRAMETYPE_OCSP command whose payload is passed straight to the superclass. It is
 * addressed to processor 0 unless another ID is given, and its maximum frame size is 4096 bytes,
 * twice the 2048 used by most sibling commands.
 */
package com.alnolix.protocol.millennium.apw;

import com.alnolix.naming.u32.RevisionData;

public class CmdOCSP extends ProcessorFrameImpl implements CommandFrame {

	public final static int MAX_FRAME_SIZE = 2 * 2048; 

	protected CmdOCSP(RevisionData revision) {
		super(DEFAULT_SUPPORTED_REVISIONS, revision);
	}

	public CmdOCSP(int number, int processorId, byte[] data) {
		super(number, FRAMETYPE_OCSP, processorId, data);
		this.setSupportedRevisions(DEFAULT_SUPPORTED_REVISIONS);
	}

	public CmdOCSP(int number, byte[] data) {
		this(number, 0, data);
	}

	@Override
	public int getMaxFrameSize() {
		return MAX_FRAME_SIZE;
	}



	@Override
	protected void validateType(int type ) {
		super.validateType(type);
		// The superclass check runs first, and then any other type throws.
		if (type != FRAMETYPE_OCSP) {
			throw new IllegalArgumentException("Invalid type of command frame: " + type);
		}
	}

	@Override
	public String toString() {
		return "OCSP =" + super.toString();
	}

}
