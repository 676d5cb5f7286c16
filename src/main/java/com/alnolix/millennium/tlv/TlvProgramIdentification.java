/*
 * Composite TLV describing a program through thirteen typed children: file name, revision,
 * creation date, reference id, consistency indicator and value, program length, and several link
 * addresses and data lengths. The main constructor creates and adds every child in a fixed order
 * and keeps a typed field for each. The setters replace a child at the same list position, which
 * keeps the fields and tlvList in step. getProgramIdentification copies every child's value into a
 * ProgramIdentificationData.
 */
package com.alnolix.millennium.tlv;

import com.alnolix.millennium.ProgramIdentificationData;
import com.alnolix.millennium.communicator.DecodeException;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TlvProgramIdentification extends TlvComposite {
    private TlvString tlvProgramFilename;
    private TlvRevision tlvProgramRevision;
    private TlvTimestamp tlvProgramCreationDate;
    private TlvString tlvProgramReferenceId;
    private TlvByte tlvProgramConsistencyAlgorithmIndicator;
    private TlvShort tlvProgramConsistencyValue;
    private TlvProgramLength tlvProgramLength;
    private TlvInteger tlvProgramLinkAddress;
    private TlvInteger tlvCodeInitDataLinkAddress;
    private TlvInteger tlvRamInitDataLinkAddress;
    private TlvInteger tlvInitDataLength;
    private TlvInteger tlvZeroInitDataLinkAddress;
    private TlvInteger tlvZeroInitDataLength;

    /**
     * Children are added in parameter order, leaving out the program flag, and that order fixes
     * each child's index in tlvList. Version and release go into one TlvRevision child, and the
     * length uses the big-endian TlvProgramLength.
     */
    public TlvProgramIdentification(final String programFileName, final int version, final int release,
                                    final Calendar programCreationDate, final String programReferenceId, final int programConsistencyAlgorithmIndicator,
                                    final int programConsistencyValue, final int programLength, final int programLinkAddress,
                                    final int codeInitDataLinkAddress, final int ramInitDataLinkAddress, final int initDataLength,
                                    final int zeroInitDataLinkAddress, final int zeroInitDataLength, final boolean program) throws DecodeException {
        super(Tlv.TAG_PROGRAM_IDENTIFICATION, program);

        tlvProgramFilename = (TlvString) add(new TlvString(Tlv.TAG_FILE_NAME, programFileName));
        // TlvRevision writes version and release as one packed decimal byte each, so two-digit
        // values are expected.
        tlvProgramRevision = (TlvRevision) add(new TlvRevision(Tlv.TAG_REVISION, version, release));
        tlvProgramCreationDate = (TlvTimestamp) add(new TlvTimestamp(Tlv.TAG_CREATION_DATE, programCreationDate));
        tlvProgramReferenceId = (TlvString) add(new TlvString(Tlv.TAG_REFERENCE_ID, programReferenceId));
        tlvProgramConsistencyAlgorithmIndicator = (TlvByte) add(new TlvByte(Tlv.TAG_DF56, programConsistencyAlgorithmIndicator));
        tlvProgramConsistencyValue = (TlvShort) add(new TlvShort(Tlv.TAG_CONSISTENCY_VALUE, programConsistencyValue));
        tlvProgramLength = (TlvProgramLength) add(new TlvProgramLength(Tlv.TAG_DF58, programLength));
        tlvProgramLinkAddress = (TlvInteger) add(new TlvInteger(Tlv.TAG_DF5D, programLinkAddress));
        tlvCodeInitDataLinkAddress = (TlvInteger) add(new TlvInteger(Tlv.TAG_DF63, codeInitDataLinkAddress));
        tlvRamInitDataLinkAddress = (TlvInteger) add(new TlvInteger(Tlv.TAG_DF64, ramInitDataLinkAddress));
        tlvInitDataLength = (TlvInteger) add(new TlvInteger(Tlv.TAG_DF65, initDataLength));
        tlvZeroInitDataLinkAddress = (TlvInteger) add(new TlvInteger(Tlv.TAG_DF66, zeroInitDataLinkAddress));
        tlvZeroInitDataLength = (TlvInteger) add(new TlvInteger(Tlv.TAG_DF67, zeroInitDataLength));
    }

    public TlvProgramIdentification(final boolean program) throws DecodeException {
        // Defaults: empty strings, zero for every number, and the current date and time from new
        // GregorianCalendar().
        this("", 0, 0, new GregorianCalendar(), "", 0, 0, 0, 0, 0, 0, 0, 0, 0, program);
    }

    public TlvString getTlvProgramFilename() {
        return tlvProgramFilename;
    }

    public void setProgramFilename(final String value) throws DecodeException {
        // Replacing at the same index keeps the constructor's order; the file name stays first, at
        // index 0.
        final int index = tlvList.indexOf(tlvProgramFilename);
        remove(tlvProgramFilename);
        tlvProgramFilename = (TlvString) add(index, new TlvString(Tlv.TAG_FILE_NAME, value));
    }

    public TlvRevision getTlvProgramRevision() {
        return tlvProgramRevision;
    }

    public TlvTimestamp getTlvProgramCreationDate() {
        return tlvProgramCreationDate;
    }

    public void setTlvProgramCreationDate(final Calendar date) throws DecodeException {
        // The date is rebuilt as a new TlvTimestamp at index 2, its constructor position.
        final int index = tlvList.indexOf(tlvProgramCreationDate);
        remove(tlvProgramCreationDate);
        tlvProgramCreationDate = (TlvTimestamp) add(index, new TlvTimestamp(Tlv.TAG_CREATION_DATE, date));
    }

    public TlvString getTlvProgramReferenceId() {
        return tlvProgramReferenceId;
    }

    protected void setProgramReferenceId(final String value) throws DecodeException {
        // Protected, so only subclasses and this package can change the reference id, which stays
        // at index 3.
        final int index = tlvList.indexOf(tlvProgramReferenceId);
        remove(tlvProgramReferenceId);
        tlvProgramReferenceId = (TlvString) add(index, new TlvString(Tlv.TAG_REFERENCE_ID, value));
    }

    public TlvByte getTlvProgramConsistencyAlgorithmIndicator() {
        return tlvProgramConsistencyAlgorithmIndicator;
    }

    public TlvShort getTlvProgramConsistencyValue() {
        return tlvProgramConsistencyValue;
    }

    /**
     * Returns the TlvProgramLength child, typed as TlvInteger.
     */
    public TlvInteger getTlvProgramLength() {
        return tlvProgramLength;
    }

    public TlvInteger getTlvProgramLinkAddress() {
        return tlvProgramLinkAddress;
    }

    public TlvInteger getTlvCodeInitDataLinkAddress() {
        return tlvCodeInitDataLinkAddress;
    }

    public TlvInteger getTlvRamInitDataLinkAddress() {
        return tlvRamInitDataLinkAddress;
    }

    public TlvInteger getTlvInitDataLength() {
        return tlvInitDataLength;
    }

    public TlvInteger getTlvZeroInitDataLinkAddress() {
        return tlvZeroInitDataLinkAddress;
    }

    public TlvInteger getTlvZeroInitDataLength() {
        return tlvZeroInitDataLength;
    }

    /**
     * Reads each child's value at call time, so values replaced by the setters above are
     * reflected. The file name goes to the constructor, and the other twelve values are set
     * through setters.
     */
    public ProgramIdentificationData getProgramIdentification() {
        final ProgramIdentificationData programId = new ProgramIdentificationData(tlvProgramFilename.getString());
        programId.setRevision(tlvProgramRevision.getRevision());
        programId.setCreationDate(tlvProgramCreationDate.getValue());
        programId.setReferenceId(tlvProgramReferenceId.getString());
        programId.setConsistencyAlgorithmIndicator(tlvProgramConsistencyAlgorithmIndicator.getValue());
        programId.setConsistencyValue(tlvProgramConsistencyValue.getValue());
        programId.setLength(tlvProgramLength.getValue());
        programId.setLinkAddress(tlvProgramLinkAddress.getValue());
        programId.setCodeInitDataLinkAddress(tlvCodeInitDataLinkAddress.getValue());
        programId.setRamInitDataLinkAddress(tlvRamInitDataLinkAddress.getValue());
        programId.setInitDataLength(tlvInitDataLength.getValue());
        programId.setZeroInitDataLinkAddress(tlvZeroInitDataLinkAddress.getValue());
        programId.setZeroInitDataLength(tlvZeroInitDataLength.getValue());

        return programId;
    }
}
