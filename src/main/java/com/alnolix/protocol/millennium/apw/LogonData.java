/*
 * Parses the logon response data from a stream, field by field in wire order, then checks its
 * signature and processor count. The revision given to the protected constructor decides which
 * trailing fields exist: call reason and terminal ID for revision M or later, or for NPT2, and
 * private data only for NPT2. The public constructor instead takes the values directly and picks
 * the revision from whether private data is present. toProperties exports the fields under the
 * PROPERTYNAME keys, using the same revision tests to decide which optional keys appear.
 */
package com.alnolix.protocol.millennium.apw;

import com.alnolix.naming.u32.RevisionData;
import com.alnolix.util.ByteUtils;
import com.alnolix.util.StreamUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Properties;

/**
 *	This class represents the data of the Response frame with type = 8.
 *		Logon info		A string ("U32MS" or "HSCMS") that indicates the APS running
 *						within the Peripheral Gateway. 
 *		S/W Version		Peripheral Gateway applications version.
 *		Call Info		16 byte call info.
 *		Terminal Info	16 byte terminal info.
 *		State			20 byte status of the PeripheralGateway.
 *		Proc Number		Number of terminal's processors.
 *		Call Reason		A command that the PeripheralGateway should execute, or a code
 *						that indicates that the driver is not executing a command.
 *						Read for revision M and later, or NPT2.
 *		Terminal ID		25 byte Terminal ID. Read for revision M and later, or NPT2.
 *		Private Data	40 byte field reserved for data used by client application.
 *						Read only for revision NPT2.
 */
