package com.alnolix.millennium.cache;

import com.alnolix.millennium.Application;
import com.alnolix.millennium.DfsDirectory;
import com.alnolix.millennium.DfsPath;

import java.util.ArrayList;
import java.util.List;

/**
 * A CacheFile Sub-entry, containing details about a File or Folder in the DFS
 * database.
 * 
 */
public class CacheDfsFileEntry extends CacheFileEntry {
	/**
	 * The sub-entry's list of files and folders.
	 */
	private ArrayList<String> children = null;

	/**
	 * The sub-entry's descriptor.
	 */
	private DfsDirectory file = null;

	/**
	 * The loaded state of the current sub-entry.
	 */
	private boolean isLoaded = false;

	/**
	 * Construct a Folder Sub-entry.
	 * 
	 * @param file
	 *            The DFS file descriptor.
	 */
	public CacheDfsFileEntry(DfsDirectory file) {
		this(file, false);
	}

	/**
	 * Construct a DFS Folder Sub-entry.
	 * 
	 * @param file
	 *            The DFS file descriptor.
	 * @param loaded
	 *            The loaded state.
	 */
	public CacheDfsFileEntry(DfsDirectory file, boolean loaded) {
		super(file.getPath(), file.getSize());

		this.file = file;
		// Replaces the raw path passed to super with the application-qualified full name, so the
		// entry is keyed by the same form used in children lists.
		this.setName(getFullPathName(file));

		isLoaded = loaded;
	}

	/**
	 * Sets the sub-entry's loaded state.
	 * 
	 * @param loaded
	 *            True if the sub-entry is loaded, False otherwise.
	 */
	public void setLoaded(boolean loaded) {
		isLoaded = loaded;
	}

	/**
	 * Checks if the sub-entry is loaded.
	 * 
	 * @return True if the file is loaded, False otherwise.
	 */
	public boolean isLoaded() {
		return isLoaded;
	}

	/**
	 * Gets the sub-entry's DFS file descriptor
	 * 
	 * @return The DFS file descriptor.
	 */
	public DfsDirectory getFile() {
		return file;
	}

	/**
	 * Sets the sub-entry's DFS file descriptor.
	 * 
	 * @param file
	 *            The DFS file descriptor.
	 */
	public void setFile(DfsDirectory file) {
		// The name is derived before the descriptor is stored; a null file throws here and leaves
		// both fields unchanged.
		this.setName(getFullPathName(file));
		this.file = file;
	}

	/**
	 * Replaces the sub-entry list of files and folders with a new list,
	 * containing the concerned children's full name.
	 * 
	 * @param children
	 *            The new list of children's full name.
	 */
	public void createChildren(List<String> children) {
		// if null was passed then set children to null too
		if (children == null) {
			this.children = null;
			return;
		}

		// A fresh list is built so later additions never write into the caller's list.
		this.children = new ArrayList<String>();
		if (children.size() > 0)
			this.children.addAll(children);
	}

	/**
	 * Adds a new list of children (full name) to the sub-entry list of files
	 * and folders.<br>
	 * NOTE: If the passed list is null, no children will be added. Otherwise,
	 * if the list is empty, the children will be instantiate as an empty list.
	 * 
	 * @param children
	 *            The new list of children to add.
	 */
	public void addChildren(List<String> children) {
		// A null list leaves the children untouched, so an unloaded entry (null children) stays
		// distinguishable from a loaded empty one.
		if (children == null)
			return;

		// Shortcut on createChildren if empty
		if (this.children == null)
			createChildren(children);
		else {
			// Appends without checking for duplicates, unlike the DfsDirectory overload.
			if (children.size() > 0)
				this.children.addAll(children);
		}
	}

	/**
	 * Checks if the passed DFS file is within the children's list of the
	 * concerned sub-entry. If it is, then it is replaced within the list, else
	 * it is added.
	 * 
	 * @param child
	 *            The DFS file descriptor of the children to be added.
	 */
	public void addChildren(DfsDirectory child) {
		if (child == null)
			return;

		String childName = getFullPathName(child);

		// Shortcut on createChildren if empty
		if (this.children == null)
			this.children = new ArrayList<String>();
		else {
			// Removing then re-adding moves an existing child to the end of the list instead of
			// duplicating it.
			if (this.children.contains(childName))
				this.children.remove(childName);
		}

		this.children.add(childName);
	}

	/**
	 * Gets the sub-entry's children.
	 * 
	 * @return The children's list.
	 */
	public List<String> getChildren() {
		return children;
	}

	/**
	 * Checks if the list of children contains the corresponding
	 * {@link DfsDirectory}. If it is, then the corresponding
	 * {@link DfsDirectory} index within the list is returned.
	 * 
	 * @param file
	 *            The corresponding {@link DfsDirectory} descriptor.
	 * @return The index within the children's list, -1 if not found.
	 */
	public int childrenContains(DfsDirectory file) {
		// The full name is recomputed on each iteration; the result is the first matching index.
		if (children != null)
			for (int ii = 0; ii < children.size(); ii++)
				if (children.get(ii).equals(getFullPathName(file)))
					return ii;

		return -1;
	}

	/**
	 * Checks if the current {@link CacheDfsFileEntry} has a children's list.
	 * 
	 * @return True if the children's list exists, False otherwise.
	 * @see #isLoaded()
	 */
	public boolean isChildren() {
		// A null list means the children were never set, while an empty list means the entry has
		// no children.
		if (children == null)
			return false;
		return true;
	}

	/**
	 * Gets the {@link DfsDirectory} fullpath name.
	 * 
	 * @param entry
	 *            The {@link DfsDirectory} descriptor.
	 * @return The full path name as a String.
	 */
	public static String getFullPathName(DfsDirectory entry) {
		// Builds "app/path/file" with one leading or trailing slash stripped from the path, e.g.
		// app "APP", path "/dir/" and file "a.txt" give "APP/dir/a.txt". With no application the
		// result starts with "/", e.g. "/dir".
		String fullPathname = "";
		String fileSeparator = String.valueOf('/');
		Application app = entry.getApplication();

		if (app != null)
			fullPathname = app.getName();

		String fullPath = entry.getPath();
		if (fullPath != null && fullPath.length() > 0) {
			if (fullPath.startsWith(fileSeparator))
				fullPath = fullPath.substring(fileSeparator.length());

			if (fullPath.endsWith(fileSeparator))
				fullPath = fullPath.substring(0,
						fullPath.length() - fileSeparator.length());

			fullPathname += fileSeparator + fullPath;

			if (entry instanceof DfsPath)
				fullPathname += fileSeparator + ((DfsPath) entry).getFileName();
		} else if (entry instanceof DfsPath)
			fullPathname += fileSeparator + ((DfsPath) entry).getFileName();

		return fullPathname;
	}
}
