/*
 * Builds, parses and replays frames laid out as a two-byte length field, a one-byte number, a
 * one-byte type and then the data bytes, where the length counts everything after itself. A frame
 * comes either from the public constructor, which checks number, type and data size, or from
 * readObject, which fills the fields from a stream and checks each one as it arrives. The first
 * writeObject or readObject records every byte it handles in listOut or listIn, and later calls
 * replay those recorded bytes instead of the fields. Size limits come from the overridable
 * getMaxFrameSize, so a subclass narrows them for construction, reading and writing alike.
 */
package com.alnolix.protocol.millennium.apw;

import com.alnolix.millennium.util.ByteUtils;
import com.alnolix.naming.u32.RevisionData;
import com.alnolix.util.StreamUtils;
import com.alnolix.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.logging.Logger;

/**
 *	This class is used as a superclass of Command and Response frames. Although they
 * differ in type field value, only newly defined command and response types can be 
 * added explicitly as new constants with type field validation.
 */
public class FrameImpl
	implements Frame, Serializable {
/*-----------------------------------------------------------------*/
/*	Class	   	    public constants									*/
/*-----------------------------------------------------------------*/
	public static final int FIELDLEN_LENGTH			= 2;
	public static final int FIELDLEN_NUMBER			= 1;
	public static final int FIELDLEN_TYPE				= 1;

	/**
	 * validateType accepts only values present here, found by a linear scan, so a new code added
	 * to Frame is rejected until it is listed here as well.
	 */
	public static final int TYPES[] = {
		Frame.FRAMETYPE_CLOSE, Frame.FRAMETYPE_U32CMD, Frame.FRAMETYPE_U16CMD, Frame.FRAMETYPE_ACK, Frame.FRAMETYPE_NACK,
		Frame.FRAMETYPE_GETCONF, Frame.FRAMETYPE_CHECKCONF, Frame.FRAMETYPE_LOGON, Frame.FRAMETYPE_TEMPLATE, Frame.FRAMETYPE_WRITEPARAM,
		Frame.FRAMETYPE_READPARAM, Frame.FRAMETYPE_DISPLAY, Frame.FRAMETYPE_PRINT, Frame.FRAMETYPE_LINEFEED, Frame.FRAMETYPE_CLEARSCREEN,
		Frame.FRAMETYPE_DISABLEMAINTENANCEDISPLAY, Frame.FRAMETYPE_ENABLEMAINTENANCEDISPLAY, Frame.FRAMETYPE_DATETIME, Frame.FRAMETYPE_FIRMWARE, Frame.FRAMETYPE_OCSP
	};

	/**
	 * Limit on the whole frame, length field included: 7 * 1024 = 7168 bytes, which leaves at most
	 * 7164 data bytes after the four header bytes.
	 */
	public static final int MAX_FRAME_SIZE			= 7 * 1024;

	public static final int DEFAULT_NUMBER			= 0;
/*-----------------------------------------------------------------*/
/*	Class	   	    public methods										*/
/*-----------------------------------------------------------------*/
	public static int getHeaderLength(RevisionData revision) {
		// -1 marks a missing revision; any non-null revision gives 2 + 1 + 1 = 4.
		int length = -1;

		if (revision != null)
			length = FIELDLEN_LENGTH + FIELDLEN_NUMBER + FIELDLEN_TYPE;
		return length;
	}
/*-----------------------------------------------------------------*/
/*	Class	   	    instance variables									*/
/*-----------------------------------------------------------------*/
	protected ArrayList<Byte> listOut = null;
	/**
	 * Record of the bytes of the first read, filled as readObject consumes the stream and used to
	 * rebuild the fields on later reads.
	 */
	protected ArrayList<Byte> listIn = null;
	protected int length, number, type;
	protected byte[] data;
	public final static RevisionData REVISION_J			= new RevisionData(0, "J");
	public final static RevisionData REVISION_K 		= new RevisionData(0, "K");
	public final static RevisionData REVISION_M 		= new RevisionData(0, "M");
	public final static RevisionData REVISION_P			= new RevisionData(0, "P");
	public final static RevisionData REVISION_NPT2		= new RevisionData(0, "NPT2");
	public final static RevisionData DEFAULT_REVISION 	= REVISION_P;
	/**
	 * Frames made with the public constructor keep this default P, because only the protected
	 * constructor picks another revision.
	 */
	protected RevisionData revision						= DEFAULT_REVISION;
	protected static final Logger logger = Logger.getLogger("Millennium.ApplicativeProtocolWrapper");
/*-----------------------------------------------------------------*/
/*	Class	   	    Constructors   										*/
/*-----------------------------------------------------------------*/
/**
 *	Constructor of the class FrameImpl.
 */
	protected FrameImpl(RevisionData revision) {
		// Only K, M and NPT2 are kept. J, P, null or any other revision falls back to the default
		// P, and a compareTo result of 0 serves as equality.
		if ((revision != null) && (revision.compareTo(REVISION_K) == 0 || revision.compareTo(REVISION_M) == 0 || revision.compareTo(REVISION_NPT2) == 0))
			this.revision = revision;
		else
			this.revision = DEFAULT_REVISION;
	}
	

	public FrameImpl(int number, int type, byte[] data) {
		// These validators are overridable and run during construction, so a subclass's
		// getMaxFrameSize and extra type checks already apply here.
		validateNumber(number);
		validateType(type);
		validateData(data);
		this.number = number;
		this.type = type;
		this.data = data;
	}
/*-----------------------------------------------------------------*/
/*	Class   	    public accessors 									*/
/*-----------------------------------------------------------------*/
	public int getHeaderLength() {
		return getHeaderLength(revision);
	}


	public int getMaxFrameSize() {
		return MAX_FRAME_SIZE;
	}


	protected int calculateLength() {
		// This is the value of the length field: the number and type bytes plus the data, so null
		// data gives 2 and 10 data bytes give 12.
		return FIELDLEN_TYPE + FIELDLEN_NUMBER + ((data == null) ? 0 : data.length);
	}


	public int getFrameSize() {
		// Adds the two-byte length field, so 10 data bytes give a frame of 14 bytes.
		return FIELDLEN_LENGTH + calculateLength();
	}


	public int getLength() {
		return calculateLength();
	}


	public int getNumber() {
		return number;
	}


	public void setNumber(int number) {
		// Unlike the constructor, no range check runs here. writeObject sends only the low byte of
		// this value, and only on the first write.
		this.number = number;
	}


	public int getType() {
		return type;
	}


	public byte[] getData() {
		return data;
	}


	public RevisionData getRevision() {
		return revision;
	}


	protected void setRevision(RevisionData revision) {
		this.revision = revision;
	}
/*-----------------------------------------------------------------*/
/*	Class   	    Overridden methods									*/
/*-----------------------------------------------------------------*/
	protected void validateNumber(int number) throws IllegalArgumentException {
		// The number occupies a single byte on the wire, hence the range 0 to 255.
		if ((number < 0) || (number > 0xff))
			throw new IllegalArgumentException("Invalid number of frame: " + number);
	}


	protected void validateType(int type) throws IllegalArgumentException {
		boolean found = false;

		for (int i = 0; i < TYPES.length; i++)
			if (type == TYPES[i]) {
				found = true;
				break;
			}
		if (!found)
			throw new IllegalArgumentException("Invalid type of frame: " + type);
	}


	protected void validateLength(int length) throws IllegalArgumentException {
		int frameSize = FIELDLEN_LENGTH + length;

		// A length below 2 cannot hold the number and type bytes. The frame size 2 + length must
		// fit the maximum: for example, length 7166 gives 7168 and passes, while 7167 fails.
		if ((length < (FIELDLEN_TYPE + FIELDLEN_NUMBER)) || (frameSize > getMaxFrameSize()))
			throw new IllegalArgumentException("Invalid value of frame's length field: " + length);
	}


	protected void validateData(byte[] data) throws IllegalArgumentException {
		if (data != null) {
			// The 4 header bytes plus the data give the whole frame size, the same total that
			// validateLength derives from the length field; null data always passes.
			int frameSize = getHeaderLength() + data.length;

			if (frameSize > getMaxFrameSize())
				throw new IllegalArgumentException("Invalid size of frame: " + frameSize);
		}
	}


	protected void readData(InputStream in, int dataLen) throws IOException, InvalidDataException {
		byte[] buf = new byte[dataLen];

		// With zero data bytes the read is skipped and the data becomes an empty array. Any read
		// failure, end of stream included, becomes InvalidDataException.
		if (dataLen > 0)
			try {
				StreamUtils.readData(in, buf, 0, dataLen);
				StringUtils.printBuffer(buf, 0, dataLen, StringUtils.DIRECTION_RECEIVED);
			}
			catch (IOException e) {
				throw new InvalidDataException("Cannot read frame data: " + e.getMessage());
			}
		validateData(buf);
		// The data bytes are appended to listIn after the header bytes, so a later readObject call
		// can replay the complete frame.
		for (int i = 0; i < buf.length; i++)
			listIn.add(buf[i]);
		this.data = buf;
	}


	protected void readData(int offset, int dataLen) throws IOException {
		byte[] buf = new byte[dataLen];
		
		// Copies a slice of the current data into a fresh array and checks its size again; the
		// replay path passes offset 0 and the full length.
		System.arraycopy(data, offset, buf, 0, dataLen);
		validateData(buf);
		this.data = buf;
	}


	public void readObject(FrameImpl frame) throws InterruptedException, InvalidDataException, IOException {
		if (listIn == null) {
			// If nothing has been read yet, the given frame is serialised with toBinary, which
			// also fixes that frame's listOut, and parsed from those bytes with the timeout check
			// skipped. Once this frame has read, the argument is ignored and the recorded bytes
			// are replayed.
			ByteArrayInputStream bais = new ByteArrayInputStream(frame.toBinary());

			readObject(bais, -1);
		}
		else
			readObject(null, -1);
	}


/**
 *	Reads an object from a data stream. On a repeated call the frame is rebuilt
 * from the bytes already read.
 */
	public void readObject(InputStream in, int receiveTimeout) throws IOException, InterruptedException, InvalidDataException {
		try {
			if (listIn == null) {
				// The record starts empty before any byte arrives and grows as each field is
				// consumed.
				listIn = new ArrayList<Byte>();
				byte[] buf = new byte[FIELDLEN_LENGTH];
				int bytes;
				// Both bytes are awaited, as a stream may hand them out one read at a time.
				try {
					StreamUtils.readData(in, buf, 0, FIELDLEN_LENGTH);
				}
				catch (EOFException e) {
					throw new InvalidDataException("Cannot read frame's field <Length>");
				}

				listIn.add(buf[0]);
				listIn.add(buf[1]);
				StringUtils.printBuffer(buf, 0, FIELDLEN_LENGTH, StringUtils.DIRECTION_RECEIVED);
				// read2 here and ByteUtils.write2 in writeObject take the same flag, so a frame
				// read here decodes the length the way one written there encodes it.
				length = ByteUtils.read2(buf, 0, false);
				try {
					validateLength(length);
				}
				catch (IllegalArgumentException e) {
					// After a bad length the rest of the frame cannot be located, so the length
					// bytes and whatever the stream reports as available are logged before
					// failing.
					logger.info("<Length> field: " + StringUtils.toFormattedHexString(buf));
					byte[] tailData = null;
					if (in.available() > 0) {
						tailData = new byte[in.available()];
						bytes = in.read(tailData);
						logger.info("Tail data: " + StringUtils.toFormattedHexString(tailData));
					}
					throw new InvalidDataException(e.getMessage());
				}
				// in.read() returns one unsigned byte, or -1 at end of stream; -1 fails
				// validateNumber here, just as it fails validateType below.
				number = in.read();
				byte[] oneByte = new byte[1];
				oneByte[0] = (byte)number;
				listIn.add(oneByte[0]);
				StringUtils.printBuffer(oneByte, 0, oneByte.length, StringUtils.DIRECTION_RECEIVED);
				validateNumber(number);
				type = in.read();
				oneByte[0] = (byte)type;
				listIn.add(oneByte[0]);
				StringUtils.printBuffer(oneByte, 0, oneByte.length, StringUtils.DIRECTION_RECEIVED);
				validateType(type);
				// The length minus the number and type bytes; for example, a length of 12 leaves
				// 10 data bytes.
				int dataLen = length - FIELDLEN_TYPE - FIELDLEN_NUMBER;
				// A negative timeout, such as the -1 passed by readObject(FrameImpl), skips this
				// check and leaves readData to fetch the bytes.
				if (receiveTimeout >= 0) {
					// The count that StreamUtils.waitForBytes returns for this timeout must reach
					// dataLen; otherwise reading stops with both counts in the message.
					bytes = StreamUtils.waitForBytes(in, receiveTimeout, dataLen);
					if (bytes < dataLen)
						throw new InvalidDataException("Invalid size of frame's <Data> field: " + bytes + " (expected " + dataLen + ") bytes (receiveTimeout=" + receiveTimeout + ")");
				}
				readData(in, dataLen);
			}
			else {
				byte[] buf = new byte[FIELDLEN_LENGTH];
				buf[0] = listIn.get(0);
				buf[1] = listIn.get(1);
				// Replay rebuilds the fields from the recorded bytes: the length from the first
				// two and the data from index 4 on. Only the data size is checked again, in
				// readData.
				length = ByteUtils.read2(buf, 0, false);
				// Replayed bytes are read unsigned, as on the first read.
				number = listIn.get(2) & 0xFF;
				type = listIn.get(3) & 0xFF;
				int dataLen = length - FIELDLEN_TYPE - FIELDLEN_NUMBER;
				data = new byte[dataLen];
				for (int i = 0; i < dataLen; i++)
					data[i] = listIn.get(4 + i);
				readData(0, dataLen);
			}
		}
		catch (IllegalArgumentException e) {
			// Validator failures in either branch reach callers as InvalidDataException.
			throw new InvalidDataException(e.getMessage());
		}
	}


	protected void writeData(OutputStream out) throws IOException {
		writeData(out, true);
	}


	protected void writeData(OutputStream out, boolean trace) throws IOException {
		// Needs listOut to exist already, as writeObject creates it before calling; null data
		// writes nothing.
		if (data != null) {
			if (trace)
				StringUtils.printBuffer(data, 0, data.length, StringUtils.DIRECTION_SENT);
			out.write(data);
			for (int i = 0; i < data.length; i++)
				listOut.add(data[i]);
		}
	}

/**
 *	Writes this object to a data stream.
 */
	public void writeObject(OutputStream out) throws IOException {
		writeObject(out, true);
	}

	public void writeObject(OutputStream out, boolean trace) throws IOException {
		// On the first write, the length, number, type and data are emitted in wire order, each
		// logged when trace is set and each recorded in listOut.
		if (listOut == null) {
			listOut = new ArrayList<Byte>();
			byte[] buf = new byte[FIELDLEN_LENGTH];
			ByteUtils.write2(buf, 0, calculateLength(), false);
			if (trace)
				StringUtils.printBuffer(buf, 0, FIELDLEN_LENGTH, StringUtils.DIRECTION_SENT);
			out.write(buf);
			listOut.add(buf[0]);
			listOut.add(buf[1]);
			byte[] oneByte = new byte[1];
			oneByte[0] = (byte)number;
			if (trace)
				StringUtils.printBuffer(oneByte, 0, oneByte.length, StringUtils.DIRECTION_SENT);
			// OutputStream.write(int) sends only the low eight bits, matching the single byte
			// recorded in listOut; the type is written the same way.
			out.write(number);
			listOut.add(oneByte[0]);
			oneByte[0] = (byte)type;
			if (trace)
				StringUtils.printBuffer(oneByte, 0, oneByte.length, StringUtils.DIRECTION_SENT);
			out.write(type);
			listOut.add(oneByte[0]);
			writeData(out, trace);
		}
		else {
			// Later writes send the recorded bytes in one call, with no logging whatever trace
			// says.
			byte[] buf = new byte[listOut.size()];
			for (int i = 0; i < listOut.size(); i++)
				buf[i] = listOut.get(i);
			out.write(buf);
		}
	}


	public byte[] toBinary() throws IOException {
		// Serialises through writeObject with logging on. The first call fixes listOut, so every
		// later call returns the same bytes.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		writeObject(baos);
		return baos.toByteArray();
	}


	public String toString() {
		// Shows the data length, or the word null, rather than the data itself.
		return "{number=" + number + ", type=" + type + ", data.length=" + (data == null ? "null" : "" + data.length) + "}";
	}
}
