package com.alnolix.packagemanager.uc32;

import java.io.Serializable;

/**
 * A ready-made ZIP compressed copy of a packaged file, sent as is to the terminal.
 */
public class Compressed implements Serializable
{
	private String location;

	/**
	 * The parser builds one only after checking that the location exists in the package.
	 */
	public Compressed(String location)
	{
		this.location = location;
	}

	/**
	 * @return the package location of the compressed copy
	 */
	public String getLocation()
	{
		return location;
	}
}
