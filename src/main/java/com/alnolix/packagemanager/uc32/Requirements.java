package com.alnolix.packagemanager.uc32;

import java.util.ArrayList;

/**
 * Requirements of a package, platform or application: the terminal must match at least one
 * group of hardware dependencies.
 */
public class Requirements
{
	private ArrayList<HardwareDependencies> hardwareDependencies;

	/**
	 * The list is stored as given, so the getter hands back this same list and callers' changes
	 * stay here.
	 */
	public Requirements(ArrayList<HardwareDependencies> hardwareDependencies)
	{
		this.hardwareDependencies = hardwareDependencies;
	}

	/**
	 * @return the groups of hardware dependencies (the list itself, which callers may change)
	 */
	public ArrayList<HardwareDependencies> getHardwareDependencies()
	{
		return hardwareDependencies;
	}
}
