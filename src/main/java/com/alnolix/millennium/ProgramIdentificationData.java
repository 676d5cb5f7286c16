/*
 * Holds the identification of one program: filename, revision, creation date, reference id,
 * consistency algorithm and value, length, link address, and the addresses and lengths of its
 * initialized and zero-initialized data. It is filled either from a filename alone or from a
 * program identification TLV that reads each value from its own sub-TLV. A filename alone leaves
 * every int field at -1 and every other field null. Every field also has a public setter, so
 * instances stay mutable after construction.
 */
package com.alnolix.millennium;

import com.alnolix.millennium.tlv.TlvProgramIdentification;
import com.alnolix.naming.u32.RevisionData;

import java.io.Serializable;
import java.util.Calendar;

public class ProgramIdentificationData implements Serializable
	{
	private String filename;
	private RevisionData revision;
	private Calendar creationDate;
	private String referenceId;
	/**
	 * -1 marks a numeric field that has not been set; the filename-only constructor leaves all
	 * nine int fields at this value.
	 */
	private int consistencyAlgorithmIndicator = -1;
	private int consistencyValue = -1;
	private int length = -1;
	private int linkAddress = -1;
	private int codeInitDataLinkAddress = -1;
	private int ramInitDataLinkAddress = -1;
	private int initDataLength = -1;
	private int zeroInitDataLinkAddress = -1;
	private int zeroInitDataLength = -1;
	/**
	 * Neither constructor sets this name, so it stays null until setApplicationUserName is called.
	 */
	private String applicationUserName;

	public ProgramIdentificationData(String filename)
		{
		this.filename = filename;
		}

	public ProgramIdentificationData(TlvProgramIdentification programIdentification)
		{
		// Delegating stores the filename first; the next line then replaces it with a separate
		// String object holding the same characters.
		this(programIdentification.getTlvProgramFilename().getString());
		this.filename = new String(programIdentification.getTlvProgramFilename().getString());
		// The revision is stored as the TLV returns it, without a copy made here.
		revision = programIdentification.getTlvProgramRevision().getRevision();

		creationDate = programIdentification.getTlvProgramCreationDate().getValue();
		// As with the filename, the reference id is held as its own String object.
		referenceId = new String(programIdentification.getTlvProgramReferenceId().getString());
		consistencyAlgorithmIndicator = programIdentification.getTlvProgramConsistencyAlgorithmIndicator().getValue();
		consistencyValue = programIdentification.getTlvProgramConsistencyValue().getValue();
		length = programIdentification.getTlvProgramLength().getValue();
		linkAddress = programIdentification.getTlvProgramLinkAddress().getValue();

		// Each value comes from its own sub-TLV. The initialized data is described by two link
		// addresses but one length, while the zero-initialized data has one address and one
		// length.
		codeInitDataLinkAddress = programIdentification.getTlvCodeInitDataLinkAddress().getValue();
		ramInitDataLinkAddress = programIdentification.getTlvRamInitDataLinkAddress().getValue();
		initDataLength = programIdentification.getTlvInitDataLength().getValue();
		zeroInitDataLinkAddress = programIdentification.getTlvZeroInitDataLinkAddress().getValue();
		zeroInitDataLength = programIdentification.getTlvZeroInitDataLength().getValue();
		}

	public String getFilename()
		{
		return filename;
		}

	public void setFilename(String filename)
		{
		this.filename = filename;
		}

	public RevisionData getRevision()
		{
		return revision;
		}

	public void setRevision(RevisionData revision)
		{
		this.revision = revision;
		}

	public Calendar getCreationDate()
		{
		return creationDate;
		}

	public void setCreationDate(Calendar creationDate)
		{
		this.creationDate = creationDate;
		}

	public String getReferenceId()
		{
		return referenceId;
		}

	public void setReferenceId(String referenceId)
		{
		this.referenceId = referenceId;
		}

	public int getConsistencyAlgorithmIndicator()
		{
		return consistencyAlgorithmIndicator;
		}

	public void setConsistencyAlgorithmIndicator(int consistencyAlgorithmIndicator)
		{
		this.consistencyAlgorithmIndicator = consistencyAlgorithmIndicator;
		}

	public int getConsistencyValue()
		{
		return consistencyValue;
		}

	public void setConsistencyValue(int consistencyValue)
		{
		this.consistencyValue = consistencyValue;
		}

	public int getLength()
		{
		return length;
		}

	public void setLength(int length)
		{
		this.length = length;
		}

	public int getLinkAddress()
		{
		return linkAddress;
		}

	public void setLinkAddress(int linkAddress)
		{
		this.linkAddress = linkAddress;
		}

	public int getCodeInitDataLinkAddress()
		{
		return codeInitDataLinkAddress;
		}

	public void setCodeInitDataLinkAddress(int codeInitDataLinkAddress)
		{
		this.codeInitDataLinkAddress = codeInitDataLinkAddress;
		}

	public int getRamInitDataLinkAddress()
		{
		return ramInitDataLinkAddress;
		}

	public void setRamInitDataLinkAddress(int ramInitDataLinkAddress)
		{
		this.ramInitDataLinkAddress = ramInitDataLinkAddress;
		}

	public int getInitDataLength()
		{
		return initDataLength;
		}

	public void setInitDataLength(int initDataLength)
		{
		this.initDataLength = initDataLength;
		}

	public int getZeroInitDataLinkAddress()
		{
		return zeroInitDataLinkAddress;
		}

	public void setZeroInitDataLinkAddress(int zeroInitDataLinkAddress)
		{
		this.zeroInitDataLinkAddress = zeroInitDataLinkAddress;
		}

	public int getZeroInitDataLength()
		{
		return zeroInitDataLength;
		}

	public void setZeroInitDataLength(int zeroInitDataLength)
		{
		this.zeroInitDataLength = zeroInitDataLength;
		}

	public String getApplicationUserName()
		{
		return applicationUserName;
		}

	public void setApplicationUserName(String applicationUserName)
		{
		this.applicationUserName = applicationUserName;
		}
	}
