package com.alnolix.protocol.millennium.apw;

import com.alnolix.millennium.util.ByteUtils;
import com.alnolix.naming.u32.RevisionData;

import java.util.ArrayList;

/**
 * This class represents the NACK frame.
 */
public class ReplyNack
extends ProcessorFrameImpl
implements ReplyFrame
{
	/**
	 * Return codes for NACK frames.
	 */
	public static final int RETCODE_NOERROR 				= 0;
	public static final int RETCODE_INVALIDDATALENGTH		= 1;
	public static final int RETCODE_UNKNOWNCOMMAND			= 2;
	public static final int RETCODE_TIMEOUT					= 3;
	public static final int RETCODE_INVALIDFRAMENUMBER		= 4;
	public static final int RETCODE_RXTXBUFFEROVERFLOW		= 5;
	public static final int RETCODE_UNKNOWNPROCID			= 6;
	public static final int RETCODE_UNEXPECTEDFRAME			= 7;
	public static final int RETCODE_INTERNALERROR			= 8;
	public static final int RETCODE_UNKNOWNCOUNTERTYPE		= 9;
	public static final int RETCODE_UNKNOWNCOUNTERID		= 10;
	public static final int RETCODE_UNSUPPORTEDCOMMAND		= 255;

	public static final int[] RETURN_CODES = 
	{
		RETCODE_NOERROR,
		RETCODE_INVALIDDATALENGTH,
		RETCODE_UNKNOWNCOMMAND,
		RETCODE_TIMEOUT,
		RETCODE_INVALIDFRAMENUMBER,
		RETCODE_RXTXBUFFEROVERFLOW,
		RETCODE_UNKNOWNPROCID,
		RETCODE_UNEXPECTEDFRAME,
		RETCODE_INTERNALERROR,
		RETCODE_UNKNOWNCOUNTERTYPE,
		RETCODE_UNKNOWNCOUNTERID,
		RETCODE_UNSUPPORTEDCOMMAND,
	};

	public static final int MAX_FRAME_SIZE = 2048;
	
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
	protected ReplyNack(RevisionData revision)
	{
		super(DEFAULT_SUPPORTED_REVISIONS, revision);
	}
	
	/**
	* Create a new frame with a given revision.
	* @param	revision	Revision of the protocol to use.
	* @param	inList		List of the already read bytes.
	*/
	protected ReplyNack(RevisionData revision, ArrayList<Byte> inList)
	{
		super(DEFAULT_SUPPORTED_REVISIONS, revision);
        listIn = inList;
	}

	public ReplyNack(
   int number,
   int returnCode, byte[] data)
	{
		// The data is the return code byte followed by the extra bytes, for example code 3 with
		// {7} gives {3, 7}; the processor identifier is always DEFAULT_PROCID.
		super(number, FRAMETYPE_NACK, DEFAULT_PROCID, 
                  ByteUtils.concatenate(
                     ByteUtils.byteToByteArray((byte)returnCode), data)
         );
        
        setSupportedRevisions(DEFAULT_SUPPORTED_REVISIONS);
	}
	
	public ReplyNack(
   int number,
   int returnCode)
	{
      // Empty extra data gives a one byte payload holding only the return code.
      this(number, returnCode, new byte[0]);
      setSupportedRevisions(DEFAULT_SUPPORTED_REVISIONS);
	}

	public int getMaxFrameSize()
	{
		return MAX_FRAME_SIZE;
	}

	public int getReturnCode()
	{
		// Read unsigned, so RETCODE_UNSUPPORTEDCOMMAND comes back as 255.
		return data[0] & 0xFF;
	}

	/**
	* Validate the type.
	* @param	type							The type to validate.
	* @exception	IllegalArgumentException	If the type is not correct.
	*/	
	protected void validateType(int type)
	{
		super.validateType(type);
		if (type != FRAMETYPE_NACK)
		{
			throw new IllegalArgumentException("Invalid type of reply frame: " + type);
		}
	}

	/**
	* Validate the frame data.
	* @param	data				The frame data.
	* @throws	IllegalArgumentException		If the input data is not valid.
	*/
	protected void validateData(byte[] data)
	{
		// At least one byte is required, because the first byte is the return code.
		if (data == null || data.length < 1)
		{
			throw new IllegalArgumentException("Invalid reply data");
		}
		boolean found = false;
		for (int i = 0; i < RETURN_CODES.length; i++)
		{
			// Compares against the byte cast of each code, so 255 matches a stored byte of -1.
			if (data[0] == (byte)RETURN_CODES[i])
			{
				found = true;
				break;
			}
		}
		if (!found)
		{
			throw new IllegalArgumentException("Unknown return code: " + data[0]);
		}
		// The return code is checked first; the parent's checks run only for a known code.
		super.validateData(data);
	}
	
	/**
     * {@inheritDoc}
     */
    public String toString()
    {
        return "NACK=" + super.toString();
    }
}
