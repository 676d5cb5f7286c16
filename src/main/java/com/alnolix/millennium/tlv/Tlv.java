package com.alnolix.millennium.tlv;

import com.alnolix.millennium.MillenniumInternalException;
import com.alnolix.millennium.util.ByteUtils;
import com.alnolix.util.StreamUtils;
import com.alnolix.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *
 * A TLV entity of the protocol.<br>
 * This class shall be inherited to process different types of TLV objects.<br>
 *
 */
public abstract class Tlv
{
	/**
	 * Byte order selectors; the LENGTH field written and read below is always big endian
	 * regardless of these.
	 */
	public final static int BYTEORDER_LITTLE_ENDIAN = 1;
	public final static int BYTEORDER_BIG_ENDIAN = 2;
	public final static int DEFAULT_BYTEORDER = BYTEORDER_LITTLE_ENDIAN;
	
	//TAGS
	public final static byte[] TAG_DIGITAL_SIGNATURE = {(byte)0xD8};
	public final static byte[] TAG_HASH = {(byte)0xD9};
	public final static byte[] TAG_FILE_NAME = {(byte)0xDF, (byte)0x52};
	/**
	 * Several tags share one encoding, so a TLV cannot tell these aliases apart; the name only
	 * documents the context where the tag is used.
	 */
	public final static byte[] TAG_SERVER_NAME = Tlv.TAG_FILE_NAME;
	public final static byte[] TAG_ROM_CODE_VERSION = {(byte)0xDF, (byte)0x53};
	public final static byte[] TAG_REVISION = {(byte)0xDF, (byte)0x53};
	public final static byte[] TAG_ROM_CODE_CREATION_DATE = {(byte)0xDF, (byte)0x54};
	public final static byte[] TAG_CREATION_DATE = {(byte)0xDF, (byte)0x54};
	public final static byte[] TAG_ROM_CODE_REFERENCE_ID = {(byte)0xDF, (byte)0x55};
	public final static byte[] TAG_REFERENCE_ID = {(byte)0xDF, (byte)0x55};
	public final static byte[] TAG_DF56 = {(byte)0xDF, (byte)0x56};
	public final static byte[] TAG_CRC_INSTALLATION_DATE = {(byte)0xDF, (byte)0x57};
	public final static byte[] TAG_CONSISTENCY_VALUE = {(byte)0xDF, (byte)0x57};
	public final static byte[] TAG_DF58 = {(byte)0xDF, (byte)0x58};
	public final static byte[] TAG_KEY_INDEX = {(byte)0xDF, (byte)0x59};
	public final static byte[] TAG_KEY_ALGORITHM_INDICATOR = {(byte)0xDF, (byte)0x5A};
	public final static byte[] TAG_INTEGRITY_ALGORITHM_INDICATOR = {(byte)0xDF, (byte)0x5B};
	public final static byte[] TAG_SIGNATURE_GENERATION_DEVICE_ID = {(byte)0xDF, (byte)0x5C};
	public final static byte[] TAG_DF5D = {(byte)0xDF, (byte)0x5D};
	public final static byte[] TAG_PROGRAM_ENTRY_POINT = {(byte)0xDF, (byte)0x5F};
	public final static byte[] TAG_DF60 = {(byte)0xDF, (byte)0x60};
	public final static byte[] TAG_DF61 = {(byte)0xDF, (byte)0x61};
	public final static byte[] TAG_DF62 = {(byte)0xDF, (byte)0x62};
	public final static byte[] TAG_DF63 = {(byte)0xDF, (byte)0x63};
	public final static byte[] TAG_DF64 = {(byte)0xDF, (byte)0x64};
	public final static byte[] TAG_DF65 = {(byte)0xDF, (byte)0x65};
	public final static byte[] TAG_DF66 = {(byte)0xDF, (byte)0x66};
	public final static byte[] TAG_DF67 = {(byte)0xDF, (byte)0x67};
	public final static byte[] TAG_DF68 = {(byte)0xDF, (byte)0x68};
	public final static byte[] TAG_DF69 = {(byte)0xDF, (byte)0x69};
	public final static byte[] TAG_DF6A = {(byte)0xDF, (byte)0x6A};
	public final static byte[] TAG_DF6B = {(byte)0xDF, (byte)0x6B};
	public final static byte[] TAG_DF6C = {(byte)0xDF, (byte)0x6C};
	public final static byte[] TAG_DF6D = {(byte)0xDF, (byte)0x6D};
	/**
	 * Chosen here (the code does not fix them): system name and application type, the first two
	 * children of a configuration template (FF73), before its DF6C/DF6D dates and DF52 names.
	 */
	public final static byte[] TAG_SYSTEM_NAME = Tlv.TAG_DF68;
	public final static byte[] TAG_APPLICATION_TYPE = Tlv.TAG_DF69;
	public final static byte[] TAG_DF71 = {(byte)0xDF, (byte)0x71};
	public final static byte[] TAG_DF72 = {(byte)0xDF, (byte)0x72};
	/**
	 * Chosen here: the optional application name in a config file's additional data (FB), between
	 * the flags (DF71) and the configuration template (FF73).
	 */
	public final static byte[] TAG_OPTF_APPLICATION_NAME = Tlv.TAG_DF72;
	public final static byte[] TAG_DF74 = {(byte)0xDF, (byte)0x74};
	public final static byte[] TAG_DF75 = {(byte)0xDF, (byte)0x75};
	public final static byte[] TAG_FIRMWARE_NAME = {(byte)0xDF, (byte)0x80};
	public final static byte[] TAG_FIRMWARE_INFO = {(byte)0xDF, (byte)0x81};
	public final static byte[] TAG_PROC_TYPE = {(byte)0xDF, (byte)0x81};
	public final static byte[] TAG_PROC_SN = {(byte)0xDF, (byte)0x82};
	public final static byte[] TAG_PROC_PROTO_TYPE = {(byte)0xDF, (byte)0x83};
	public final static byte[] TAG_PROC_PROTO_VERSION = {(byte)0xDF, (byte)0x84};
	public final static byte[] TAG_PROC_PROTO_MAX = {(byte)0xDF, (byte)0x85};
	public final static byte[] TAG_PROC_SAP = {(byte)0xDF, (byte)0x86};
	public final static byte[] TAG_ASIC_VERSION = {(byte)0xDF, (byte)0x80, (byte)0x00};
	public final static byte[] TAG_ROM_KEYS_VERSION = {(byte)0xDF, (byte)0x80, (byte)0x01};
	public final static byte[] TAG_TERMINAL_MANUFACTURER_ID = {(byte)0xDF, (byte)0x80, (byte)0x04};
	public final static byte[] TAG_TERMINAL_SERIAL_NUMBER = {(byte)0xDF, (byte)0x80, (byte)0x05};
	public final static byte[] TAG_TERMINAL_REFERENCE_ID = {(byte)0xDF, (byte)0x80, (byte)0x06};
	public final static byte[] TAG_TERMINAL_MANUFACTURING_DATE = {(byte)0xDF, (byte)0x80, (byte)0x07};
	public final static byte[] TAG_TERMINAL_INSTALLATION_DATE = {(byte)0xDF, (byte)0x80, (byte)0x08};
	public final static byte[] TAG_BATTERY_INSTALLATION_DATE = {(byte)0xDF, (byte)0x80, (byte)0x09};
	public final static byte[] TAG_ORDER_IDENTIFICATION = {(byte)0xDF, (byte)0x80, (byte)0x62};
	public final static byte[] TAG_CIPHER_BLOCK = {(byte)0xDF, (byte)0x80, (byte)0x63};
	public final static byte[] TAG_PATH = {(byte)0xDF, (byte)0x80, (byte)0x64};
	public final static byte[] TAG_OPTIONS = {(byte)0xDF, (byte)0x80, (byte)0x65};
	public final static byte[] TAG_MAINTENANCE_START = Tlv.TAG_OPTIONS;
	public final static byte[] TAG_FILE_TYPE = Tlv.TAG_OPTIONS;
	public final static byte[] TAG_ERROR_CODE = {(byte)0xDF, (byte)0x80, (byte)0x66};
	public final static byte[] TAG_NEW_FILE_NAME = {(byte)0xDF, (byte)0x80, (byte)0x67};
	public final static byte[] TAG_NEW_DIR_NAME = Tlv.TAG_NEW_FILE_NAME;
	public final static byte[] TAG_VOLUME_STATUS = {(byte)0xDF, (byte)0x80, (byte)0x68};
	public final static byte[] TAG_DATA_INDEX_REQUESTED = {(byte)0xDF, (byte)0x80, (byte)0x69};
	public final static byte[] TAG_MAX_BLOCK_SIZE = {(byte)0xDF, (byte)0x80, (byte)0x6B};
	public final static byte[] TAG_BLOCK_NUMBER = {(byte)0xDF, (byte)0x80, (byte)0x6C};
	public final static byte[] TAG_MNT_VERSION = {(byte)0xDF, (byte)0x80, (byte)0x70};
	public final static byte[] TAG_SSA_CORE = {(byte)0xDF, (byte)0x80, (byte)0x71};
	public final static byte[] TAG_USED_CRYPTOSET = {(byte)0xDF, (byte)0x81, (byte)0x00};
	public final static byte[] TAG_PROGRAM_HEADER = {(byte)0xFA};
	public final static byte[] TAG_PROGRAM_FILE_ADD_DATA = {(byte)0xFB};
	public final static byte[] TAG_PREKERNEL_HEADER = {(byte)0xFC};
	public final static byte[] TAG_TERMINAL_CONFIG = {(byte)0xFC};
	public final static byte[] TAG_TERMINAL_FIRMWARE = {(byte)0xFC};
	public final static byte[] TAG_PROGRAM_FILE_HEADER = {(byte)0xFE};
	public final static byte[] TAG_CRYPTOGRAPHIC_IDENTIFICATION = {(byte)0xFF, (byte)0x50};
	public final static byte[] TAG_PROGRAM_IDENTIFICATION = {(byte)0xFF, (byte)0x51};
	public final static byte[] TAG_TERMINAL_GUARANTEE_DATA = {(byte)0xFF, (byte)0x5E};
	public final static byte[] TAG_FF6F = {(byte)0xFF, (byte)0x6F};
	public final static byte[] TAG_EXTRA_SECURITY = {(byte)0xFF, (byte)0x70};
	public final static byte[] TAG_CONFIGURATION_TEMPLATE = {(byte)0xFF, (byte)0x73};
	public final static byte[] TAG_ASIC_ROM_IDENTIFICATION = {(byte)0xFF, (byte)0x78};
	public final static byte[] TAG_MANUFACTURING_TERMINAL_CONTROLS = {(byte)0xFF, (byte)0x7A};
	public final static byte[] TAG_MAINTENANCE_ORDER_HEADER = {(byte)0xFF, (byte)0x80, (byte)0x60};
	public final static byte[] TAG_SERVER_SECURITY_BLOCK = {(byte)0xFF, (byte)0x80, (byte)0x61};
	public final static byte[] TAG_PROCESSOR = {(byte)0xFF, (byte)0xA0};
	public final static byte[] TAG_FIRMWARE = {(byte)0xFF, (byte)0xA1};
	public final static byte[] TAG_CONFIGURATION_DATA = {(byte)0xFF, (byte)0x81, (byte)0x72};
	public final static byte[] TAG_IMPLEMENTATION_TYPE = {(byte)0xDF, (byte)0x81, (byte)0x73};
	public final static byte[] TAG_IMPLEMENTATION_TYPE_DEF = {(byte)0xDF, (byte)0x81, (byte)0x74};
	public final static byte[] TAG_SLOT_INFORMATION = {(byte)0xFF, (byte)0x81, (byte)0x76};
	public final static byte[] TAG_SLOT_DEF = {(byte)0xDF, (byte)0x81, (byte)0x75};
	public final static byte[] TAG_FUM_BOARD_DATA = {(byte)0xFF, (byte)0x81, (byte)0x7B};
	/**
	 * Chosen here: each FUM board record (FF817B) sits inside a slot information record (FF8176),
	 * and those are direct children of the configuration data (FF8172).
	 */
	public final static byte[] TAG_FUM_BOARD_PARENT = Tlv.TAG_SLOT_INFORMATION;
	public final static byte[] TAG_FUM_MANU_ID = {(byte)0xDF, (byte)0x80, (byte)0x04};
	public final static byte[] TAG_FUM_SN = {(byte)0xDF, (byte)0x80, (byte)0x05};
	public final static byte[] TAG_REF_ID = {(byte)0xDF, (byte)0x80, (byte)0x06};
	public final static byte[] TAG_MANU_DATE = {(byte)0xDF, (byte)0x80, (byte)0x07};
	public final static byte[] TAG_NB_DEV_IMP = {(byte)0xDF, (byte)0x80, (byte)0x01};
	public final static byte[] TAG_BUS_SIZE = {(byte)0xDF, (byte)0x81, (byte)0x77};
	public final static byte[] TAG_EXTRA_ACCESS_TIME = {(byte)0xDF, (byte)0x81, (byte)0x78};
	public final static byte[] TAG_DEV_CONF_DATA = {(byte)0xFF, (byte)0x81, (byte)0x7C};
	/**
	 * readTag stops with an exception when a tag needs more bytes than this.
	 */
	public final static int MAX_TAG_LEN = 4;

