/*
 * Wraps a FRAMETYPE_U16CMD command as a plain FrameImpl with no processor ID, passing the payload
 * through unchanged. Its maximum frame size is only 200 bytes, and validateType rejects other
 * frame types.
 */
package com.alnolix.protocol.millennium.apw;

import com.alnolix.naming.u32.RevisionData;

public class CmdU16 extends FrameImpl implements CommandFrame {

	public final static int MAX_FRAME_SIZE = 200;

	protected CmdU16(RevisionData revision) {
		super(revision);
	}

	public CmdU16(int number, byte[] data) {
		super(number, FRAMETYPE_U16CMD, data);
	}

	@Override
	public int getMaxFrameSize() {
		return MAX_FRAME_SIZE;
	}

	@Override
	protected void validateType(int type ) {
		super.validateType(type);
		if (type != FRAMETYPE_U16CMD) {
			throw new IllegalArgumentException("Invalid type of command frame: " + type);
		}
	}

	@Override
	public String toString() {
		return "U16=" + super.toString();
	}

}
