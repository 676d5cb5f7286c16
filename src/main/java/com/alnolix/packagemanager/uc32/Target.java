package com.alnolix.packagemanager.uc32;

import java.io.Serializable;

/**
 * Where a packaged file goes on the terminal: a CFS file name for a code file, a path relative
 * to the application DFS directory for a data file.
 */
public class Target implements Serializable
{
	private String location;

	/**
	 * The location is stored as given, with no check on its form.
	 */
	public Target(String location)
	{
		this.location = location;
	}

	public String getLocation()
	{
		return location;
	}
}
