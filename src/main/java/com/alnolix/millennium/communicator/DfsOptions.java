package com.alnolix.millennium.communicator;

/**
 * DfsOptions describe the various options of the DFS directories.
 */
public interface DfsOptions {
	/**
	 * Length of the Filename field of DFS directory & file name.
	 */
	public final static int FILENAME_LEN = 12;

	/**
	 * Length of the Attributes field of DFS directory.
	 */
	public final static int MODE_LEN = 4;

	/**
	 * Length of the File size field of DFS file descriptor.
	 */
	public final static int SIZE_LEN = 4;

	/**
	 * Length of the date/time field of DFS file descriptor.
	 */
	public final static int DATETIME_LEN = 4;

}
