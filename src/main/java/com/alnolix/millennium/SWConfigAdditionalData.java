/*
 * Maintenance-file additional data for a software configuration file, whose configuration template
 * also carries starting and expiration dates.
 */
package com.alnolix.millennium;

import com.alnolix.millennium.tlv.TlvSWConfigAdditionalData;

public class SWConfigAdditionalData extends MaintenanceFileAdditionalData
	{
	public SWConfigAdditionalData(ProgramFlagsAndControlsData programFlagsAndControls, SWConfigConfigurationTemplateData configurationTemplate)
		{
		super(programFlagsAndControls, configurationTemplate);
		}

	public SWConfigAdditionalData(TlvSWConfigAdditionalData tlvSWConfigAdditionalData)
		{
		super(tlvSWConfigAdditionalData);
		// The inherited template field is assigned a date-aware template built from the same TLV's
		// configuration template.
		configurationTemplate = new SWConfigConfigurationTemplateData(tlvSWConfigAdditionalData.getTlvConfigurationTemplate());
		}
	}
