/*
 * Builds a FRAMETYPE_GETCONF command frame that passes its payload through unchanged. When no
 * processor ID is given, the frame targets DEFAULT_ALLPROCESSORS_ID (255).
 */
package com.alnolix.protocol.millennium.apw;

import com.alnolix.naming.u32.RevisionData;

public class CmdGetConfig extends ProcessorFrameImpl implements CommandFrame {

	public final static int DEFAULT_ALLPROCESSORS_ID = 0xff; // 255: Used for GetConfig: Asks for configuration for all processors
	public final static int MAX_FRAME_SIZE = 2048;
	public final static RevisionData[] DEFAULT_SUPPORTED_REVISIONS = { REVISION_J, REVISION_K, REVISION_M, REVISION_P, REVISION_NPT2 };

	protected CmdGetConfig() {
		super(0, FRAMETYPE_GETCONF, 0, null);
	}

	/**
	 * Calls the single-argument superclass constructor, not the one that takes a revision list as
	 * the sibling commands do.
	 */
	protected CmdGetConfig(RevisionData revision) {
		super (revision);
	}

	public CmdGetConfig(int number, byte[] data) {
		this(number, DEFAULT_ALLPROCESSORS_ID, data);
	}

	public CmdGetConfig(int number, int processorId, byte[] data) {
		super(number, FRAMETYPE_GETCONF, processorId, data);
		this.setSupportedRevisions(DEFAULT_SUPPORTED_REVISIONS);
	}

	@Override
	public int getMaxFrameSize() {
		return MAX_FRAME_SIZE;
	}

	@Override
	public String toString() {
		return "GET_CONFIG=" + super.toString();
	}

}