	/**
	 * Tag of the TLV
	 */
	protected byte[] tag;
	/**
	 * Number of VALUE bytes; drives how many bytes the LENGTH field takes, and in message-type
	 * composites is kept equal to the sum of the children's encoded sizes.
	 */
	protected int lengthOfValue;
	/**
	 * Set by TlvComposite.add so length changes can propagate up to every ancestor.
	 */
	protected Tlv parent;

	/**
	 * Main constructor
	 *
	 * @param tagBytes The tags of this TLV
	 */
	public Tlv(byte[] tagBytes)
	{
		this.tag = tagBytes;
		lengthOfValue = 0;
		parent = null;
	}

	/** Fills the buffer with this TLV in the TAG / LENGTH / VALUE format
	 * 
	 * @param buffer The buffer where this TLV will be written into
	 * @param offset The start position in the buffer at which this TLV will be written
	 * @return The position in the buffer just after the written data
	 * @throws IndexOutOfBoundsException If this TLV does not fit
	 * between <code>offset</code> (inclusive) and the end of buffer.
	 */
	public int format(byte[] buffer, int offset)
	{
		// Computed first because it throws for lengths outside 0..16777215, before anything is
		// written into the buffer.
		int sizeUsedByLength = getSizeUsedByLength();
	
		System.arraycopy(tag, 0, buffer, offset, tag.length);
	
		offset += tag.length; 
	
		if (sizeUsedByLength == 1)
		{
			// Short form: a value length below 128 fits in one byte with the high bit clear, e.g.
			// 5 is written as 0x05.
			buffer[offset] = (byte)lengthOfValue;
		}
		else
		{
			/* Size used by length is encoded in the first byte */
			buffer[offset] = (byte)((sizeUsedByLength - 1) | 0x80);
	
			// Long form: first byte is 0x80 plus the count of following length bytes, e.g. 300
			// becomes 0x82 0x01 0x2C.
			switch (sizeUsedByLength)
			{
			case 2 :
				/* Value length is coded in one byte */
				buffer[offset + 1] = (byte)(lengthOfValue & 0xFF);
				break;
			case 3 :
				/* Value length is coded in two bytes, big endian */
				ByteUtils.write2(buffer, offset + 1, lengthOfValue, false);
				break;
			case 4 :
				/* Value length is coded in three bytes, big endian */
				ByteUtils.write3(buffer, offset + 1, lengthOfValue, false);
				break;
			default :
				throw new MillenniumInternalException("TLV Parsing Error - Invalid length of field LENGTH");
			}
		}
		
		// Only TAG and LENGTH are written here; subclasses write VALUE at the returned offset.
		return offset + sizeUsedByLength;
	}

