package com.alnolix.millennium.tlv;

import com.alnolix.millennium.communicator.DecodeException;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Tlv additional data of a configuration file: flags and controls (DF71), the optional application
 * name ({@link Tlv#TAG_OPTF_APPLICATION_NAME}) and the configuration template (FF73).
 */
public class TlvConfigfileAdditionalData extends TlvProgramFileAdditionalData {

    protected TlvString tlvOptfApplicationName;
    protected TlvConfigurationTemplate tlvConfigurationTemplate;

    /**
     * Constructs an empty TlvConfigfileAdditionalData, to be filled by readObject.
     * @param program Indicates if the TLV is a message-type TLV.
     * @throws DecodeException If a Tlv could not be created.
     */
    public TlvConfigfileAdditionalData(boolean program) throws DecodeException {
        super(program);

        // add is relied on to return the Tlv it was given. These children come after the
        // superclass's, in this order.
        tlvOptfApplicationName = (TlvString) add(new TlvString(Tlv.TAG_OPTF_APPLICATION_NAME));
        tlvConfigurationTemplate = (TlvConfigurationTemplate) add(new TlvConfigurationTemplate(program));
    }

    /**
     * Converts generic additional data by decoding its raw children; the application name stays
     * null when its tag is absent.
     * @throws IOException Exception while building the configuration template tlv.
     */
    public TlvConfigfileAdditionalData(TlvProgramFileAdditionalData tlv) throws DecodeException, IOException {
        // Only the flags and controls of the source are kept. The other children are decoded from
        // its raw table.
        super(tlv.getTlvProgramFlagsAndControls());

        byte[] optfApplicationName = tlv.tlvTable.get(Tlv.TAG_OPTF_APPLICATION_NAME);
        // Without the tag the field stays null and nothing is added.
        if (optfApplicationName != null) {
            tlvOptfApplicationName = new TlvString(Tlv.TAG_OPTF_APPLICATION_NAME);
            tlvOptfApplicationName.readObject(new ByteArrayInputStream(optfApplicationName));
            add(tlvOptfApplicationName);
        }

        // Always built as message type, whatever the source's flag.
        tlvConfigurationTemplate = new TlvConfigurationTemplate(true);
        // The template tag must be present: a null value makes the ByteArrayInputStream
        // constructor throw NullPointerException.
        tlvConfigurationTemplate.readObject(new ByteArrayInputStream(tlv.tlvTable.get(Tlv.TAG_CONFIGURATION_TEMPLATE)));
        add(tlvConfigurationTemplate);
    }

    public TlvString getTlvOptfApplicationName() {
        return tlvOptfApplicationName;
    }

    public TlvConfigurationTemplate getTlvConfigurationTemplate() {
        return tlvConfigurationTemplate;
    }
}
