/*
 * Groups a configuration filename with the code files that make up one software, plus an
 * application id and a version. The two-argument constructor sets both of these to empty strings.
 */
package com.alnolix.millennium;

import com.alnolix.packagemanager.uc32.CodeFile;

import java.util.ArrayList;

public class Software
	{
	private String configFilename;
	private String applicationId;
	private String version;
	private ArrayList<CodeFile> lSoftware = new ArrayList<CodeFile>();

	public Software(String configFilename, ArrayList<CodeFile> lSoftware)
		{
		this.configFilename = configFilename;
		// Copies the caller's elements into this object's own list, so later changes to the
		// caller's list do not show here; a null list throws NullPointerException.
		this.lSoftware.addAll(lSoftware);
		this.applicationId = "";
		this.version = "";
		}

	public Software(String configFilename, ArrayList<CodeFile> lSoftware, String applicationId, String version)
		{
		this.configFilename = configFilename;
		this.lSoftware.addAll(lSoftware);
		this.applicationId = applicationId;
		this.version = version;
		}

	public String getConfigFileName()
		{
		return configFilename;
		}

	/**
	 * Returns the internal list itself, so changes made through it alter this object.
	 */
	public ArrayList<CodeFile> getSoftwareCodeFiles()
		{
		return lSoftware;
		}

	public String getApplicationId()
		{
		return applicationId;
		}

	public String getVersion()
		{
		return version;
		}
	}