	/** Returns a buffer with this TLV in the TAG / LENGTH / VALUE format
	 * 
	 * @return The buffer with this TLV in the TAG / LENGTH / VALUE format
	 */
	public byte[] format()
	{
		// Sized for the whole TLV, so subclasses that add their VALUE in format(byte[], int) fit
		// exactly when lengthOfValue matches what they write.
		byte[] buffer = new byte[getLengthOfTlv()];
		
		format(buffer, 0);
		return buffer;
	}
	
	
	/** Read the TAG of an object from the stream
	 * @param in The stream
	 * @return The tag read
	 * @throws IOException If any I/O error occurs or no TAG byte could be read
	 */
	public static byte[] readTag(InputStream in) throws IOException
	{
		// A first byte with all five low bits set announces more tag bytes;
		// a following byte with the high bit cleared is the last one
		final byte firstByteMask = (byte)0x1F;
		// High bit set on a subsequent tag byte means another byte follows.
		final byte lastByteMask = (byte)0x80;
		byte[] buf = new byte[Tlv.MAX_TAG_LEN];
		
		for (int i=0; i<buf.length; i++)
		{
			// End of stream gives -1, which becomes 0xFF and is taken as a continuing tag byte.
			byte b = (byte)in.read(); 
			
			//If first byte
			if (i == 0)
			{
				//If only one byte
				if ((b & firstByteMask) != firstByteMask) 
				{
					byte[] tag = new byte[1];
					
					tag[0] = b;
					return tag;
				}
				else
				{
					//We keep the first byte
					buf[0] = b;
				}
			}
			else
			{
				//We keep the byte in the buffer
				buf[i] = b;
				//If last byte
				if ((b & lastByteMask) == 0) 
				{
					// Tag length is i + 1, e.g. DF 80 05 ends at i = 2 and returns three bytes.
					byte[] tag = new byte[i+1];
					
					System.arraycopy(buf, 0, tag, 0, tag.length);
					return tag;
				}
			}
		}
	
		//The tag has more bytes than the maximum size
		throw new MillenniumInternalException("Tag is too long");
	}
	
