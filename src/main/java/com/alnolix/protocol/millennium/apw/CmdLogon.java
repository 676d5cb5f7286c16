/*
 * Wraps a logon command whose payload length identifies the protocol revision. determineRevision
 * maps a received length to a revision, and getDataLength gives the expected LogonData size for
 * each revision. validateData checks a payload against that size, and getLogonData parses the
 * stored payload into a LogonData for the revision found.
 */
package com.alnolix.protocol.millennium.apw;

import com.alnolix.millennium.MillenniumInternalException;
import com.alnolix.naming.u32.RevisionData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CmdLogon extends ProcessorFrameImpl implements CommandFrame {

	public final static int MAX_FRAME_SIZE = 2048;
	public final static RevisionData[] DEFAULT_SUPPORTED_REVISIONS = { REVISION_J, REVISION_M, REVISION_P, REVISION_NPT2 };

	protected CmdLogon(RevisionData revision) {
		super(DEFAULT_SUPPORTED_REVISIONS, revision);
	}
	
	/**
	 * Takes a captured byte list and treats all but 4 of its bytes as data, then derives the
	 * revision from that length; an unmatched length throws IllegalArgumentException.
	 */
	protected CmdLogon(RevisionData revision, ArrayList<Byte> list) {
		super(DEFAULT_SUPPORTED_REVISIONS, revision);
		this.listIn = list;
		int lenData = listIn.size()-4;
		// The parameter is reassigned here, so the revision passed in is replaced by the one
		// derived from the length.
		revision = determineRevision(lenData);
		if (revision == null) {
			throw new IllegalArgumentException("Invalid length of Logon data: " + lenData);
		} else {
			this.revision = revision;
		}
	}

	public CmdLogon(int number, byte[] data) {
		super(number, FRAMETYPE_LOGON, 0, data);
		// The revision is inferred only from the payload length, and an unmatched length throws
		// MillenniumInternalException.
		revision = determineRevision(data.length);
		if (revision == null) {
			throw new MillenniumInternalException("Invalid length of Logon data: " + data.length);
		}
	}

	@Override
	public int getMaxFrameSize() {
		return MAX_FRAME_SIZE;
	}
	
	/**
	 * Returns the expected length of the data of the LOGON command frame for the
	 * given revision of the Protocol.
	 *
	 * @param revision the revision of the protocol which is in use
	 * @return the length of the data field in the LOGON command frame or -1 if the
	 *         length cannot be determined for the given protocol revision.
	 */
	protected static int getDataLength(RevisionData revision) {
		if (revision != null) {
			// NPT2 is matched by equality first. Revisions from J up to, but not including, M get
			// the short length, and any revision comparing at or above M gets the full length. A
			// null revision, or one below J, returns -1.
			if (revision.compareTo(REVISION_NPT2) == 0) {
				return LogonData.NPT2_MESSAGE_LEN;
			} else if (revision.compareTo(REVISION_J) >= 0 &&
					   revision.compareTo(REVISION_M) < 0) {
				return LogonData.SHORT_MESSAGE_LEN;
			} else if (revision.compareTo(REVISION_M) >= 0) {
				return LogonData.FULL_MESSAGE_LEN;
			}
		}
		return -1;
	}

	public LogonData getLogonData() throws InvalidDataException {
		try{
			LogonData logon = new LogonData(revision);
			// Any failure while parsing, including from getData or the LogonData constructor, is
			// rethrown as InvalidDataException that keeps only the original message.
			logon.readObject(new ByteArrayInputStream(getData()));
			return logon;
		}catch(Exception e){
			throw new InvalidDataException(e.getMessage());
		}
	}

	@Override
	protected void readData(InputStream in, int dataLen) throws IOException, InvalidDataException {

		// The revision is set from dataLen before the superclass reads anything, so an unmatched
		// length stops the read before any payload bytes are consumed.
		revision = determineRevision(dataLen);
		if (revision == null) {
			throw new InvalidDataException("Invalid length of Logon data: " + dataLen);
		}
		super.readData(in, dataLen);
	}

	@Override
	protected void validateType(int type ) {
		super.validateType(type);
		if (type != FRAMETYPE_LOGON) {
			throw new IllegalArgumentException("Invalid type of command frame: " + type);
		}
	}

	@Override
	protected void validateData(byte[] data) {
		// A null payload, or one whose length differs from getDataLength(revision), throws; with a
		// null revision the expected length is -1, so every payload fails.
		if (data == null  ||  data.length != getDataLength(revision)) {
			throw new IllegalArgumentException("Invalid length of data");
		}
		super.validateData(data);
	}
	
	// All revisions except K carry one additional byte beyond the logon data length
	protected static RevisionData determineRevision(int dataLength) {
		// Lengths are tested in the order NPT2, P, M, K, J and the first match wins, so if two
		// revisions share a length, the one tested earlier is returned.
		if (dataLength == getDataLength(REVISION_NPT2) + 1) {
			return REVISION_NPT2;
		} else if (dataLength == getDataLength(REVISION_P) + 1) {
			return REVISION_P;
		} else if (dataLength == getDataLength(REVISION_M) + 1) {
			return REVISION_M;
		} else if (dataLength == getDataLength(REVISION_K)) {
			return REVISION_K;
		} else if (dataLength == getDataLength(REVISION_J) + 1) {
			return REVISION_J;
		} else {
			return null;
		}
	}

	@Override
	public String toString() {
		return "LOGON=" + super.toString();
	}

}
