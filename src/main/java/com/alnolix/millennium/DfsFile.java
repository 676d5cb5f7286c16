package com.alnolix.millennium;

import java.io.Serializable;

/**
 * Entry data for a file or directory: name, size and last-modified value.
 */
public class DfsFile implements Serializable
{
	private String name;						// file name
	private long size;							// file size
	private long dateTime;						// last modified date & time
	private boolean isDirectory = false;
	/**
	 * This default of true is overwritten by both constructors. The three-argument constructor
	 * passes false.
	 */
	private boolean isLocalFile = true;
	
	
	/**
	 * Constructor.
	 * 
	 * @param name file name
	 * @param size file size
	 * @param dateTime date & time last modified
	 */
	public DfsFile(String name, long size, long dateTime)
	{
		// The short form always gives a non-directory entry with isLocalFile false.
		this(name, size, dateTime, false, false);
	}

	/**
	 * Constructor.
	 * 
	 * @param name file name
	 * @param size file size
	 * @param dateTime date & time last modified
	 * @param isDirectory specifies whether this object is directory
	 * @param isLocalFile specifies whether this object represents local file
	 */
	public DfsFile(final String name, final long size, final long dateTime, final boolean isDirectory, final boolean isLocalFile)
	{
		this.name = name;
		this.size = size;
		this.dateTime = dateTime;
		this.isDirectory = isDirectory;
		this.isLocalFile = isLocalFile;
	}
	
	/**
	 * Retrieves name of file.
	 * 
	 * @return file name 
	 */
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * Retrieves size of file.
	 * 
	 * @return file size
	 */
	public long getSize()
	{
		return size;
	}

	/**
	 * Retrieves file date and time.
	 * 
	 * @return file date & time
	 */
	public long getDateTime()
	{
		return dateTime;
	}
	
	/**
	 * Indicates whether this object is directory
	 * @return true if this object contains directory, false otherwise
	 */
	public boolean isDirectory()
	{
		return isDirectory;
	}
	
	/**
	 * Specifies whether this object contains directory
	 * @param isDirectory boolean value that specifies whether this object contains directory
	 */
	public void setIsDirectory(boolean isDirectory)
	{
		this.isDirectory = isDirectory;
	}
	
	/**
	 * Indicates whether this directory is local file
	 * @return true if this directory is local file, false otherwise
	 */
	public boolean isLocalFile()
	{
		return isLocalFile;
	}
}
