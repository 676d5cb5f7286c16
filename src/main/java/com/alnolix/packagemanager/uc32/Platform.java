package com.alnolix.packagemanager.uc32;

import java.util.ArrayList;

/**
 * The platform (operating system) section of a package: a kernel, peripheral components and
 * shared libraries.
 */
public class Platform
{
	private String version;
	private Requirements requirements;
	private CodeFile kernel;
	private ArrayList<CodeFile> peripheralFiles;
	private ArrayList<CodeFile> sharedLibraryFiles;

	/**
	 * @param version platform revision, "V.RR"
	 * @param requirements requirements, or null
	 * @param kernel kernel file, or null
	 * @param peripheralFiles files of the peripheral components
	 * @param sharedLibraryFiles files of the shared libraries
	 */
	public Platform(String version, Requirements requirements, CodeFile kernel, ArrayList<CodeFile> peripheralFiles, ArrayList<CodeFile> sharedLibraryFiles)
	{
		// The version is stored as written; its "V.RR" form is not checked here.
		this.version = version;
		this.requirements = requirements;
		this.kernel = kernel;
		this.peripheralFiles = peripheralFiles;
		this.sharedLibraryFiles = sharedLibraryFiles;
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
	 * @return the kernel file, or null
	 */
	public CodeFile getKernel()
	{
		return kernel;
	}

	/**
	 * @return the files of the peripheral components, kernel excluded
	 */
	public ArrayList<CodeFile> getPeripheralFiles()
	{
		return peripheralFiles;
	}

	public ArrayList<CodeFile> getSharedLibraryFiles()
	{
		return sharedLibraryFiles;
	}

	/**
	 * @return every platform file: kernel, peripheral files, shared library files
	 */
	public ArrayList<CodeFile> getCodeFiles()
	{
		// Builds a new list on every call, kernel first, so adding to it does not change the
		// platform.
		ArrayList<CodeFile> files = new ArrayList<CodeFile>();
		if (kernel != null)
		{
			files.add(kernel);
		}
		// Both lists must be non-null. The parser always passes lists, empty when there are no
		// such elements.
		files.addAll(peripheralFiles);
		files.addAll(sharedLibraryFiles);
		return files;
	}

	/**
	 * @return the target names of every platform file
	 */
	public ArrayList<String> getFileNames()
	{
		return Uc32SoftwarePackage.targets(getCodeFiles());
	}
}
