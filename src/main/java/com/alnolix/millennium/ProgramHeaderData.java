/*
 * Pairs a program's identification with its cryptographic identification, which may be absent. The
 * TLV constructor builds both parts from the matching sub-TLVs of a program header. The
 * one-argument constructor leaves the cryptographic part null until setCryptographicId supplies
 * it.
 */
package com.alnolix.millennium;

import com.alnolix.millennium.tlv.TlvProgramHeader;

import java.io.Serializable;

public class ProgramHeaderData implements Serializable
	{
	private ProgramIdentificationData programId;
	private CryptographicIdentificationData cryptographicId;

	public ProgramHeaderData(CryptographicIdentificationData cryptographicId, ProgramIdentificationData programId)
		{
		this.programId = programId;
		this.cryptographicId = cryptographicId;
		}

	public ProgramHeaderData(ProgramIdentificationData programId)
		{
		this(null, programId);
		}

	public ProgramHeaderData(TlvProgramHeader programHeader)
		{
		this(new CryptographicIdentificationData(programHeader.getTlvCryptographicIdentification()),
		     new ProgramIdentificationData(programHeader.getTlvProgramIdentification()));
		}

	public ProgramIdentificationData getProgramId()
		{
		return programId;
		}

	public CryptographicIdentificationData getCryptographicId()
		{
		return cryptographicId;
		}

	/**
	 * Replaces any earlier cryptographic identification; null is accepted.
	 */
	public void setCryptographicId(CryptographicIdentificationData id)
		{
		this.cryptographicId = id;
		}
	}
