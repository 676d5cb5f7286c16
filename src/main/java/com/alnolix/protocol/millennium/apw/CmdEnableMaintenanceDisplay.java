/*
 * Builds a command frame of type FRAMETYPE_ENABLEMAINTENANCEDISPLAY that is addressed to a
 * processor and carries no payload. The constructors fix the type and the supported revisions, and
 * validateData rejects any payload.
 */
package com.alnolix.protocol.millennium.apw;

import com.alnolix.naming.u32.RevisionData;

public class CmdEnableMaintenanceDisplay extends ProcessorFrameImpl implements CommandFrame {

	public final static int MAX_FRAME_SIZE					= 2048;
	public final static RevisionData[] DEFAULT_SUPPORTED_REVISIONS = { REVISION_P };

	protected CmdEnableMaintenanceDisplay(RevisionData revision) {
		super(DEFAULT_SUPPORTED_REVISIONS, revision);
	}

	public CmdEnableMaintenanceDisplay (int number) {
		this(number, 0);
	}

	/**
	 * Passes null as the payload, so the frame carries only header fields; the one-argument
	 * constructor uses processor 0.
	 */
	public CmdEnableMaintenanceDisplay(int number, int processorId) {
		super(number, FRAMETYPE_ENABLEMAINTENANCEDISPLAY, processorId, null);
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
			throw new IllegalArgumentException("Command frame <ENABLE DEFAULT MAINTENANCE DISPLAY> must not contain any data");
		}
	}

	@Override
	public String toString() {
		return "ENABLE_MAINTENANCE_DISPLAY=" + super.toString();
	}

}
