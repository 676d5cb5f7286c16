package com.alnolix.protocol.millennium.apw;

import com.alnolix.naming.u32.RevisionData;
import com.alnolix.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Command frame of type 18 that either reads or sets the device date and time; the setter carries
 * a 12 byte coded value, the getter carries none.
 */
public class CmdDateTime extends ProcessorFrameImpl implements CommandFrame {

	public final static int MAX_FRAME_SIZE = 2048;
	public final static RevisionData[] DEFAULT_SUPPORTED_REVISIONS = { REVISION_P };

	private boolean setter = false;
	private boolean schedule = false; // requests scheduling data as well
	private byte[] dateTime;

	protected CmdDateTime(RevisionData revision) {
		super(DEFAULT_SUPPORTED_REVISIONS, revision);
	}

	/**
	 * Creates a new DateTime get command frame with default sequence number.
	 *
	 * @param processorId the processor ID
	 * @param schedule if true the scheduling data is requested as well
	 */
	public CmdDateTime(int processorId, boolean schedule) {
		this(0, processorId, false, schedule, null);
	}

	/**
	 * Creates a new DateTime command frame with default processor ID.
	 *
	 * @param number the sequence number
	 * @param setter if the field setter is true, a command to set the DateTime is created.
	 *        If set to false, the command to get the DateTime is created.
	 * @param schedule if true the scheduling data is requested as well
	 * @param dateTime a 12 byte array with the coded Date Time or null if getter
	 */
	public CmdDateTime(int number, boolean setter, boolean schedule, byte[] dateTime) {
		this(number, 0, setter, schedule, dateTime);
	}

	/**
	 * Creates a new DateTime command frame.
	 *
	 * @param number the sequence number
	 * @param processorId the ID of the processor which is responsible for the command
	 * @param setter if the field setter is true, a command to set the DateTime is created.
	 *        If set to false, the command to get the DateTime is created.
	 * @param schedule if true the scheduling data is requested as well
	 * @param dateTime a 12 byte array with the coded Date Time or null if getter
	 */
	public CmdDateTime(int number, int processorId, boolean setter, boolean schedule, byte[] dateTime) {
		// The data array stays null here because writeData builds the payload from the fields, not
		// from a stored buffer.
		super(number, FRAMETYPE_DATETIME, processorId, null);
		// A setter must have exactly 12 bytes of date time; a getter ignores the array, so null is
		// accepted there.
		if (setter && (dateTime == null))
			throw new IllegalArgumentException("Null data in command frame DateTime");
		if (setter && (dateTime.length != 12))
			throw new IllegalArgumentException("Invalid length of data in command frame DateTime :" + dateTime.length);
		this.setter = setter;
		this.schedule = schedule;
		this.dateTime = dateTime;
		this.setSupportedRevisions(DEFAULT_SUPPORTED_REVISIONS);
	}

	@Override
	public int getMaxFrameSize() {
		return MAX_FRAME_SIZE;
	}

	@Override
	protected int calculateLength() {
		// Getter payload is a 'G' marker and a scheduling flag, 2 bytes; setter adds a length byte
		// and the 12 data bytes, 1+1+1+12 = 15.
		if (!setter) {
			return super.calculateLength() +
					(isRevisionSupported(revision) ? 1 + 1 : 0);
		} else {
			return super.calculateLength() +
					(isRevisionSupported(revision) ? 1 + 1 + 1 + 12 : 0);
		}
	}

	@Override
	protected void readData(InputStream in, int dataLen) throws IOException, InvalidDataException {
		super.readData(in, dataLen);
		// Incoming data must be exactly the 12 byte date time; it is copied out and data cleared
		// so it is not written again as a raw payload.
		if (data == null || data.length != 12) {
			throw new InvalidDataException("Invalid length of data in command frame DateTime :" +
					((data == null) ? 0 : data.length));
		} else {
			dateTime = new byte[12];
			System.arraycopy(data, 0, dateTime, 0, 12);
			data = null;
		}
	}

	@Override
	protected void writeData(OutputStream out) throws IOException {
		writeData(out, true);
	}

	@Override
	protected void writeData(OutputStream out, boolean log) throws IOException {
		super.writeData(out, log);
		int ind = 0;
		if (setter) {
			// Buffer size must match calculateLength, 15 bytes for a setter and 2 for a getter, or
			// the declared frame length disagrees with what is written.
			data = new byte[1 + 1 + 1 + 12];
		} else {
			data = new byte[1 + 1];
		}

		if (setter) {
			data[ind++] = 'S';
		} else {
			data[ind++] = 'G';
		}

		// Flag 2 asks for scheduling data as well, 1 asks for date time only.
		if (schedule) {
			data[ind++] = 2;
		} else {
			data[ind++] = 1;
		}

		if (setter) {
			// Length prefix for the 12 byte date time that follows.
			data[ind++] = 12;
			System.arraycopy(dateTime, 0, data, ind, 12);
		}
		out.write(data);
		// Written bytes are also recorded in listOut so the outgoing frame can be traced.
		for (int ii = 0; ii < data.length; ii++) {
			listOut.add(data[ii]);
		}
		StringUtils.printBuffer(data, 0, data.length, StringUtils.DIRECTION_SENT);
	}

	@Override
	protected void validateType(int type) {
		super.validateType(type);
		if (type != FRAMETYPE_DATETIME) {
			throw new IllegalArgumentException("Invalid type of command frame: " + type);
		}
	}

	@Override
	public String toString() {
		return "DATETIME=" + super.toString();
	}

}
