package com.alnolix.millennium.communicator;

/**
 * CfsOptions defines the various options of the CFS directory.
 */
public interface CfsOptions {
	/*
	 * /////////////////////////////////////////////////////////////////////////
	 * // FILE ENTRY //
	 * /////////////////////////////////////////////////////////////////////////
	 * ////
	 */
	/**
	 * CFS File entry length.
	 */
	public final static int FILEENTRY_LEN = 20;

	/**
	 * Length of the volume or file name field in CFS file entry.
	 */
	public final static int FILENAME_LEN = 12;

	/**
	 * Length of the volume type or file version field in CFS file entry.
	 */
	public final static int DIRVERSION_LEN = 2;

	/**
	 * Length of the last record status field in CFS file entry.
	 */
	public final static int DIRRECORDSTAT_LEN = 2;

	/**
	 * Length of the file CRC field in the CFS file entry. 2 bytes.
	 */
	public final static int DIRRECORDCRC_LEN = 2;

	/**
	 * Length of the remaining space field or file size field in CFS file entry.
	 */
	public final static int LENGTH_LEN = 2;

	/**
	 * Length of the last update field of CFS file entry.
	 */
	public final static int LASTUPDATE_LEN = 6;
}
