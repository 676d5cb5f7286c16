package com.alnolix.millennium;

import com.alnolix.millennium.tlv.TlvProgramFileHeader;

import java.io.Serializable;

/**
 * Abstracts the revisional header data of a program file. 
 * The class allows reading single header data such as 
 * <i>programHeader</i> or <i>hash</i> fields. 
 */
public class ProgramFileHeaderData implements Serializable {

	/** Program header data of file. */
	private ProgramHeaderData programHeader;
	/** Digital signature of file. */
	private DigitalSignatureData digitalSignature;
	/** Hash of file. */
	private HashData hash;
	/** Additional program data. */
	private ProgramFileAdditionalData additionalData;

	/**
     * Constructs the program file header data. 
     *
	 * @param programHeader program header data
	 * @param digitalSignature digital signature data
	 * @param hash file hash data 
	 * @param additionalData data of program file
     */
	public ProgramFileHeaderData(ProgramHeaderData programHeader, 
		DigitalSignatureData digitalSignature, HashData hash, ProgramFileAdditionalData additionalData) {
		this.programHeader = programHeader;
		this.digitalSignature = digitalSignature;
		this.hash = hash;
		this.additionalData = additionalData;
	}

	/**
     * Constructs the program file header data out of only program 
     * header data. All the rest fields are set to null. 
     * @param programHeader program header data
	 */
	public ProgramFileHeaderData(ProgramHeaderData programHeader) {
		// A header built this way has null signature, hash and additional data, so
		// Program.setConfigfileHeader finds no program or code file names.
		this(programHeader, null, null, null);
	}

	/**
     * Constructs the program file header data from TLV data. 
     * @param tlv the TLV data structure being wrapped
     */
	public ProgramFileHeaderData(TlvProgramFileHeader tlv) {
		// All four parts are always wrapped in new objects, even when the TLV parts are empty.
		this(new ProgramHeaderData(tlv.getTlvProgramHeader()),
			 new DigitalSignatureData(tlv.getTlvDigitalSignature()),
			 new HashData(tlv.getTlvHash()),
			 new ProgramFileAdditionalData(tlv.getTlvProgramFileAdditionalData())
		);
	}

    /**
	 * @return header of given file
	 */
	public ProgramHeaderData getProgramHeader() {
		return programHeader;
	}

	/**
	 * @return digital signature data for given file
	 */
	public DigitalSignatureData getDigitalSignature() {
		return digitalSignature;
	}
	
	/**
	 * @return hash data for given file
	 */
	public HashData getHash() {
		return hash;
	}
	
	/**
	 * @return data of given file
	 */
	public ProgramFileAdditionalData getAdditionalData() {
		return additionalData;
	}
}
