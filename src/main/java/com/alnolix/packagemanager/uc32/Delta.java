package com.alnolix.packagemanager.uc32;

import java.io.Serializable;

/**
 * A ready-made delta of a code file, usable when the terminal holds its ancestor.
 */
public class Delta implements Serializable
{
	/**
	 * The parser checks only that the attribute is present; it is not validated as a CFS name.
	 */
	private String ancestor;
	private String location;

	public Delta(String ancestor, String location)
	{
		this.ancestor = ancestor;
		this.location = location;
	}

	/**
	 * @return the CFS name of the terminal file the delta applies to
	 */
	public String getAncestor()
	{
		return ancestor;
	}

	/**
	 * @return the package location of the delta
	 */
	public String getLocation()
	{
		return location;
	}
}
