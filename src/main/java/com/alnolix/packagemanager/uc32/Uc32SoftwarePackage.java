package com.alnolix.packagemanager.uc32;

import java.util.ArrayList;

/**
 * The descriptor of a software package: its requirements and sections. Absent sections are null,
 * except the applications, which are an empty list.
 */
public class Uc32SoftwarePackage
{
	private Requirements requirements;
	private Platform platform;
	private PlatformExtra platformExtra;
	private ConfigurationFiles configurationFiles;
	private ArrayList<Application> applications;
	private ArrayList<Data> data;

	/**
	 * @param requirements package requirements, or null
	 * @param platform platform section, or null
	 * @param platformExtra platform extra section, or null
	 * @param configurationFiles configuration files section, or null
	 * @param applications applications, never null
	 * @param data data-only sections, or null when there are none
	 */
	public Uc32SoftwarePackage(Requirements requirements, Platform platform, PlatformExtra platformExtra, ConfigurationFiles configurationFiles, ArrayList<Application> applications, ArrayList<Data> data)
	{
		this.requirements = requirements;
		this.platform = platform;
		this.platformExtra = platformExtra;
		this.configurationFiles = configurationFiles;
		this.applications = applications;
		this.data = data;
	}

	/**
	 * @return the package requirements, or null
	 */
	public Requirements getRequirements()
	{
		return requirements;
	}

	/**
	 * @return the platform section, or null when the package has none
	 */
	public Platform getPlatform()
	{
		return platform;
	}

	/**
	 * After this call, getPlatform returns null, as it does for a package without a platform
	 * section.
	 */
	public void removePlatform()
	{
		platform = null;
	}

	/**
	 * @return the platform extra section, or null
	 */
	public PlatformExtra getPlatformExtra()
	{
		return platformExtra;
	}

	/**
	 * @return the configuration files section, or null
	 */
	public ConfigurationFiles getConfigurationFiles()
	{
		return configurationFiles;
	}

	/**
	 * @return the applications: the same list and objects at every call, never null
	 */
	public ArrayList<Application> getApplications()
	{
		return applications;
	}

	/**
	 * Removes the first application with the given id.
	 * 
	 * @param id application id
	 */
	public void removeApplication(String id)
	{
		// Only the first match is removed and later duplicates stay; an unknown id leaves the list
		// unchanged; an application with a null id throws NullPointerException.
		for (int i = 0; i < applications.size(); i++)
		{
			if (applications.get(i).getId().equals(id))
			{
				applications.remove(i);
				return;
			}
		}
	}

	/**
	 * @return the target names of the code files of all current applications
	 */
	public ArrayList<String> getApplicationsFiles()
	{
		ArrayList<String> names = new ArrayList<String>();
		// The list is read at call time, so removed applications are left out; names follow
		// application order, then file order.
		for (Application application : applications)
		{
			names.addAll(targets(application.getCodeFiles()));
		}
		return names;
	}

	/**
	 * @return the data-only sections, or null when the package has none
	 */
	public ArrayList<Data> getData()
	{
		return data;
	}

	/**
	 * Returns a new list of target locations in file order, which callers may extend, as
	 * getFileNames does; a null list throws NullPointerException.
	 */
	static ArrayList<String> targets(ArrayList<CodeFile> files)
	{
		ArrayList<String> names = new ArrayList<String>();
		for (CodeFile file : files)
		{
			names.add(file.getTarget().getLocation());
		}
		return names;
	}
}
