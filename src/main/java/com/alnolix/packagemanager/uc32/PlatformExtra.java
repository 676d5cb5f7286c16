package com.alnolix.packagemanager.uc32;

import java.util.ArrayList;

/**
 * The platform extra section of a package: firmware and font files.
 */
public class PlatformExtra
{
	private ArrayList<CodeFile> firmwareFiles;
	private ArrayList<CodeFile> fontFiles;

	/**
	 * The lists are stored as given and the getters return them, so a change made through a getter
	 * shows in this section.
	 */
	public PlatformExtra(ArrayList<CodeFile> firmwareFiles, ArrayList<CodeFile> fontFiles)
	{
		this.firmwareFiles = firmwareFiles;
		this.fontFiles = fontFiles;
	}

	public ArrayList<CodeFile> getFirmwareFiles()
	{
		return firmwareFiles;
	}

	public ArrayList<CodeFile> getFontFiles()
	{
		return fontFiles;
	}

	/**
	 * @return the target names of the firmware and font files
	 */
	public ArrayList<String> getFileNames()
	{
		// Firmware names come first, then font names, each in list order; both lists must be
		// non-null, as targets iterates them.
		ArrayList<String> names = Uc32SoftwarePackage.targets(firmwareFiles);
		names.addAll(Uc32SoftwarePackage.targets(fontFiles));
		return names;
	}
}
