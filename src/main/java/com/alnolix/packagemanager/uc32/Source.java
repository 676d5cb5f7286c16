package com.alnolix.packagemanager.uc32;

import java.io.Serializable;

/**
 * Where a file is found in the package, and its size in bytes.
 */
public class Source implements Serializable
{
	private String location;
	/**
	 * The size is an int, so a file larger than Integer.MAX_VALUE bytes cannot be described.
	 */
	private int size;

	public Source(String location, int size)
	{
		this.location = location;
		this.size = size;
	}

	/**
	 * @return the package location of the file
	 */
	public String getLocation()
	{
		return location;
	}

	/**
	 * @return the byte length of the file in the package
	 */
	public int getSize()
	{
		return size;
	}
}
