/*
 * Maintenance-file additional data for software configuration. It holds a configuration template
 * TLV built from starting and expiration dates and code file names, and converts into an
 * SWConfigAdditionalData value object. One constructor rebuilds it from a generic
 * TlvProgramFileAdditionalData by parsing the template bytes stored in that object.
 */
package com.alnolix.millennium.tlv;

import com.alnolix.millennium.ProgramFileAdditionalData;
import com.alnolix.millennium.SWConfigAdditionalData;
import com.alnolix.millennium.SWConfigConfigurationTemplateData;
import com.alnolix.millennium.communicator.DecodeException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Calendar;

public class TlvSWConfigAdditionalData extends TlvMaintenanceFileAdditionalData {

    // ---------------- plumbing ------------------------------------

    public TlvSWConfigAdditionalData(final Calendar startingDate, final Calendar expirationDate, final String[] codefileNames) throws DecodeException {
        super(codefileNames);
        // The superclass is built from the code file names first, and the template is then
        // installed through the setter.
        setTlvConfigurationTemplate(new TlvSWConfigConfigurationTemplate(startingDate, expirationDate, codefileNames));
    }

    public TlvSWConfigAdditionalData(final boolean program) throws DecodeException {
        super(program);
        // Adds a default template and keeps it in the inherited tlvConfigurationTemplate field.
        tlvConfigurationTemplate = (TlvSWConfigConfigurationTemplate) add(new TlvSWConfigConfigurationTemplate(program));
    }

    public TlvSWConfigAdditionalData(final TlvProgramFileAdditionalData tlv) throws DecodeException, IOException {
        super(tlv.getTlvProgramFlagsAndControls());

        // Reuses the source's flags child, then parses the raw bytes stored under
        // TAG_CONFIGURATION_TEMPLATE into a fresh template. The child is filled in before it is
        // added.
        tlvConfigurationTemplate = new TlvSWConfigConfigurationTemplate(true);
        tlvConfigurationTemplate.readObject(new ByteArrayInputStream(tlv.tlvTable.get(Tlv.TAG_CONFIGURATION_TEMPLATE)));

        add(tlvConfigurationTemplate);
    }

    @Override
    public ProgramFileAdditionalData getProgramFileAdditionalData() {
        // The cast assumes the template's data is a SWConfigConfigurationTemplateData.
        return new SWConfigAdditionalData(tlvProgramFlagsAndControls.getProgramFlagsAndControls(), (SWConfigConfigurationTemplateData) tlvConfigurationTemplate.getConfigurationTemplate());
    }
}
