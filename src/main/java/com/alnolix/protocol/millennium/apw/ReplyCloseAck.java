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
		super(number, FRAMETYPE_ACK, ByteUtils.byteToByteArray((byte)0));
	}

	/**
	 * Validate the type.
	 * @param	type				The type to validate.
	 * @exception	IllegalArgumentException	If the type is not correct.
	 */	
	protected void validateType(int type)
	{
		super.validateType(type);
		if (type != FRAMETYPE_ACK)
		{
			throw new IllegalArgumentException("Invalid type of reply frame: " + type);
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
