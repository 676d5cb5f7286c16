package com.alnolix.protocol.millennium.apw;

import com.alnolix.naming.u32.RevisionData;

/**
 *	This class represents the Command frame with type = 10.
 *		[Length]	Length of frame.
 *		[Number]	Applicative frame number.
 *		[Type]		Frame type (= 10).
 */
public class CmdWriteParameters
	extends FrameImpl
	implements CommandFrame {
/*-----------------------------------------------------------------*/
/*	Class	   	    public constants									*/
/*-----------------------------------------------------------------*/
	public static final int MAX_FRAME_SIZE				= 2048;
/*-----------------------------------------------------------------*/
/*	Class	   	    Constructors   										*/
/*-----------------------------------------------------------------*/
/**
 *	Constructor of the class CmdWriteParameters.
 */
	protected CmdWriteParameters(RevisionData revision) {
		// Revision-only constructor used when the frame is read from a stream; number, type and
		// data are filled in later by readObject.
		super(revision);
	}


	public CmdWriteParameters(int number, byte[] data) {
		// Rejects data whose header plus length exceeds the 2048-byte limit of this frame type,
		// because getMaxFrameSize is overridden.
		super(number, FRAMETYPE_WRITEPARAM, data);
	}

/*-----------------------------------------------------------------*/
/*	Class   	    Overridden methods									*/
/*-----------------------------------------------------------------*/
	public int getMaxFrameSize() {
		// Narrows the limit from 7 KB in FrameImpl to 2048 bytes; validateLength and validateData
		// both use this value.
		return MAX_FRAME_SIZE;
	}


	protected void validateType(int type) {
		// The base check runs first, so a type outside TYPES gets the generic message before this
		// stricter test.
		super.validateType(type);
		if (type != FRAMETYPE_WRITEPARAM)
			throw new IllegalArgumentException("Invalid type of command frame: " + type);
	}


	public String toString() {
		return "WRITE_PARAMETERS=" + super.toString();
	}
}
