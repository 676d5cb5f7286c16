/*
 * Carries a FRAMETYPE_TEMPLATE command with an opaque payload for a given processor. It reports a
 * 7 KiB maximum frame size, larger than the 2048 bytes of most sibling commands, and its
 * constructors set no supported-revision list.
 */
package com.alnolix.protocol.millennium.apw;

import com.alnolix.naming.u32.RevisionData;

public class CmdTemplate extends ProcessorFrameImpl implements CommandFrame {

	public final static int MAX_FRAME_SIZE = 7 * 1024; // 7k
	public final static int MAX_FRAME_SIZE_INGETRUST = 4 * 1024;	// 4k
	public final static int MIN_FRAME_SIZE = 2 * 1024; // 2k

	protected CmdTemplate(RevisionData revision) {
		super(revision);
	}

	public CmdTemplate(int number, int processorId, byte[] data) {
		super(number, FRAMETYPE_TEMPLATE, processorId, data);
	}

	@Override
	public int getMaxFrameSize() {
		return MAX_FRAME_SIZE;
	}

	@Override
	protected void validateType(int type) {
		super.validateType(type);
		// Any type other than FRAMETYPE_TEMPLATE throws after the superclass check passes.
		if (type != FRAMETYPE_TEMPLATE) {
			throw new IllegalArgumentException("Invalid type of command frame: " + type);
		}
	}

	@Override
	public String toString() {
		return "TEMPLATE=" + super.toString();
	}
}
