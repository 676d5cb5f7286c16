/*
 * Builds a command frame of type FRAMETYPE_DISABLEMAINTENANCEDISPLAY that is addressed to a
 * processor and carries no payload. The constructors fix the type and the supported revisions, and
 * validateData rejects any payload.
 */
package com.alnolix.protocol.millennium.apw;

import com.alnolix.naming.u32.RevisionData;

public class CmdDisableMaintenanceDisplay extends ProcessorFrameImpl implements CommandFrame {

	public final static int MAX_FRAME_SIZE					= 2048;
	public final static RevisionData[] DEFAULT_SUPPORTED_REVISIONS = { REVISION_P };

	protected CmdDisableMaintenanceDisplay(RevisionData revision) {
		super(DEFAULT_SUPPORTED_REVISIONS, revision);
	}

	public CmdDisableMaintenanceDisplay (int number) {
		this(number, 0);
	}

	/**
	 * Passes null as the payload, so the frame carries only header fields; the one-argument
	 * constructor uses processor 0.
	 */
	public CmdDisableMaintenanceDisplay(int number, int processorId) {
		super(number, FRAMETYPE_DISABLEMAINTENANCEDISPLAY, processorId, null);
		this.setSupportedRevisions(DEFAULT_SUPPORTED_REVISIONS);
	}

	@Override
	public int getMaxFrameSize() {
		return MAX_FRAME_SIZE;
	}

	@Override
	protected void validateData(byte[] data) throws IllegalArgumentException {
		// Null and a zero-length array both pass, but one byte or more throws.
		if (data != null && data.length > 0) {
			throw new IllegalArgumentException("Command frame <DISABLE DEFAULT MAINTENANCE DISPLAY> must not contain any data");
		}
	}

	@Override
	public String toString() {
		return "DISABLE_MAINTENANCE_DISPLAY=" + super.toString();
	}

}
