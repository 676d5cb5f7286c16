package com.alnolix.protocol.millennium.apw;

import com.alnolix.naming.u32.RevisionData;
import com.alnolix.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class implements a frame with the optional processor identifier before the data.
 */
public class ProcessorFrameImpl
extends FrameImpl
implements ProcessorFrame
{
	public static final int FIELDLEN_PROCID = 1;		///< Processor Identifier size.
	public static final int DEFAULT_PROCID = 0x00;		///< Default Processor Identifier value.
	protected int processorId;							///< Processor Identifier.

	/**
	 * Array of supported revisions.
	 */
	public static final RevisionData[] DEFAULT_SUPPORTED_REVISIONS = 
	{
		REVISION_K,
		REVISION_M,
		REVISION_P,
		REVISION_NPT2,
	};
		
	protected RevisionData[] supportedRevisions = DEFAULT_SUPPORTED_REVISIONS;

	/**
	 * Create a new frame with a given revision.
	 * @param	supportedRevisions	Supported revisions.
	 * @param	revision			Revision of the protocol to use.
	 */
	public ProcessorFrameImpl(RevisionData[] supportedRevisions, RevisionData revision)
	{
		super(revision);
		this.supportedRevisions = supportedRevisions;
	}

	/**
	 * Create a new frame with a given revision.
	 * @param	revision	Revision of the protocol to use.
	 */
	public ProcessorFrameImpl(RevisionData revision)
	{
		this(DEFAULT_SUPPORTED_REVISIONS, revision);
	}

	/**
	 * Create an initialized frame.
	 *
	 * @param	number			Frame number.
	 * @param	type			Frame type.
	 * @param	processorId		Processor Identifier.
	 * @param	data			Data.
	 */
	public ProcessorFrameImpl(
		int number,
		int type,
		int processorId, 
		byte[] data
		)
	{
		// The parent constructor runs first, so the identifier is validated only after number,
		// type and data are set.
		super(number, type, data);
		validateProcessorId(processorId);
		this.processorId = processorId;
	}

	/**
	 * Retrieve the processor identifier.
	 * @return The processor identifier(if the revision is supported).
	 */
	public int getProcessorId()
	{
		return processorId;
	}

	/**
	 * Get supported revisions.
	 * @return	The supported revisions.
	 */
	public RevisionData[] getSupportedRevisions()
	{
		return supportedRevisions;
	}

	/**
	 * Set supported revisions.
	 * @param	supportedRevisions	The supported revisions.
	 */
	protected void setSupportedRevisions(RevisionData[] supportedRevisions)
	{
		this.supportedRevisions = supportedRevisions;
	}

	/**
	 * Get the header length.
	 * This header length doesn't include the data length.
	 * @return	The header length.
	 */
	public int getHeaderLength()
	{
		// The processor identifier byte counts toward the header only when the current revision is
		// in the supported list, so a frame built for an older revision has a header one byte
		// shorter.
		return super.getHeaderLength() + (isRevisionSupported(revision) ? FIELDLEN_PROCID : 0);
	}
	
	/**
	 * This method returns the length of the frame, including the processor identifier
	 * when the revision supports it.
	 * @return	The frame length.
	 */
	protected int calculateLength()
	{
		// Kept in step with getHeaderLength: the extra byte is added under the same revision test,
		// so the computed length matches what writeData emits.
		return super.calculateLength() + (isRevisionSupported(revision) ? FIELDLEN_PROCID : 0);
	}

	/**
	 * Read the frame's data.
	 * @param	in		The input stream.
	 * @param	dataLen	The data length.
	 * @exception	IOException		In case of communication error.
	 */
	protected void readData(InputStream in, int dataLen)
	throws IOException
	{
		if (isRevisionSupported(revision))
		{
			// InputStream.read returns -1 at end of stream; validateProcessorId below rejects
			// that, so a truncated frame fails with IllegalArgumentException rather than a bogus
			// identifier.
			processorId = in.read();
			byte[] buffer = new byte[1];
			buffer[0] = (byte)processorId;
			// The byte is recorded in listIn before validation, so the received bytes stay
			// complete even when the identifier is rejected.
			listIn.add(buffer[0]);
			StringUtils.printBuffer(buffer, 0, buffer.length, StringUtils.DIRECTION_RECEIVED);
			validateProcessorId(processorId);
		}
		// The identifier byte was already consumed, so the parent reads one byte less; for example
		// dataLen 5 leaves 4 bytes of payload.
		super.readData(in, dataLen - (isRevisionSupported(revision) ? FIELDLEN_PROCID : 0));
	}

	/**
	 * Read the frame's data.
	 * @param	dataOffset	The offset where to read the data.
	 * @param	dataLen		The data length.
	 * @exception	IOException		In case of communication error.
	 */
	protected void readData(int dataOffset, int dataLen)
	throws IOException
	{
		if (isRevisionSupported(revision))
		{
			// Read unsigned, so a stored value from 0x80 to 0xFF stays 128 to 255.
			processorId = data[dataOffset] & 0xFF;
			validateProcessorId(processorId);
		}
		int lenId = (isRevisionSupported(revision) ? FIELDLEN_PROCID : 0);
		// The payload starts after the identifier, at dataOffset plus 0 or 1.
		super.readData(dataOffset + lenId, dataLen - lenId);
	}

	/**
	 * Write the frame's data.
	 * @param	out			The output stream.
	 * @exception	IOException		In case of communication error.
	 */
	protected void writeData(OutputStream out)
	throws IOException
	{
		writeData(out, true);
	}

	/**
	 * Write the frame's data.
	 * @param	out			The output stream.
	 * @param	log			Set to true to log the written data.
	 * @exception	IOException		In case of communication error.
	 */
	protected void writeData(OutputStream out, boolean log)
	throws IOException
	{
		// The identifier is written before the parent's data, mirroring the read order; the
		// revision test must match readData or the peer misaligns by one byte.
		if (isRevisionSupported(revision))
		{
			byte[] buffer = new byte[1];
			buffer[0] = (byte)processorId;
			if (log)
			{
				StringUtils.printBuffer(buffer, 0, buffer.length, StringUtils.DIRECTION_SENT);
			}
			out.write(processorId);
			listOut.add(buffer[0]);
		}
		super.writeData(out, log);
	}

	/**
	 * Check if a revision is supported.
	 * @param	revision	The revision to check.
	 * @return	true if the revision is supported.
	 */
	protected boolean isRevisionSupported(RevisionData revision)
	{
		// A null revision or a null supported list is treated as unsupported, so no identifier
		// byte is read or written.
		if (revision != null && supportedRevisions != null)
		{
			for (int i = 0; i < supportedRevisions.length; i++)
			{
				// Matching uses compareTo rather than identity, so an equal revision object from
				// elsewhere is still recognised.
				if (revision.compareTo(supportedRevisions[i]) == 0)
				{
					return true;
				}
			}
		}
		return false;
	}

    /**
     * Validate the processor Id.
     * @param   processorId     The processor Identifier(byte).
     * @throws  IllegalArgumentException if the value doesn't represent a valid processor Identifier.
     */
    protected void validateProcessorId(int processorId)
    throws IllegalArgumentException
    {
        // Accepts exactly one unsigned byte, 0 to 255; negative values, including -1 at end of
        // stream, are rejected.
        if(!(processorId >= 0 && processorId <= 255))
        {
            throw new IllegalArgumentException("Invalid processor id: " + processorId);
        }
    }

    /**
     * Validate the frame data.
     * @param   data    The frame data.
     * @throws  IllegalArgumentException    If the input data is not valid.
     */
    protected void validateData(byte[] data)
    throws IllegalArgumentException
    {
        super.validateData(data);
    }
	
	/**
	 * {@inheritDoc}
	 */
	public String toString()
	{
		return 
			"{number=" + number + 
			", type=" + type + 
			(isRevisionSupported(revision) ? ", processor=" + processorId : "") +
			", data.length=" + (data == null ? "null" : data.length + "") + "}";
	}
}
