package com.alnolix.millennium.tlv;

import com.alnolix.millennium.MaintenanceFileAdditionalData;
import com.alnolix.millennium.MaintenanceFileConfigurationTemplateData;
import com.alnolix.millennium.ProgramFileAdditionalData;
import com.alnolix.millennium.communicator.DecodeException;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Tlv additional data for a maintenance file.
 */
public class TlvMaintenanceFileAdditionalData extends TlvProgramFileAdditionalData {

    /**
     * Programs flags and controls value.
     */
    protected static final int PROGRAM_FLAGS_AND_CONTROLS = 0x2700;
    
    /**
     * This field refers to the same object that is added as a child. Getters and
     * setTlvConfigurationTemplate use it to reach that child.
     */
    protected TlvMaintenanceFileConfigurationTemplate tlvConfigurationTemplate;

    /**
     * Constructs a TlvMaintenanceFileAdditionalData from the names of the code files.
     * @param codefileNames Name of the code files.
     * @throws DecodeException If a Tlv could not be created.
     */
    public TlvMaintenanceFileAdditionalData(String[] codefileNames) throws DecodeException {
	// The flags and controls value is always PROGRAM_FLAGS_AND_CONTROLS for this constructor and
	// the template one.
	super(new TlvProgramFlagsAndControls(PROGRAM_FLAGS_AND_CONTROLS));
	tlvConfigurationTemplate = (TlvMaintenanceFileConfigurationTemplate) add(new TlvMaintenanceFileConfigurationTemplate(codefileNames));
    }
    
    /**
     * tlvConfigurationTemplate stays null here until a template is set.
     * getProgramFileAdditionalData dereferences it.
     */
    protected TlvMaintenanceFileAdditionalData(TlvProgramFlagsAndControls tlvProgramFlagsAndControls) throws DecodeException {
	super(tlvProgramFlagsAndControls);
    }
    
    protected TlvMaintenanceFileAdditionalData(TlvMaintenanceFileConfigurationTemplate tlvMaintenanceFileConfigurationTemplate) throws DecodeException {
	super(new TlvProgramFlagsAndControls(PROGRAM_FLAGS_AND_CONTROLS));
	tlvConfigurationTemplate = (TlvMaintenanceFileConfigurationTemplate) add(tlvMaintenanceFileConfigurationTemplate);
    }

    /**
     * Constructs an empty TlvMaintenanceFileAdditionalData
     * @param tlvForStatic Indicates if the TLV will be used for static data.
     * @throws DecodeException
     */
    public TlvMaintenanceFileAdditionalData(boolean tlvForStatic) throws DecodeException {
	super(tlvForStatic);
	
	tlvConfigurationTemplate = (TlvMaintenanceFileConfigurationTemplate) add(new TlvMaintenanceFileConfigurationTemplate(tlvForStatic));
    }
    
    public TlvMaintenanceFileAdditionalData(TlvProgramFileAdditionalData tlvProgramFileAdditionalData) throws DecodeException, IOException {
	super(tlvProgramFileAdditionalData.getTlvProgramFlagsAndControls());
	tlvConfigurationTemplate = new TlvMaintenanceFileConfigurationTemplate(true);
	// The raw bytes stored under TAG_CONFIGURATION_TEMPLATE are parsed again as a maintenance
	// template. The template is added only after reading succeeds, and an IOException from
	// malformed bytes propagates.
	tlvConfigurationTemplate.readObject(new ByteArrayInputStream(tlvProgramFileAdditionalData.tlvTable.get(Tlv.TAG_CONFIGURATION_TEMPLATE)));
	add(tlvConfigurationTemplate);
    }

    public TlvMaintenanceFileConfigurationTemplate getTlvConfigurationTemplate() {
        return tlvConfigurationTemplate;
    }


    public void setTlvConfigurationTemplate(TlvMaintenanceFileConfigurationTemplate tlv) throws DecodeException {
	// The index is taken before removal, so the new template takes the old one's position. Child
	// order, and therefore the formatted bytes, stays the same.
	int index = tlvList.indexOf(tlvConfigurationTemplate);
	remove(tlvConfigurationTemplate);
	tlvConfigurationTemplate = (TlvMaintenanceFileConfigurationTemplate) add(index, tlv);
    }
    
    /**
     * Gets the ProgramFileAdditionalData related to this TLV
     * @return The ProgramFileAdditionalData.
     */
    @Override
    public ProgramFileAdditionalData getProgramFileAdditionalData(){
	// The cast relies on the shown getConfigurationTemplate override, which always returns
	// MaintenanceFileConfigurationTemplateData.
	return new MaintenanceFileAdditionalData(tlvProgramFlagsAndControls.getProgramFlagsAndControls(), (MaintenanceFileConfigurationTemplateData)tlvConfigurationTemplate.getConfigurationTemplate());
    }

}
