package com.alnolix.protocol.millennium.apw;

import com.alnolix.millennium.util.ByteUtils;
import com.alnolix.naming.u32.RevisionData;

/**
 * This class represents the CLOSE_ACK frame.
 */
public class ReplyCloseAck
extends FrameImpl
implements ReplyFrame
{
	/**
	 * Create a new frame with a given revision.
	 * @param	revision	Revision of the protocol to use.
	 */
	protected ReplyCloseAck(RevisionData revision)
	{
		super(revision);
	}

	/**
	 * Create an initialized frame.
	 *
	 * @param	number			Frame number.
	 */
	public ReplyCloseAck(
		int number
		)
	{
		// Type 4 with one zero data byte, and no processor identifier since this extends FrameImpl
		// directly.
		super(number, 4, ByteUtils.byteToByteArray((byte)0));
	}

	/**
	 * Validate the type.
	 * @param	type1				The type to validate.
	 * @exception	IllegalArgumentException	If the type is not correct.
	 */	
	protected void validateType(int type1)
	{
		super.validateType(type1);
		if (type1 != 4)
		{
			throw new IllegalArgumentException("Invalid type of reply frame: " + type1);
		}
	}
    
    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        return "CLOSE_ACK=" + super.toString();
    }
}
