package com.alnolix.packagemanager.uc32;

import java.util.ArrayList;

/**
 * One group of hardware dependencies: the terminal must match every SAP code pattern of it.
 */
public class HardwareDependencies
{
	/**
	 * The parser trims each pattern of surrounding whitespace, and the list may be empty.
	 */
	private ArrayList<String> sapCodes;

	public HardwareDependencies(ArrayList<String> sapCodes)
	{
		this.sapCodes = sapCodes;
	}

	/**
	 * @return the SAP code patterns (<code>*</code>, <code>?</code>, <code>[a-z]</code>, <code>\</code> escape)
	 */
	public ArrayList<String> getSapCodes()
	{
		return sapCodes;
	}
}
