package com.alnolix.millennium;

import com.alnolix.millennium.tlv.TlvMaintenanceFileAdditionalData;

/**
 * MaintenanceFileAdditionalData class describes the program file additional data
 * of a maintenance file.<br>
 * Program file additional data are made of:<br><ul>
 * <li>A {@link ProgramFlagsAndControlsData program flags and controls data block}.</li>
 * <li>A {@link MaintenanceFileConfigurationTemplateData configuration template data block}.</li>
 * </ul>
 */
public class MaintenanceFileAdditionalData extends ProgramFileAdditionalData {

	/**
	 * The configuration template data block.
	 */
	protected MaintenanceFileConfigurationTemplateData configurationTemplate;


	/**
	 * Constructs a {@link MaintenanceFileAdditionalData} instance from a {@link ProgramFlagsAndControlsData} and a {@link MaintenanceFileConfigurationTemplateData} instances.
	 * 
	 * @param flagsAndControls the {@link ProgramFlagsAndControlsData program flags and controls} information.
	 * @param configurationTemplate the {@link MaintenanceFileConfigurationTemplateData configuration template} information.
	 */
	public MaintenanceFileAdditionalData(ProgramFlagsAndControlsData flagsAndControls, MaintenanceFileConfigurationTemplateData configurationTemplate) {
		// The flags and controls block is handled by ProgramFileAdditionalData.
		super(flagsAndControls);
		this.configurationTemplate = configurationTemplate;
	}
     
	/**
	 * Constructs a {@link MaintenanceFileAdditionalData} instance from a raw {@link TlvMaintenanceFileAdditionalData} object.
	 * 
	 * @param tlv the raw Maintenance file additional data object
	 */
	public MaintenanceFileAdditionalData(TlvMaintenanceFileAdditionalData tlv) {
		super(tlv);
		// Both blocks are built from the same raw TLV object.
		this.configurationTemplate = new MaintenanceFileConfigurationTemplateData(tlv.getTlvConfigurationTemplate());
	}

	/**
	 * Gets the configuration template data block.
	 * 
	 * @return the configuration template.
	 */
	public MaintenanceFileConfigurationTemplateData getConfigurationTemplate() {
		return configurationTemplate;
	}

}
