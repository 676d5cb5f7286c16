/*
 * Configuration template for a software configuration file, adding a starting date and an
 * expiration date to the inherited template fields. The dates are either given directly or read
 * from a TLV.
 */
package com.alnolix.millennium;

import com.alnolix.millennium.tlv.TlvMaintenanceFileConfigurationTemplate;

import java.util.Calendar;

public class SWConfigConfigurationTemplateData extends MaintenanceFileConfigurationTemplateData
	{
	public SWConfigConfigurationTemplateData()
		{
		}

	public SWConfigConfigurationTemplateData(Calendar startingDate, Calendar expirationDate, String[] codeFileNames)
		{
		super(codeFileNames);

		this.startingDate = startingDate;
		this.expirationDate = expirationDate;
		}

	/**
	 * Calls the superclass's no-argument constructor implicitly, so no code file names are set
	 * here.
	 */
	public SWConfigConfigurationTemplateData(Calendar startingDate, Calendar expirationDate)
		{
		this.startingDate = startingDate;
		this.expirationDate = expirationDate;
		}

	public SWConfigConfigurationTemplateData(TlvMaintenanceFileConfigurationTemplate tlvConfigurationTemplate)
		{
		super(tlvConfigurationTemplate);

		// The dates are read only after the superclass constructor has processed the same TLV.
		startingDate = tlvConfigurationTemplate.getTlvStartingDate().getValue();
		expirationDate = tlvConfigurationTemplate.getTlvExpirationDate().getValue();
		}
	}