	/**
	 * Writes this object in TAG / LENGTH / VALUE format in the stream and may rise an exception if the value field can not be filled.
	 * 
	 * @param out The output stream
	 * @throws IOException If an I/O error occurs. In particular, an {@link IOException} may be thrown if the output stream has been closed.
	 */
	public void  writeObject(OutputStream out) throws IOException
	{
		// Same LENGTH encoding as format(byte[], int); the two must stay in step so stream and
		// buffer output match.
		int sizeUsedByLength = getSizeUsedByLength();
		byte[] buffer = new byte[sizeUsedByLength];
	
		if (sizeUsedByLength == 1)
		{
			buffer[0] = (byte)lengthOfValue;
		}
		else
		{
			/* Size used by length is encoded in the first byte */
			buffer[0] = (byte)((sizeUsedByLength - 1) | 0x80);
	
			switch (sizeUsedByLength)
			{
			case 2 :
				/* Value length is coded in one byte */
				buffer[1] = (byte)(lengthOfValue & 0xFF);
				break;
			case 3 :
				/* Value length is coded in two bytes, big endian */
				ByteUtils.write2(buffer, 1, lengthOfValue, false);
				break;
			case 4 :
				/* Value length is coded in three bytes, big endian */
				ByteUtils.write3(buffer, 1, lengthOfValue, false);
				break;
			default :
				throw new MillenniumInternalException("TLV Formatting Error - Invalid length of field LENGTH");
			}
		}
		
		// Only TAG and LENGTH go out here; subclasses write VALUE after calling this.
		out.write(tag, 0, tag.length);
		out.write(buffer, 0, sizeUsedByLength);
	}
	
