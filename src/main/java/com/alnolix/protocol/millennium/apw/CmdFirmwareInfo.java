/*
 * Builds a FRAMETYPE_FIRMWARE command frame with no payload for a processor; validateType refuses
 * any other type when a frame is checked.
 */
package com.alnolix.protocol.millennium.apw;

import com.alnolix.naming.u32.RevisionData;

public class CmdFirmwareInfo extends ProcessorFrameImpl implements CommandFrame {

	public final static int MAX_FRAME_SIZE = 2048;
	public final static RevisionData[] DEFAULT_SUPPORTED_REVISIONS = { REVISION_P };

	/**
	 * Builds a frame with sequence number 0 and processor 0, but unlike the public constructors it
	 * does not call setSupportedRevisions.
	 */
	protected CmdFirmwareInfo() {
		super(0, FRAMETYPE_FIRMWARE, 0, null);
	}

	protected CmdFirmwareInfo(RevisionData revision) {
		super(DEFAULT_SUPPORTED_REVISIONS, revision);
	}

	public CmdFirmwareInfo (int number) {
		this(number, 0);
	}

	public CmdFirmwareInfo(int number, int processorId) {
		super(number, FRAMETYPE_FIRMWARE, processorId, null);
		this.setSupportedRevisions(DEFAULT_SUPPORTED_REVISIONS);
	}

	@Override
	public int getMaxFrameSize() {
		return MAX_FRAME_SIZE;
	}

	@Override
	protected void validateType(int type ) {
		super.validateType(type);
		// The superclass check runs first, and then any type other than FRAMETYPE_FIRMWARE throws.
		if (type != FRAMETYPE_FIRMWARE) {
			throw new IllegalArgumentException("Invalid type of command frame: " + type);
		}
	}

	@Override
	public String toString() {
		return "FIRMWARE=" + super.toString();
	}

}
