package com.alnolix.millennium.tlv;

import com.alnolix.millennium.ConfigurationTemplateData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Vector;

/**
 * Configuration template (FF73) of a code file: system name ({@link Tlv#TAG_SYSTEM_NAME}),
 * application type ({@link Tlv#TAG_APPLICATION_TYPE}), starting date (DF6C), expiration date (DF6D),
 * then one file name (DF52) per code file of the program.
 */
public class TlvConfigurationTemplate extends TlvComposite {
    protected TlvString tlvSystemName;
    protected TlvString tlvApplicationType;
    protected TlvDate tlvStartingDate;
    protected TlvDate tlvExpirationDate;

    /**
     * Code file names; null means no names.
     */
    protected Vector<TlvString> codefileNames;

    /**
     * Empty message-type template without children; subclasses add what they hold.
     */
    public TlvConfigurationTemplate() {
        // All four single-value fields stay null with this constructor.
        super(Tlv.TAG_CONFIGURATION_TEMPLATE, true);
    }

    /**
     * Template with empty system name, application type and dates, to be filled by readObject.
     */
    public TlvConfigurationTemplate(boolean program) {
        super(Tlv.TAG_CONFIGURATION_TEMPLATE, program);

        // Children are added in the order of the layout: system name, application type, starting
        // date, expiration date.
        tlvSystemName = (TlvString) add(new TlvString(Tlv.TAG_SYSTEM_NAME));
        tlvApplicationType = (TlvString) add(new TlvString(Tlv.TAG_APPLICATION_TYPE));
        tlvStartingDate = (TlvDate) add(new TlvDate(Tlv.TAG_DF6C));
        tlvExpirationDate = (TlvDate) add(new TlvDate(Tlv.TAG_DF6D));
    }

    /**
     * Also reads back the code file names: their DF52 tag repeats, so the generic composite read
     * leaves them out and they are taken from every DF52 entry seen.
     */
    @Override
    public void readObject(InputStream in) throws IOException {
        super.readObject(in);

        Collection<byte[]> names = tlvTable.getAll(Tlv.TAG_FILE_NAME);
        // With no DF52 entries the names from an earlier read are kept. Otherwise they are
        // replaced by a new vector.
        if (names != null) {
            codefileNames = new Vector<TlvString>();
            for (byte[] name : names) {
                TlvString tlvName = new TlvString(Tlv.TAG_FILE_NAME);
                // Each raw DF52 value is decoded on its own, keeping the order of the table.
                tlvName.readObject(new ByteArrayInputStream(name));
                codefileNames.add(tlvName);
            }
        }
    }

    public TlvString getTlvSystemName() {
        return tlvSystemName;
    }

    public TlvString getTlvApplicationType() {
        return tlvApplicationType;
    }

    public TlvDate getTlvStartingDate() {
        return tlvStartingDate;
    }

    public TlvDate getTlvExpirationDate() {
        return tlvExpirationDate;
    }

    /**
     * @return the code file names, or null when there are none.
     */
    public TlvString[] getCodefileNames() {
        // A fresh array on every call. Null, not an empty array, when there are no names.
        return codefileNames != null ? codefileNames.toArray(new TlvString[codefileNames.size()]) : null;
    }

    public ConfigurationTemplateData getConfigurationTemplate() {
        return new ConfigurationTemplateData(this);
    }
}
