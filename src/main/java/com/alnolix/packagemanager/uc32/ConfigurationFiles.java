package com.alnolix.packagemanager.uc32;

import java.util.ArrayList;

/**
 * The configuration files section of a package: add-on files, downloaded first and unprotected.
 */
public class ConfigurationFiles
{
	private ArrayList<CodeFile> addOnFiles;

	/**
	 * The parser always passes a list, empty when the section has no addOn elements.
	 */
	public ConfigurationFiles(ArrayList<CodeFile> addOnFiles)
	{
		this.addOnFiles = addOnFiles;
	}

	public ArrayList<CodeFile> getAddOnFiles()
	{
		return addOnFiles;
	}

	/**
	 * @return the target names of the add-on files
	 */
	public ArrayList<String> getFileNames()
	{
		return Uc32SoftwarePackage.targets(addOnFiles);
	}
}
