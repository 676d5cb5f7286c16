package com.alnolix.millennium;

import com.alnolix.util.Directory;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A directory inside one application's DFS. A null path means the application's root.
 */
public class DfsDirectory extends Directory implements Serializable
{	
	protected Application application;		// associated application object
	
	/**
 	 * Constructs a fully initialised directory object.
  	 *
  	 * @param application application associated with the directory
  	 * @param path the full pathname of the directory, minus the application id.
  	 * @param size the size in bytes of the directory
  	 * @param dateTime directory last modified field
   	 */
	public DfsDirectory(Application application, String path, long size, long dateTime)
	{
		super(path, size, dateTime);
		
		this.application = application;
		
		// Runs after super() and after application is set, because validatePath reaches the DFS
		// through application.
		validatePath(path);
	}
	
	/**
 	 * Constructs directory object for root directory.
  	 *
  	 * @param application application associated with the directory
   	 */
	DfsDirectory(Application application)
	{
		this(application, null, 0L, 0L);
	}
	
	/**
	 * Retrieves the application associated with the directory.
	 *
	 * @return the application associated with the directory
	 */
	public Application getApplication()
	{
		return application;
	}
	
	/**
	 * Set path of this directory. 
	 * 
	 * @param path
	 */
	public void setPath(String path)
	{
		validatePath(path);
		super.setPath(path);
	}	

	/**
	 * Indicates whether this dfs entry is a root directory.
	 *
	 * @return true if root dir, false otherwise
	 */
	public boolean isParent()
	{
		// parent if path is root or empty
		return (path == null || path.length() == 0 || path.equals(String.valueOf('/')));
	}

	/**
	 * Returns dfs directory that contains present directory.
	 *
	 * @return the parent of the current directory.
	 */
	public DfsDirectory getParent()
	{
		// extractPathName comes from Directory. Its result is used only when this directory is not
		// the root.
		String parent = extractPathName(path);

		return (isParent() ? null : new DfsDirectory(application, parent, 0, 0));
	}
	
	/**
	 * Creates a new subdirectory under this directory.
	 * 
	 * @param relativePath the relative pathname of the subdirectory to be created.
	 * @return the new subdirectory
	 */
	public DfsDirectory createSubdir(String relativePath)
	{
		validatePath(relativePath);
			
		// Joins with '/' only when this path is non-empty, so a subdirectory of the root gets a
		// relative path such as "a" and not "/a".
		String newPath = new String();
	
		if (path != null && path.length() > 0)
		{
			newPath += path + String.valueOf('/');
		}
		newPath += relativePath;
	
		return new DfsDirectory(application, newPath, 0, 0);
	}
	
	/**
	 * Creates a new subdirectory under this directory.
	 * 
	 * @param relativeDfsPath the relative path of the subdirectory to be created.
	 * @return the new subdirectory
	 */
	public DfsDirectory createSubdir(DfsFile relativeDfsPath)
	{
		validatePath(relativeDfsPath.getName());
			
		String newPath = new String();
	
		if (path != null && path.length() > 0)
		{
			newPath += path + String.valueOf('/');
		}
		newPath += relativeDfsPath.getName();
	
		// Unlike the String overload, this one keeps the size and date of the DfsFile.
		return new DfsDirectory(application, newPath, relativeDfsPath.getSize(), relativeDfsPath.getDateTime());
	}

	/**
	 * Retrieves impacted dfs subdirs.
	 *
	 * @return an array containing the present dfs directory and any sub-directory.
	 */
	public DfsDirectory[] getHierarchy()
	{
		return getHierarchy(this);
	}

	/**
	 * Renames directory.
	 * 
	 * @param newName new name of directory
	 * @return new directory object
	 */
	public DfsDirectory renameDirectory(String newName)
	{
		// A null path is the root, so the new name becomes the whole path.
		if (path == null)
		{
			return new DfsDirectory(application, newName, 0, 0);
		}
		
		int index = path.lastIndexOf('/');
		String newPath;
		
		if (index != -1)
		{
			// Keeps the parent part and swaps only the last segment, for example "a/b" renamed to
			// "c" gives "a/c".
			newPath = path.substring(0, index) + String.valueOf('/') + newName;
		}
		else
		{
			newPath = newName;
		}		
		
		return new DfsDirectory(application, newPath, 0, 0);
	}

	/**
	 * Retrieves impacted dfs subdirs.
	 *
	 * @return an array DfsDirectory from the dir parameter.
	 */
	public static DfsDirectory[] getHierarchy(DfsDirectory dir)
	{
		String path = dir.getPath();
		
		if (path == null)
		{
			// The root has no ancestors, so the result holds only the directory itself.
			return new DfsDirectory[] { dir };
		}

		Application application = dir.application;		
		// StringTokenizer skips empty tokens, so "a//b" and "/a/b" yield the same list as "a/b".
		StringTokenizer st = new StringTokenizer(path, String.valueOf('/'));	
		String prevSubdir = null;
		String curSubdir;
		
		Vector<DfsDirectory> v = new Vector<DfsDirectory>();
		
		// add root
		v.add(new DfsDirectory(application));

		while (st.hasMoreTokens())
		{
			curSubdir = st.nextToken();
			
			if (prevSubdir != null)
			{
				curSubdir = prevSubdir + '/' + curSubdir;
			}
			
			// Builds each level from the tokens so far. For "a/b/c" the result is root, "a",
			// "a/b", "a/b/c", in that order.
			v.add(new DfsDirectory(application, curSubdir, 0, 0));
			
			prevSubdir = curSubdir;
		}

		DfsDirectory[] subdirs = new DfsDirectory[v.size()];		
		v.toArray(subdirs);
		
		return subdirs;
	}	
	 
	/**
	 * Indicates whether the dfs directory contains the specified directory.
	 *
	 * @param dir dfs directory to compare.
	 * @return true if the dfs directory contains the specified directory, false otherwise.
	 */
	public boolean contains(DfsDirectory dir)
	{
		// A directory does not contain itself. Directories of different applications never contain
		// each other, and here the name comparison is case-sensitive.
		if (equals(dir) || !application.getName().equals(dir.application.getName()))
		{
			return false;
		}
		
		DfsDirectory[] dirs = getHierarchy(dir);
		
		for (int i = 0; i < dirs.length; i++)
		{
			// True when this directory is the root or any ancestor of dir.
			if (equals(dirs[i]))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Calls Dfs Validator.
	 * 
	 * @param path Pathname to be verified.
	 */
	protected void validatePath(String path)
	{
		if (path == null)
		{
			return;
		}
		
		// Checking is skipped when the terminal has no DFS, so paths are then accepted as given.
		Dfs dfs = application.getTerminal().getDfs();

		if (dfs != null)
		{
			String[] subdirs = parsePath(path);

			for (int i = 0; i < subdirs.length; i++)
			{
				dfs.validateDirname(subdirs[i]);
			}
		}
	}		
	
	/**
	 * Compares two DfsDirectory objects.
	 * Comparison is case-insensitive
	 *
	 * @param obj object with which to compare
	 * @return true if objects are equal, false otherwise
	 */
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		
		if (obj != null && obj instanceof DfsDirectory)
		{
			DfsDirectory dir = (DfsDirectory) obj;

			// Both the application name and the path are compared case-insensitively. A null,
			// empty or "/" path is the same root directory.
			if (application.getName().equalsIgnoreCase(dir.application.getName()) &&
				(isParent() ? dir.isParent() : path.equalsIgnoreCase(dir.path)))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns a string representation of the object.
	 * 
	 * @return string representation of the object.
	 */
	public String toString()
	{
		return application.getName() + super.toString();
	}
}
