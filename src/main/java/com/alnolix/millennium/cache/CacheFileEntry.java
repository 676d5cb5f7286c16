package com.alnolix.millennium.cache;

import java.io.Serializable;

/**
 * A CacheFile Sub-entry, containing the name and size of a File or Folder.
 * 
 */
public class CacheFileEntry implements Serializable {
	/**
	 * The sub-entry's name.
	 */
	private String name;

	/**
	 * The size of the file or folder on the physical device, in bytes.
	 */
	private long size;

	/**
	 * Construct a Sub-entry.
	 * 
	 * @param name
	 *            The file or folder name.
	 * @param size
	 *            The size on the physical device, in bytes.
	 */
	public CacheFileEntry(String name, long size) {
		this.name = name;
		// The size can only be set here: there is no setter, unlike the name.
		this.size = size;
	}

	public String getName() {
		return name;
	}

	/**
	 * Null is accepted and stored as is.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public long getSize() {
		return size;
	}
}
