/*
 * Builds the header of a software-configuration maintenance file in three ways: from values to
 * send, empty for decoding, or by wrapping a parsed generic program file header and turning its
 * additional data into software-configuration data.
 */
package com.alnolix.millennium.tlv;

import com.alnolix.millennium.communicator.DecodeException;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class TlvSWConfigHeader extends TlvMaintenanceFileHeader {

    /**
     * The program header gets fixed identification values and zero counters, while the additional
     * data carries the dates and code file names.
     */
    public TlvSWConfigHeader(String name, Calendar startingDate, Calendar expirationDate, String[] codefileNames) throws DecodeException {
        super( new TlvProgramHeader(new TlvCryptographicIdentification(0, 0, 0, "UNSIGNED        "), new TlvProgramIdentification(name, 0, 0, new GregorianCalendar(0,0,0,0,0),                                                                "INGEC_MIL_CFGPE1", PROGRAM_CONSISTENCY_ALGORITHM_INDICATOR, 0, 0, 0, 0, 0, 0, 0, 0, true), true), new TlvDigitalSignature(new byte[128]), new TlvHash(new byte[20]), new TlvSWConfigAdditionalData(startingDate, expirationDate, codefileNames) );
        // Runs only after super() has received all four parts, so the hash is set on the complete
        // header.
        setHash();
    }

    public TlvSWConfigHeader(boolean messageType) throws DecodeException {
        super(messageType);
        // Installs an empty software-configuration additional data part built with the same
        // message type.
        setTlvProgramFileAdditionalData(new TlvSWConfigAdditionalData(messageType));
    }

    public TlvSWConfigHeader(TlvProgramFileHeader tlv) throws DecodeException, IOException {
        // Reuses the parsed program header, signature and hash, and converts only the additional
        // data.
        super(tlv.getTlvProgramHeader(), tlv.getTlvDigitalSignature(), tlv.getTlvHash(), new TlvSWConfigAdditionalData(tlv.getTlvProgramFileAdditionalData()));
    }

}
