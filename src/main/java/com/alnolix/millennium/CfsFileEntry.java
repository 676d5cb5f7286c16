package com.alnolix.millennium;

/**
 * A code file of the CFS, as given to the install listeners: its name and its size.
 */
public class CfsFileEntry extends CfsFileEntryData {

	public CfsFileEntry(String name, int size) {
		// The third value is always 0 for entries built here.
		super(name, size, 0);
	}
}
