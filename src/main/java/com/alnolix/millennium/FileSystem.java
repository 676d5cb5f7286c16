package com.alnolix.millennium;

/**
 * Interface for getting information about file system of a device.
 * 
 * 
 */
public interface FileSystem
{
	/**
	 * Normal uncompressed file.
	 */
	public static final int FILETYPE_NORMAL_UNCOMPRESSED = 0;
	
	/**
	 * Normal file compressed with ZIP.
	 */
	public static final int FILETYPE_NORMAL_COMPRESSED_ZIP = 1;
	
	/**
	 * Delta file.  
	 *
	 */
	public static final int FILETYPE_DELTA = 2;
	
	/**
	 * Queries for status of volume. 
	 * @return status of volume
	 * @exception Exception Generic exception
	 */
	public VolumeStatus getStatus() throws Exception;
	
	/** 
	* Retrieves the names of the files in the file system.
	* @return an array containing the file names
	*/
	public String[] getFileNames() throws Exception;
}
