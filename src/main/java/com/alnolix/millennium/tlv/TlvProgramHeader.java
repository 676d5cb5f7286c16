/*
 * Composite TLV pairing a cryptographic identification child with a program identification child,
 * added in that order. A null argument leaves the matching field null and adds nothing.
 * getProgramHeader converts both children into a ProgramHeaderData, so both must be present. The
 * boolean-only constructor builds default children of both kinds with the same program flag.
 */
package com.alnolix.millennium.tlv;

import com.alnolix.millennium.ProgramHeaderData;
import com.alnolix.millennium.communicator.DecodeException;

public class TlvProgramHeader extends TlvComposite {
    private TlvCryptographicIdentification tlvCryptographicIdentification;
    private TlvProgramIdentification tlvProgramIdentification;

    public TlvProgramHeader(final TlvCryptographicIdentification tlvCryptographicIdentification,
                            final TlvProgramIdentification tlvProgramIdentification, final boolean program) throws DecodeException {
        super(Tlv.TAG_PROGRAM_HEADER, program);

        // The field keeps the object that add returned, or null when no child was given.
        this.tlvCryptographicIdentification = tlvCryptographicIdentification != null ?
                (TlvCryptographicIdentification) add(tlvCryptographicIdentification) : null;

        this.tlvProgramIdentification = tlvProgramIdentification != null ?
                (TlvProgramIdentification) add(tlvProgramIdentification) : null;
    }

    public TlvProgramHeader(final TlvCryptographicIdentification tlvCryptographicIdentification,
                            final TlvProgramIdentification tlvProgramIdentification) throws DecodeException {
        // Defaults the program flag to true.
        this(tlvCryptographicIdentification, tlvProgramIdentification, true);
    }

    public TlvProgramHeader(final boolean program) throws DecodeException {
        this(new TlvCryptographicIdentification(program), new TlvProgramIdentification(program), program);
    }

    public TlvCryptographicIdentification getTlvCryptographicIdentification() {
        return tlvCryptographicIdentification;
    }

    public TlvProgramIdentification getTlvProgramIdentification() {
        return tlvProgramIdentification;
    }

    public ProgramHeaderData getProgramHeader() {
        return new ProgramHeaderData(tlvCryptographicIdentification.getCryptographicIdentification(), tlvProgramIdentification.getProgramIdentification());
    }
}
