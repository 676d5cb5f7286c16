package com.alnolix.millennium;

import com.alnolix.millennium.tlv.TlvMaintenanceFileConfigurationTemplate;
import com.alnolix.millennium.tlv.TlvString;

/**
 * A model of the code file names of a maintenance file configuration template.<br>
 */
public class MaintenanceFileConfigurationTemplateData extends ConfigurationTemplateData {

	/**
	 * Constructs an empty object.
	 */
	public MaintenanceFileConfigurationTemplateData() {
		super();
	}

	/**
	 * Constructs a configuration template data object from an array of code file names.<br>
	 * 
	 * @param codefileNames the code file names.
	 */
	public MaintenanceFileConfigurationTemplateData(String[] codefileNames) {
		super();
		// The names are added in array order; a null array throws NullPointerException.
		for(int i = 0; i < codefileNames.length; i++) {
			addCodefileName(codefileNames[i]);				
		}
	}

     
	/**
	 * Constructs a {@link MaintenanceFileConfigurationTemplateData MaintenanceFileConfigurationTemplateData} instance from a raw {@link TlvMaintenanceFileConfigurationTemplate} object.
	 * 
	 * @param tlv the raw configuration template object
	 */
	public MaintenanceFileConfigurationTemplateData(TlvMaintenanceFileConfigurationTemplate tlv) {
		// A null name array from the TLV gives an empty template instead of an error.
		TlvString[] tlvCodefileNames = tlv.getCodefileNames();
		if(tlvCodefileNames != null) {
			for(int i = 0; i < tlvCodefileNames.length; i++) {
				addCodefileName(tlvCodefileNames[i].getString());
			}
		}
	}
	
}
