/*
 * Wraps a read-parameters command as a plain FrameImpl with no processor ID, carrying whatever
 * payload it is given; validateType rejects any frame type other than FRAMETYPE_READPARAM after
 * the superclass check.
 */
package com.alnolix.protocol.millennium.apw;

import com.alnolix.naming.u32.RevisionData;

public class CmdReadParameters extends FrameImpl implements CommandFrame {

	public final static int MAX_FRAME_SIZE = 2048;

	protected CmdReadParameters(RevisionData revision) {
		super(revision);
	}

	public CmdReadParameters (int number, byte[] data) {
		super(number, FRAMETYPE_READPARAM, data);
	}

	@Override
	public int getMaxFrameSize() {
		return MAX_FRAME_SIZE;
	}

	@Override
	protected void validateType(int type ) {
		super.validateType(type);
		if (type != FRAMETYPE_READPARAM) {
			throw new IllegalArgumentException("Invalid type of command frame: " + type);
		}
	}

	@Override
	public String toString() {
		return "READ_PARAMETERS=" + super.toString();
	}

}
