package com.alnolix.millennium.cache;

import com.alnolix.millennium.Program;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A list of Files objects.
 */
public class CacheProgramList implements Serializable {
	/**
	 * The sub-entries list.
	 */
	private HashMap<String, Program> entryMap = new HashMap<String, Program>();

	/**
	 * Programs are also indexed by type; these lists must be kept in step with entryMap on every
	 * add, remove and reset.
	 */
	private List<Program> applicationsList = new ArrayList<Program>();
	private List<Program> osList = new ArrayList<Program>();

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
	 * Gets a entry's files data.
	 *
	 * @param entry
	 *            The entry's name.
	 * @return The concerned program.
	 */
	public synchronized Program getSubentries(String entry) {
		return entry != null ? entryMap.get(entry) : null;
	}

	/**
	 * Adds an entry to the list.
	 *
	 * @param entry
	 *            The entry's name.
	 * @param subentries
	 *            The files list.
	 * @return True if added successfully, False if the entry already exists.
	 */
	public synchronized boolean addEntry(String entry, Program subentries) {
		if (!containsEntry(entry)) {
			entryMap.put(entry, subentries);

			// 101 = operating system, 102 = application
			int type = subentries.getType();
			// Any other type falls back to the application type in the config file header, which
			// must then be present. A program whose type is still neither 101 nor 102 stays only
			// in entryMap.
			if (type != Program.PROGRAMTYPE_OS && type != Program.PROGRAMTYPE_APP)
				type = subentries.getConfigfileHeader().getAdditionalData()
						.getFlagsAndControls().getApplicationType();

			if (type == Program.PROGRAMTYPE_APP) {
				applicationsList.add(subentries);
			} else if (type == Program.PROGRAMTYPE_OS)
				osList.add(subentries);

			return true;
		}

		return false;
	}

	/**
	 * Removes an entry from the current list.
	 *
	 * @param entry
	 *            The name of the entry to remove.
	 */
	public synchronized void removeEntry(String entry) {
		if (containsEntry(entry)) {
			Program program = getSubentries(entry);
			int type = program.getType();
			// The type is resolved the same way as in addEntry, so the program is removed from the
			// same list it was added to.
			if (type != Program.PROGRAMTYPE_OS && type != Program.PROGRAMTYPE_APP)
				type = program.getConfigfileHeader().getAdditionalData()
						.getFlagsAndControls().getApplicationType();

			if (type == Program.PROGRAMTYPE_APP)
				applicationsList.remove(program);
			else if (type == Program.PROGRAMTYPE_OS)
				osList.remove(program);

			entryMap.remove(entry);
		}
	}

	/**
	 * Gets a copy of the complete list of files.
	 *
	 * @return A copy of the complete files list.
	 */
	public List<Program> getPrograms() {
		// Returns a copy, so later changes to the cache do not show in the returned list.
		synchronized (this) {
			return new ArrayList<Program>(entryMap.values());
		}
	}

	/**
	 * Gets a copy of the complete list of applications.
	 *
	 * @return A copy of the applications list.
	 */
	public List<Program> getApplications() {
		synchronized (this) {
			return new ArrayList<Program>(applicationsList);
		}
	}

	/**
	 * Gets a copy of the complete list of OS.
	 *
	 * @return A copy of the OS list.
	 */
	public List<Program> getOs() {
		synchronized (this) {
			return new ArrayList<Program>(osList);
		}
	}

	/**
	 * Resets the entries content..
	 */
	public synchronized void reset() {
		entryMap.clear();
		applicationsList.clear();
		osList.clear();
	}
}
