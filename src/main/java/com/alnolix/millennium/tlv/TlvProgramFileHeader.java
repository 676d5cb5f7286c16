/*
 * Composite TLV for a program file header with up to four children: program header, digital
 * signature, hash and additional data. Constructors add whichever children are non-null, in that
 * order, and keep a typed field for each. The setters swap a child at its existing list position.
 * getProgramFileHeader converts all four children into a ProgramFileHeaderData value object.
 */
package com.alnolix.millennium.tlv;

import com.alnolix.millennium.ProgramFileHeaderData;
import com.alnolix.millennium.communicator.DecodeException;

public class TlvProgramFileHeader extends TlvComposite {
    protected TlvProgramHeader tlvProgramHeader;
    protected TlvDigitalSignature tlvDigitalSignature;
    protected TlvHash tlvHash;
    protected TlvProgramFileAdditionalData tlvProgramFileAdditionalData;

    public TlvProgramFileHeader(final TlvProgramHeader tlvProgramHeader, final TlvDigitalSignature tlvDigitalSignature,
                                final TlvHash tlvHash, final TlvProgramFileAdditionalData tlvProgramFileAdditionalData, final boolean program) throws DecodeException {
        super(Tlv.TAG_PROGRAM_FILE_HEADER, program);

        // A null argument adds no child and leaves its field null, while getProgramFileHeader
        // needs all four fields set.
        if (tlvProgramHeader != null) {
            this.tlvProgramHeader = (TlvProgramHeader) add(tlvProgramHeader);
        }

        if (tlvDigitalSignature != null) {
            this.tlvDigitalSignature = (TlvDigitalSignature) add(tlvDigitalSignature);
        }

        if (tlvHash != null) {
            this.tlvHash = (TlvHash) add(tlvHash);
        }

        if (tlvProgramFileAdditionalData != null) {
            this.tlvProgramFileAdditionalData = (TlvProgramFileAdditionalData) add(tlvProgramFileAdditionalData);
        }
    }

    public TlvProgramFileHeader(final TlvProgramHeader tlvProgramHeader, final TlvDigitalSignature tlvDigitalSignature,
                                final TlvHash tlvHash, final TlvProgramFileAdditionalData tlvProgramFileAdditionalData) throws DecodeException {
        this(tlvProgramHeader, tlvDigitalSignature, tlvHash, tlvProgramFileAdditionalData, true);
    }

    public TlvProgramFileHeader(final TlvProgramFileAdditionalData tlvProgramFileAdditionalData, final boolean program) throws DecodeException {
        // Fills in a default-constructed signature and hash, plus a program header built with the
        // same program flag.
        this(new TlvProgramHeader(program), new TlvDigitalSignature(), new TlvHash(), tlvProgramFileAdditionalData, program);
    }

    public TlvProgramFileHeader(final TlvProgramFileHeader tlv) throws DecodeException {
        // Passes the other header's current children on and always uses program = true, through
        // the four-argument constructor.
        this(tlv.getTlvProgramHeader(), tlv.getTlvDigitalSignature(), tlv.getTlvHash(), tlv.getTlvProgramFileAdditionalData());
    }

    public TlvProgramFileHeader(final boolean program) throws DecodeException {
        this(new TlvProgramFileAdditionalData(program), program);
    }

    public TlvProgramHeader getTlvProgramHeader() {
        return tlvProgramHeader;
    }

    public TlvDigitalSignature getTlvDigitalSignature() {
        return tlvDigitalSignature;
    }

    public void setDigitalSignature(final byte[] signature) throws DecodeException {
        // The new signature goes back at the old one's index, so child order is kept; with all
        // four children present that is index 1.
        final int index = tlvList.indexOf(tlvDigitalSignature);
        remove(tlvDigitalSignature);
        tlvDigitalSignature = (TlvDigitalSignature) add(index, new TlvDigitalSignature(signature));
    }

    public TlvHash getTlvHash() {
        return tlvHash;
    }

    public void setHash(final byte[] hash) throws DecodeException {
        // Same replacement pattern as setDigitalSignature; with all four children present the hash
        // sits at index 2.
        final int index = tlvList.indexOf(tlvHash);
        remove(tlvHash);
        tlvHash = (TlvHash) add(index, new TlvHash(hash));
    }

    public TlvProgramFileAdditionalData getTlvProgramFileAdditionalData() {
        return tlvProgramFileAdditionalData;
    }

    public void setTlvProgramFileAdditionalData(final TlvProgramFileAdditionalData tlv) throws DecodeException {
        // Puts the given object itself at the old child's position, index 3 when all four children
        // are present.
        final int index = tlvList.indexOf(tlvProgramFileAdditionalData);
        remove(tlvProgramFileAdditionalData);
        tlvProgramFileAdditionalData = (TlvProgramFileAdditionalData) add(index, tlv);
    }

    public ProgramFileHeaderData getProgramFileHeader() {
        return new ProgramFileHeaderData(tlvProgramHeader.getProgramHeader(), tlvDigitalSignature.getDigitalSignature(), tlvHash.getHash(), tlvProgramFileAdditionalData.getProgramFileAdditionalData());
    }
}
