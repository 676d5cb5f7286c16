package com.alnolix.millennium.cache;

/**
 * A CacheFile Sub-entry, containing details about a File or Folder in the CFS
 * database.
 * 
 */
public class CacheCfsFileEntry extends CacheFileEntry {
	/**
	 * Construct a Folder Sub-entry.
	 * 
	 * @param name
	 *            The folder path.
	 * @param size
	 *            The size of the folder on the physical device, in bytes.
	 */
	public CacheCfsFileEntry(String name, long size) {
		// The name is stored as given, with no path normalisation, unlike the DFS sub-entry.
		super(name, size);
	}
}
