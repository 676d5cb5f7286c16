package com.alnolix.millennium.tlv;

import com.alnolix.millennium.MillenniumInternalException;
import com.alnolix.millennium.communicator.DecodeException;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.GregorianCalendar;

/**
 * Tlv header of a maintenance file.
 *
 */
public class TlvMaintenanceFileHeader extends TlvProgramFileHeader {
    
    protected static final int PROGRAM_CONSISTENCY_ALGORITHM_INDICATOR = 0x01;

    protected static final int PROGRAM_LINK_ADDRESS = 0x00;
    
    protected static final int CODE_INIT_DATA_LINK_ADDRESS = 0x00;
    protected static final int RAM_INIT_DATA_LINK_ADDRESS = 0x00;
    protected static final int INIT_DATA_LENGTH = 0x00;
    protected static final int ZERO_INIT_DATA_LINK_ADDRESS = 0x00;
    protected static final int ZERO_INIT_DATA_LENGTH = 0x00;
    
    /**
     * Creates a maintenance file header.
     * @param tlvProgramHeader tlvProgramHeader
     * @param tlvDigitalSignature tlvDigitalSignature
     * @param tlvHash tlvHash
     * @param tlvMaintenanceFileAdditionalData tlvMaintenanceFileAdditionalData
     * @throws DecodeException If a Tlv could not be created.
     */
    public TlvMaintenanceFileHeader(TlvProgramHeader tlvProgramHeader, TlvDigitalSignature tlvDigitalSignature, TlvHash tlvHash, TlvMaintenanceFileAdditionalData tlvMaintenanceFileAdditionalData) throws DecodeException {
	super(tlvProgramHeader, tlvDigitalSignature, tlvHash, tlvMaintenanceFileAdditionalData);
    }
    
    /**
     * Creates a maintenance file.
     * @param fileName Name of the maintenance file
     * @param codefileNames Names of code files contained in the file.
     * @throws DecodeException If a Tlv could not be created.
     */
    public TlvMaintenanceFileHeader(String fileName, String[] codefileNames) throws DecodeException {
	// Builds an unsigned header. The identification is 16 characters including padding. The
	// 128-byte signature is zero-filled, and the 20-byte hash is zero-filled until setHash below
	// replaces it.
	super(new TlvProgramHeader(new TlvCryptographicIdentification(0, 0, 0, "UNSIGNED        "),
			new TlvProgramIdentification(fileName, 0, 0, new GregorianCalendar(0, 0, 0, 0, 0), "INGEC_MIL_CFGPE1", PROGRAM_CONSISTENCY_ALGORITHM_INDICATOR, PROGRAM_LINK_ADDRESS, CODE_INIT_DATA_LINK_ADDRESS, RAM_INIT_DATA_LINK_ADDRESS, INIT_DATA_LENGTH, ZERO_INIT_DATA_LINK_ADDRESS, ZERO_INIT_DATA_LENGTH, 0, 0, true), true),
		new TlvDigitalSignature(new byte[128]),
		new TlvHash(new byte[20]),
	        new TlvMaintenanceFileAdditionalData(codefileNames));
        
	// This must run after the superclass constructor so that tlvProgramFileAdditionalData exists
	// to be hashed.
	setHash();
    }
    
    /**
     * Creates a maintenance file header.
     * @param tlvForStatic Indicates if the TLV objects will be used for static data.
     * @throws DecodeException If a Tlv could not be created.
     */
    public TlvMaintenanceFileHeader(boolean tlvForStatic) throws DecodeException{
	super(new TlvMaintenanceFileAdditionalData(tlvForStatic), tlvForStatic);
    }
    
    /**
     * Creates a maintenance file header from a TlvProgramFileHeader
     * @param tlvProgramFileHeader tlvProgramFileHeader
     * @throws DecodeException If a Tlv could not be created.
     * @throws IOException Exception while building the Codefile Configuration Template tlv.
     */
    public  TlvMaintenanceFileHeader(TlvProgramFileHeader tlvProgramFileHeader) throws DecodeException, IOException{
	// Only the additional data is converted to the maintenance form. The program header, signature
	// and hash are reused as they are and are not recomputed.
	this(tlvProgramFileHeader.getTlvProgramHeader(), tlvProgramFileHeader.getTlvDigitalSignature(), tlvProgramFileHeader.getTlvHash(), new TlvMaintenanceFileAdditionalData(tlvProgramFileHeader.getTlvProgramFileAdditionalData()));   	
    }

    /**
     * Updates the existing program length TLV inside the program identification.
     */
    protected void setProgramLength(int programLength) {
    	TlvProgramIdentification tlvProgramIdentification = getTlvProgramHeader().getTlvProgramIdentification();
        tlvProgramIdentification.getTlvProgramLength().setValue(programLength);
    }		

    /**
     * This is the full size of the header TLV, tag and length fields included.
     */
    public int getTlvLength() throws DecodeException {
        return super.getLengthOfTlv();
    }

    protected void setHash() throws DecodeException {
        // The recorded program length is the full size of the additional data TLV, tag and length
        // included. The hash covers exactly those bytes.
        int programLength = tlvProgramFileAdditionalData.getLengthOfTlv();
        setProgramLength(programLength);
        // The buffer is sized exactly, so format must write no more than getLengthOfTlv reports.
        byte[] codeAndInitData = new byte[programLength];
        tlvProgramFileAdditionalData.format(codeAndInitData, 0);
        MessageDigest messageDigest;
        try {
            // "SHA" is the standard JCA name for SHA-1, whose 20-byte digest matches the size of
            // the hash placeholder.
            messageDigest = MessageDigest.getInstance("SHA");
        } catch (NoSuchAlgorithmException ex) {
            throw new MillenniumInternalException("Couldn't create a SHA message digest");
        }
        messageDigest.update(codeAndInitData);
        super.setHash(messageDigest.digest());
    }
}
