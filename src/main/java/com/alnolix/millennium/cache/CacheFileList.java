package com.alnolix.millennium.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A list of Cached File objects.
 *
 *
 *
 */
public class CacheFileList implements Serializable {
	/**
	 * The sub-entries list.
	 */
	private HashMap<String, CacheFileEntry> entryMap = new HashMap<String, CacheFileEntry>();

	/**
	 * Checks if the list contains the specified entry.
	 *
	 * @param entry
	 *            The name of the entry to check.
	 * @return True if the entry is in the list, False otherwise.
	 */
	public synchronized boolean containsEntry(String entry) {
		return entryMap.containsKey(entry);
	}

	/**
	 * Gets a entry's list of files and folders.
	 *
	 * @param entry
	 *            The entry's name.
	 * @return The sub-entry's list of files and folders.
	 */
	public synchronized CacheFileEntry getSubentries(String entry) {
		// A null key returns null here rather than reaching the map.
		return entry != null ? entryMap.get(entry) : null;
	}

	/**
	 * Adds a new entry to the entry's list of files and folders.
	 *
	 * @param entry
	 *            The entry's name.
	 * @param subentries
	 *            The files and folders list to add.
	 * @return True if the entry contains were added successfully to the current
	 *         sub-entry. False if the entry already exists.
	 */
	public synchronized boolean addEntry(String entry, CacheFileEntry subentries) {
		if (!containsEntry(entry)) {
			// Only the first entry for a name is kept; a later add with the same name returns
			// false and leaves the existing entry in place.
			entryMap.put(entry, subentries);
			return true;
		}

		return false;
	}

	/**
	 * Creates a new File Sub-entry and add it to the current entry's list of
	 * files and folders.
	 *
	 * @param entry
	 *            The name of the sub-entry to add.
	 * @param size
	 *            The size of the file on the physical device, in bytes.
	 * @return True if the sub-entry were added successfully. False if the
	 *         sub-entry already exists.
	 */
	public boolean addEntry(String entry, long size) {
		return addEntry(entry, new CacheFileEntry(entry, size));
	}

	/**
	 * Renames an entry.
	 *
	 * @param entry
	 *            The name of the entry to rename.
	 * @param newName
	 *            The new name of the entry.
	 */
	public synchronized void renameEntry(String entry, String newName) {
		if (containsEntry(entry)) {
			CacheFileEntry subentries = entryMap.get(entry);
			// The entry is renamed in place, so its name stays equal to its new key. If newName is
			// already a key, that entry is overwritten.
			subentries.setName(newName);
			entryMap.remove(entry);
			entryMap.put(newName, subentries);
		}
	}

	/**
	 * Removes an entry from the current list.
	 *
	 * @param entry
	 *            The name of the entry to remove.
	 */
	public synchronized void removeEntry(String entry) {
		entryMap.remove(entry);
	}

	/**
	 * Gets the list of files and folders.
	 *
	 * @return The list of files and folders as an array of String.
	 */
	public String[] getFiles() {
		// Names are copied out under the list's lock into an array the caller owns.
		synchronized (this) {
			// An empty list gives null, not an empty array, so callers must check for null.
			if (entryMap.size() == 0)
				return null;

			ArrayList<CacheFileEntry> list = new ArrayList<CacheFileEntry>(
					entryMap.values());
			String[] files = new String[list.size()];

			for (int ii = 0; ii < list.size(); ii++)
				files[ii] = list.get(ii).getName();

			return files;
		}
	}

	/**
	 * Resets the entries content..
	 */
	public synchronized void reset() {
		entryMap.clear();
	}
}