	/** Reads this object in TAG / LENGTH / VALUE format from the stream.
	 * @param in The input stream
	 * @exception MillenniumInternalException If TAG is invalid or LENGTH is invalid
	 * @throws IOException If any I/O error occurs. In particular, an {@link IOException} may be thrown if the input stream has been closed.
	 */
	public void readObject(InputStream in) throws IOException
	{
		// Ten bytes covers the longest tag (4) and the longest accepted length field (3).
		byte[] buffer = new byte[10];
		int lengthOfLength = 0;
	
		try
		{
			// A preset tag must match the stream exactly; a null tag means any tag is accepted and
			// adopted.
			if (tag != null)
			{
				/* read the TAG */
				StreamUtils.readData(in, buffer, 0, tag.length);
				
				for (int i=0; i<tag.length; i++)
				{
					if (buffer[i] != tag[i])
					{
						throw new MillenniumInternalException("TLV Parsing Error - expected value=" + StringUtils.toHexString(tag) + ", received=" + StringUtils.toHexString(buffer, 0, tag.length));
					}
				}
			}
			else
			{
				tag = readTag(in);
			}
			
			/* read the LENGTH */
			lengthOfLength = ((byte)in.read()) & 0xFF;
	
			/* Check for multi-byte length encoding */
			if (lengthOfLength < 128)
			{
				/* Not multi-byte format */
				lengthOfValue = lengthOfLength;
			}
			else
			{
				// Low seven bits give how many length bytes follow; only 1 to 3 are accepted, e.g.
				// 0x82 reads two bytes.
				lengthOfLength &= 0x7F;
			
				if (lengthOfLength <= 3)
				{
					StreamUtils.readData(in, buffer, 0, lengthOfLength);
				}
			
				switch (lengthOfLength)
				{
				case 1 :
					/* Value length is coded in one byte */
					lengthOfValue = buffer[0] & 0xFF;
					break;
				case 2 :
					/* Value length is coded in two bytes, big endian */
					lengthOfValue = ByteUtils.read2(buffer, 0, false);
					break;
				case 3 :
					/* Value length is coded in three bytes, big endian */
					lengthOfValue = ByteUtils.read3(buffer, 0, false);
					break;
				default :
					throw new MillenniumInternalException("TLV Parsing Error - Invalid length of field LENGTH");
				}
			}
		}
		catch (IOException exception)
		{
			// Any I/O failure while reading TAG or LENGTH is reported as a
			// MillenniumInternalException instead of an IOException.
			throw new MillenniumInternalException("TLV parsing error - Could not read the buffer");
		}
	}
	
