/*
 * Holds the configfile header data that goes beyond the flags and controls kept by the parent: an
 * optional application name and a configuration template. It is built either from direct values or
 * decoded from a TLV structure.
 */
package com.alnolix.millennium;

import com.alnolix.millennium.tlv.TlvConfigfileAdditionalData;
import com.alnolix.millennium.tlv.TlvString;

/**
 * Specifies additional data of configfile header
 */

public class ConfigfileAdditionalData extends ProgramFileAdditionalData {

	protected String optfApplicationName;
	protected ConfigurationTemplateData configurationTemplate;

	/**
	 * Creates an instance of configfile additional data
	 * @param flagsAndControls {@link ProgramFlagsAndControlsData} instance
	 * @param optfApplicationName application name
	 * @param configurationTemplate instance
	 */
	public ConfigfileAdditionalData(ProgramFlagsAndControlsData flagsAndControls, String optfApplicationName, ConfigurationTemplateData configurationTemplate) {
		super(flagsAndControls);
		this.optfApplicationName = optfApplicationName;
		this.configurationTemplate = configurationTemplate;
	}

	/**
	 * Leaves the application name null.
	 */
	public ConfigfileAdditionalData(ProgramFlagsAndControlsData flagsAndControls, ConfigurationTemplateData configurationTemplate) {
		this(flagsAndControls, null, configurationTemplate);
	}

	/**
	 * The name TLV is optional and leaves optfApplicationName null when absent, while the template
	 * TLV is passed to ConfigurationTemplateData's constructor with no check.
	 */
	public ConfigfileAdditionalData(TlvConfigfileAdditionalData tlv) {
		super(tlv);
		TlvString tlvOptfApplicationName = tlv.getTlvOptfApplicationName();
		if (tlvOptfApplicationName != null) {
			optfApplicationName = tlvOptfApplicationName.getString();
		}
		configurationTemplate = new ConfigurationTemplateData(tlv.getTlvConfigurationTemplate());
	}
	
	public String getOptfApplicationName() {
		return optfApplicationName;
	}

	public ConfigurationTemplateData getConfigurationTemplate() {
		return configurationTemplate;
	}

}