public class LogonData
	implements Serializable {
/*-----------------------------------------------------------------*/
/*	Class	   	    public constants									*/
/*-----------------------------------------------------------------*/
	public static final String MAINTAPPSIG_U32 = "U32MS";
	public static final String MAINTAPPSIG_HSC = "HSCMS";
/*-----------------------------------------------------------------*/
/*	Class	   	    protected constants									*/
/*-----------------------------------------------------------------*/
	protected static final int FIELDLEN_LOGON_INFO			= 5;
	/**
	 * The software version takes two bytes, the same size as the frame length field; readObject
	 * turns them into the two parts of a RevisionData.
	 */
	protected static final int FIELDLEN_SW_VERSION			= FrameImpl.FIELDLEN_LENGTH;
	protected static final int FIELDLEN_CALL_INFO			= 16;
	protected static final int FIELDLEN_TERMINAL_INFO		= 16;
	protected static final int FIELDLEN_STATE				= 20;
	protected static final int FIELDLEN_PROC_NUMBER			= 1;
	protected static final int FIELDLEN_CALL_REASON			= 1;
	protected static final int FIELDLEN_TERMINAL_ID			= 25;
	protected static final int FIELDLEN_PRIVATE_DATA		= 40;

	/**
	 * Sizes by layout: SHORT is 5 + 2 + 16 + 16 + 20 + 1 = 60 bytes, FULL adds 1 + 25 for 86, and
	 * NPT2 adds 40 bytes of private data for 126.
	 */
	public static final int NPT2_MESSAGE_LEN				= FIELDLEN_LOGON_INFO + FIELDLEN_SW_VERSION + FIELDLEN_CALL_INFO + FIELDLEN_TERMINAL_INFO + FIELDLEN_STATE + FIELDLEN_PROC_NUMBER + FIELDLEN_CALL_REASON + FIELDLEN_TERMINAL_ID + FIELDLEN_PRIVATE_DATA;
	public static final int FULL_MESSAGE_LEN				= FIELDLEN_LOGON_INFO + FIELDLEN_SW_VERSION + FIELDLEN_CALL_INFO + FIELDLEN_TERMINAL_INFO + FIELDLEN_STATE + FIELDLEN_PROC_NUMBER + FIELDLEN_CALL_REASON + FIELDLEN_TERMINAL_ID;
	public static final int SHORT_MESSAGE_LEN				= FIELDLEN_LOGON_INFO + FIELDLEN_SW_VERSION + FIELDLEN_CALL_INFO + FIELDLEN_TERMINAL_INFO + FIELDLEN_STATE + FIELDLEN_PROC_NUMBER;

	public static final String PROPERTYNAME_LOGON_INFO 		= "logonInfo";
	public static final String PROPERTYNAME_SW_VERSION 		= "softwareVersion";
	public static final String PROPERTYNAME_CALL_INFO 		= "callInfo";
	public static final String PROPERTYNAME_TERMINAL_INFO 	= "terminalInfo";
	public static final String PROPERTYNAME_STATE 			= "state";
	public static final String PROPERTYNAME_PROC_NUMBER 	= "processorNumber";
	public static final String PROPERTYNAME_CALL_REASON 	= "callReason";
	public static final String PROPERTYNAME_TERMINAL_ID		= "terminalId";
	public static final String PROPERTYNAME_PRIVATE_DATA 	= "privateData";
/*-----------------------------------------------------------------*/
/*	Class	   	    private variables									*/
/*-----------------------------------------------------------------*/
	private String logonInfo;
	private RevisionData softwareRevision;
	private String callInfo;
	private String terminalInfo;
	private String state;
	private int processorNumber;
	private int callReason;
	private String terminalId;
	private String privateData;
	/**
	 * Protocol revision that selects the optional fields. It is separate from softwareRevision,
	 * which is read from the data itself.
	 */
	private RevisionData revision;
/*-----------------------------------------------------------------*/
/*	Class	   	    constructors & methods								*/
/*-----------------------------------------------------------------*/
/**
 *	Constructor of the class LogonData.
 */
	protected LogonData(RevisionData revision) {
		// A null revision falls back to the frame default P, so the revision tests in readObject
		// and toProperties never see null.
		this.revision = (revision != null) ? revision : FrameImpl.DEFAULT_REVISION;
	}


	/**
	 * The revision is NPT2 when private data is given (only NPT2 carries it), else the default P.
	 */
	public LogonData(String logonInfo, RevisionData softwareRevision, String callInfo, String terminalInfo, String state,
			int processorNumber, int callReason, String terminalId, String privateData) {
		this.revision = (privateData != null) ? FrameImpl.REVISION_NPT2 : FrameImpl.DEFAULT_REVISION;
		this.logonInfo = logonInfo;
		this.softwareRevision = softwareRevision;
		this.callInfo = callInfo;
		this.terminalInfo = terminalInfo;
		this.state = state;
		this.processorNumber = processorNumber;
		this.callReason = callReason;
		this.terminalId = terminalId;
		this.privateData = privateData;
	}


	public String getLogonInfo() {
		return logonInfo;
	}


	public RevisionData getSoftwareRevision() {
		return softwareRevision;
	}


	public String getCallInfo() {
		return callInfo;
	}


	public String getTerminalInfo() {
		return terminalInfo;
	}


	public String getState() {
		return state;
	}


	public int getProcessorNumber() {
		return processorNumber;
	}


	public int getCallReason() {
		return callReason;
	}


	public String getTerminalId() {
		return terminalId;
	}


	public String getPrivateData() {
		return privateData;
	}


	public void readObject(InputStream in) throws IOException, InvalidDataException {
		// One buffer, sized to the largest field at 40 bytes, serves every field. Each value is
		// taken only from its first len bytes, so leftovers from an earlier, longer field never
		// leak into a shorter one.
		byte[] buf = new byte[FIELDLEN_PRIVATE_DATA];
		int len = FIELDLEN_LOGON_INFO;
		
		// Fields are consumed strictly in wire order, so a stream that ends early fails at the
		// first field it cannot fill, and the error names that field.
		if (read(in, buf, len) != len)
			throw new IOException("Field <Logon Info> has invalid length");
		// Text fields are decoded with the platform default charset and keep any padding; trimming
		// happens only in toProperties.
		logonInfo = new String(buf, 0, len);
		len = FIELDLEN_SW_VERSION;
		if (read(in, buf, len) != len)
			throw new IOException("Field <S/W Version> has invalid length");
		// Each of the two bytes is read unsigned, 0 to 255, and becomes one number of the software
		// revision.
		softwareRevision = new RevisionData(ByteUtils.toUnsignedInt(buf[0]), ByteUtils.toUnsignedInt(buf[1]));
		len = FIELDLEN_CALL_INFO;
		if (read(in, buf, len) != len)
			throw new IOException("Field <Call Info> has invalid length");
		callInfo = new String(buf, 0, len);
		len = FIELDLEN_TERMINAL_INFO;
		if (read(in, buf, len) != len)
			throw new IOException("Field <Terminal Info> has invalid length");
		terminalInfo = new String(buf, 0, len);
		len = FIELDLEN_STATE;
		if (read(in, buf, len) != len)
			throw new IOException("Field <State> has invalid length");
		state = new String(buf, 0, len);
		len = FIELDLEN_PROC_NUMBER;
		if (read(in, buf, len) != len)
			throw new IOException("Field <Processor Number> has invalid length");
		// Read unsigned, so the count lies between 0 and 255, and validateProcessorNumber accepts
		// any value read here.
		processorNumber = ByteUtils.toUnsignedInt(buf[0]);
		// Call reason and terminal ID are present for any revision that compareTo places at or
		// after M, and for NPT2 whatever its ordering.
		if (revision.compareTo(FrameImpl.REVISION_M) >= 0 || revision.compareTo(FrameImpl.REVISION_NPT2) == 0) {
			len = FIELDLEN_CALL_REASON;
			if (read(in, buf, len) != len)
				throw new IOException("Field <Call Reason> has invalid length");
			callReason = ByteUtils.toUnsignedInt(buf[0]);
			len = FIELDLEN_TERMINAL_ID;
			if (read(in, buf, len) != len)
				throw new IOException("Field <Terminal ID> has invalid length");
			terminalId = new String(buf, 0, len);
		}
		// Private data is read only for NPT2, which therefore consumes 126 bytes. A revision
		// passing only the first test consumes 86, and any other consumes 60.
		if (revision.compareTo(FrameImpl.REVISION_NPT2) == 0) {
			len = FIELDLEN_PRIVATE_DATA;
			if (read(in, buf, len) != len)
				throw new IOException("Field <Private Data> has invalid length");
			privateData = new String(buf, 0, len);
		}
		// Validation runs only after the whole record is consumed, so even on failure the stream
		// is already past this data.
		validate();
	}


	/**
	 * Reads len bytes, waiting for the rest when a read call hands out fewer; returns len, or -1
	 * when the stream ends first.
	 */
	private static int read(InputStream in, byte[] buf, int len) throws IOException {
		try {
			StreamUtils.readData(in, buf, 0, len);
			return len;
		}
		catch (EOFException e) {
			// End of stream becomes -1, so each caller's length check reports the field by name
			// instead of surfacing a bare EOFException.
			return -1;
		}
	}


	protected void validateLogonInfo(String value) {
		// This is an exact match, so the five-byte field must hold one of the two signatures with
		// no padding; null fails as well.
		if (value == null || !(value.equals(MAINTAPPSIG_U32) || value.equals(MAINTAPPSIG_HSC)))
			throw new IllegalArgumentException("Illegal logon info: " + value);
	}


	protected void validateProcessorNumber(int value) {
		if (value < 0)
			throw new IllegalArgumentException("Illegal number of processors: " + value);
	}


	protected void validate() throws InvalidDataException {
		// Any exception from these checks, not only IllegalArgumentException, is rethrown as
		// InvalidDataException carrying its message.
		try {
			validateLogonInfo(logonInfo);
			validateProcessorNumber(processorNumber);
		}
		catch (Exception e){
			throw new InvalidDataException(e.getMessage());
		}
	}


	public Properties toProperties() {
		Properties properties = new Properties();

		// Logon info, call info, terminal info and state are trimmed, and the numbers become
		// decimal strings. Every included string must be non-null, since both trim and
		// Properties.setProperty reject null.
		properties.setProperty(LogonData.PROPERTYNAME_LOGON_INFO, logonInfo.trim());
		properties.setProperty(LogonData.PROPERTYNAME_SW_VERSION, softwareRevision.toString());
		properties.setProperty(LogonData.PROPERTYNAME_CALL_INFO, callInfo.trim());
		properties.setProperty(LogonData.PROPERTYNAME_TERMINAL_INFO, terminalInfo.trim());
		properties.setProperty(LogonData.PROPERTYNAME_STATE, state.trim());
		properties.setProperty(LogonData.PROPERTYNAME_PROC_NUMBER, String.valueOf(processorNumber));
		// This uses the same revision test as readObject, so for parsed data the keys match
		// exactly the fields that were read. Terminal ID and private data are stored untrimmed,
		// padding included.
		if (revision.compareTo(FrameImpl.REVISION_M) >= 0 || revision.compareTo(FrameImpl.REVISION_NPT2) == 0) {
			properties.setProperty(LogonData.PROPERTYNAME_CALL_REASON, String.valueOf(callReason));
			properties.setProperty(LogonData.PROPERTYNAME_TERMINAL_ID, terminalId);
		}
		if (revision.compareTo(FrameImpl.REVISION_NPT2) == 0)
			properties.setProperty(LogonData.PROPERTYNAME_PRIVATE_DATA, privateData);
		return properties;
	}
}