	/**
	 * Returns the TAG of this TLV.
	 * @return the TAG of this TLV.
	 */
	public byte[] getTag()
	{
		return tag;
	}
	
	/** Returns the length of the tag.
	 * @return Returns the tag length.
	 */
	protected int getLengthOfTag()
	{
		return tag.length;
	}
	
	/**
	 * Returns the length of the value of this TLV.
	 * @return the length of the value of this TLV.
	 */
	protected int getLengthOfValue()
	{
		return lengthOfValue;
	}
	
	/**
	 * Returns the length of the field LENGTH of this TLV.
	 * @return the length of the field LENGTH of this TLV.
	 */
	protected int getSizeUsedByLength()
	{
		int sizeUsedByLength = 0;
		
		// Range limits match the long-form byte counts: 127 needs 1 byte, 255 needs 2, 65535 needs
		// 3, 16777215 needs 4.
		if ((lengthOfValue >= 0) && (lengthOfValue < 128))
		{
			sizeUsedByLength = 1;
		}
		else if ((lengthOfValue >= 128) && (lengthOfValue < 256))
		{
			sizeUsedByLength = 2;
		}
		else if ((lengthOfValue >= 256) && (lengthOfValue < 65536))
		{
			sizeUsedByLength = 3;
		}
		else if ((lengthOfValue >= 65536) && (lengthOfValue < 16777216))
		{
			sizeUsedByLength = 4;
		}
		else
		{
			throw new MillenniumInternalException("TLV parsing Error - Invalid length of the field LENGTH: " + lengthOfValue);
		}
		
		return sizeUsedByLength;
	}

	/**
	 * Returns the total length of this TLV.
	 * @return the total length of this TLV.
	 */
	protected int getLengthOfTlv()
	{
		// Example: a 2-byte tag with 200 value bytes gives 2 + 2 + 200 = 204.
		return tag.length + getSizeUsedByLength() + lengthOfValue;
	}
	
	public String toString()
	{
		StringBuffer sBuf = new StringBuffer();
		
		for (int i=0; i<tag.length; i++)
		{
			// Only a zero byte is padded; other bytes below 0x10 print as one digit and negative
			// bytes print sign-extended, e.g. 0xDF as FFFFFFDF.
			if (tag[i] == 0) sBuf.append('0');
			sBuf.append(Integer.toHexString(tag[i]).toUpperCase());
		}
		
		return sBuf.toString();
	}
}
