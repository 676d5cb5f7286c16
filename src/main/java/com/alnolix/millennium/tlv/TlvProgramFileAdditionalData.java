/*
 * Composite TLV whose single child is a program flags-and-controls TLV. It exposes that child and
 * converts it into a ProgramFileAdditionalData value object. The shorter constructors supply a new
 * default flags child or default the program flag to true.
 */
package com.alnolix.millennium.tlv;

import com.alnolix.millennium.ProgramFileAdditionalData;
import com.alnolix.millennium.communicator.DecodeException;

public class TlvProgramFileAdditionalData extends TlvComposite {
    protected TlvProgramFlagsAndControls tlvProgramFlagsAndControls;

    public TlvProgramFileAdditionalData(final TlvProgramFlagsAndControls tlvProgramFlagsAndControls, final boolean program) throws DecodeException {
        super(Tlv.TAG_PROGRAM_FILE_ADD_DATA, program);
        // The field keeps the object returned by add, so it refers to the child the composite
        // actually stores.
        this.tlvProgramFlagsAndControls = (TlvProgramFlagsAndControls) add(tlvProgramFlagsAndControls);
    }

    protected TlvProgramFileAdditionalData(final TlvProgramFlagsAndControls tlvProgramFlagsAndControls) throws DecodeException {
        this(tlvProgramFlagsAndControls, true);
    }

    public TlvProgramFileAdditionalData(final boolean program) throws DecodeException {
        this(new TlvProgramFlagsAndControls(), program);
    }

    public TlvProgramFlagsAndControls getTlvProgramFlagsAndControls() {
        return tlvProgramFlagsAndControls;
    }

    /**
     * A new value object is built on each call from the child's current value.
     */
    public ProgramFileAdditionalData getProgramFileAdditionalData() {
        return new ProgramFileAdditionalData(tlvProgramFlagsAndControls.getProgramFlagsAndControls());
    }
}
