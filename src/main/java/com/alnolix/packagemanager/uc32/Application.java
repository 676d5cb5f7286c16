package com.alnolix.packagemanager.uc32;

import com.alnolix.naming.u32.SoftwareType;
import com.alnolix.naming.u32.U32File;

import java.util.ArrayList;

/**
 * An application of a package. Its configuration file is the first of its code files whose
 * target is a configuration file name (U32File.isConfigurationFile), and its type follows from
 * that name, as for the files on the terminal.
 */
public class Application
{
	private String id;
	private String version;
	private Requirements requirements;
	private ArrayList<CodeFile> codeFiles;
	private ArrayList<DataFile> dataFiles;

	/**
	 * @param id application name
	 * @param version application version
	 * @param requirements requirements, or null
	 * @param codeFiles code files, configuration file included
	 * @param dataFiles data files, or null when there are none
	 */
	public Application(String id, String version, Requirements requirements, ArrayList<CodeFile> codeFiles, ArrayList<DataFile> dataFiles)
	{
		this.id = id;
		this.version = version;
		this.requirements = requirements;
		this.codeFiles = codeFiles;
		// Null rather than empty when there are none; the parser never passes an empty list.
		this.dataFiles = dataFiles;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getVersion()
	{
		return version;
	}

	/**
	 * @return the requirements, or null
	 */
	public Requirements getRequirements()
	{
		return requirements;
	}

	/**
	 * @return the code files, configuration file included
	 */
	public ArrayList<CodeFile> getCodeFiles()
	{
		return codeFiles;
	}

	/**
	 * @return the data files, or null when there are none
	 */
	public ArrayList<DataFile> getDataFiles()
	{
		return dataFiles;
	}

	/**
	 * @return the CFS name of the configuration file, or null if the application has none
	 */
	public String getConfigFileName()
	{
		CodeFile configFile = getConfigFile();
		return (configFile == null) ? null : configFile.getTarget().getLocation();
	}

	/**
	 * @return the package location of the configuration file, or null if the application has none
	 */
	public String getConfigFilePath()
	{
		CodeFile configFile = getConfigFile();
		return (configFile == null) ? null : configFile.getSource().getLocation();
	}

	/**
	 * @return SYSTEM_BUSINESS_APPLICATION, SYSTEM_APPLICATION or USER_APPLICATION, from the
	 *         configuration file name
	 */
	public SoftwareType getApplicationType()
	{
		// A null name fails both checks and gives USER_APPLICATION. So do configuration names of
		// class P or L.
		String configFileName = getConfigFileName();
		if (U32File.isSystemBusinessApplication(configFileName))
		{
			return SoftwareType.SYSTEM_BUSINESS_APPLICATION;
		}
		if (U32File.isSystemApplication(configFileName))
		{
			return SoftwareType.SYSTEM_APPLICATION;
		}
		return SoftwareType.USER_APPLICATION;
	}

	/**
	 * Returns the first match in code-file order. With several configuration-file targets, the
	 * earliest decides the name, path and type. codeFiles must not be null.
	 */
	private CodeFile getConfigFile()
	{
		for (CodeFile codeFile : codeFiles)
		{
			if (U32File.isConfigurationFile(codeFile.getTarget().getLocation()))
			{
				return codeFile;
			}
		}
		return null;
	}
}
