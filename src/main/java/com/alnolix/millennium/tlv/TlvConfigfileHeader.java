package com.alnolix.millennium.tlv;

import com.alnolix.millennium.ConfigfileHeaderData;
import com.alnolix.millennium.ProgramFileHeaderData;
import com.alnolix.millennium.communicator.DecodeException;

import java.io.IOException;

/**
 * Tlv header of a configuration file (file type 1); its additional data is a
 * {@link TlvConfigfileAdditionalData}.
 */
public class TlvConfigfileHeader extends TlvProgramFileHeader {

    /**
     * Creates an empty configuration file header, to be filled by readObject.
     * @param program Indicates if the TLV is a message-type TLV.
     * @throws DecodeException If a Tlv could not be created.
     */
    public TlvConfigfileHeader(boolean program) throws DecodeException {
        // The additional data is built as a constructor argument, so it exists before the
        // superclass sets up the header.
        super(new TlvConfigfileAdditionalData(program), program);
    }

    /**
     * Creates a configuration file header from a parsed TlvProgramFileHeader.
     * @throws IOException Exception while building the configuration template tlv.
     */
    public TlvConfigfileHeader(TlvProgramFileHeader tlv) throws DecodeException, IOException {
        // The source's header, signature and hash objects are reused. Only the additional data is
        // decoded again as configuration data.
        super(tlv.getTlvProgramHeader(), tlv.getTlvDigitalSignature(), tlv.getTlvHash(), new TlvConfigfileAdditionalData(tlv.getTlvProgramFileAdditionalData()));
    }

    /**
     * @return a {@link ConfigfileHeaderData}, which callers cast the result to.
     */
    @Override
    public ProgramFileHeaderData getProgramFileHeader() {
        // A new data object on every call.
        return new ConfigfileHeaderData(this);
    }
}
