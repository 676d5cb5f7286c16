package com.alnolix.packagemanager.uc32;

import java.util.ArrayList;

/**
 * A data-only section of a package: data files for the DFS directory of one application.
 */
public class Data
{
	private String id;
	private ArrayList<DataFile> dataFiles;

	/**
	 * Unlike Application, the parser passes dataFiles as a list even when it is empty.
	 */
	public Data(String id, ArrayList<DataFile> dataFiles)
	{
		this.id = id;
		this.dataFiles = dataFiles;
	}

	/**
	 * @return the name of the application whose DFS directory receives the files
	 */
	public String getId()
	{
		return id;
	}

	public ArrayList<DataFile> getDataFiles()
	{
		return dataFiles;
	}
}
