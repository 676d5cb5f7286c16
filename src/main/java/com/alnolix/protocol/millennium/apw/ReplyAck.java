package com.alnolix.protocol.millennium.apw;

import com.alnolix.millennium.util.ByteUtils;
import com.alnolix.naming.u32.RevisionData;

import java.util.ArrayList;

/**
 * This class represents the ACK frame.
 */
public class ReplyAck
extends ProcessorFrameImpl
implements ReplyFrame
{
	/**
	 * Array of supported revisions.
	 */
	public static final RevisionData[] DEFAULT_SUPPORTED_REVISIONS = 
	{
		REVISION_J,
		REVISION_K,
		REVISION_M,
		REVISION_P,
		REVISION_NPT2,
	};
		 
	/**
	 * Create a new frame with a given revision.
	 * @param	revision	Revision of the protocol to use.
	 */
	protected ReplyAck(RevisionData revision)
	{
		// Uses this class's list, which adds REVISION_J, so revision J frames also carry the
		// identifier byte.
		super(DEFAULT_SUPPORTED_REVISIONS, revision);
	}
	
	/**
	 * Create a new frame with a given revision.
	 * @param	revision	Revision of the protocol to use.
	 * @param	inList		List of the already read bytes.
	 */
	protected ReplyAck(RevisionData revision, ArrayList<Byte> inList)
	{
		super(DEFAULT_SUPPORTED_REVISIONS, revision);
        // Shares the caller's list so bytes read before this frame was created stay in the same
        // record.
        listIn = inList;
	}

	/**
	 * Create an initialized frame.
	 *
	 * @param	number			Frame number.
	 * @param	processorId		Processor Identifier. Ignored for old protocols.
	 */
	public ReplyAck(
		int number,
		int processorId
		)
	{
		// Type 4 with a single zero data byte; validateType accepts only type 4.
		super(number, FRAMETYPE_ACK, processorId, ByteUtils.byteToByteArray((byte)0));
        
        // The initializing parent constructor leaves the default list without REVISION_J, so this
        // list is set explicitly afterwards.
        setSupportedRevisions(DEFAULT_SUPPORTED_REVISIONS);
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
        return "ACK=" + super.toString();
    }
}
