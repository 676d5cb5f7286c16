package com.alnolix.millennium;

/**
 * A directory plus a file name. The inherited path is the directory holding the file.
 */
public class DfsPath extends DfsDirectory
{	
	private Dfs dfs;
	private String fileName;							// file name
	
	/**
 	 * Constructs a fully initialised file path object.
  	 *
  	 * @param directory directory containing the file
  	 * @param fileName the name of the file
   	 */
	public DfsPath(DfsDirectory directory, String fileName)
	{
		super(directory.getApplication(), directory.getPath(), directory.getSize(), directory.getDateTime());
		// dfs stays null when the terminal has none. In that case the file name is not checked
		// here, and renameFile and validateFilename would then throw NullPointerException.
		dfs = directory.getApplication().getTerminal().getDfs();
			
		if (dfs != null)
		{
			dfs.validateFilename(fileName);
		}
		
		this.fileName = fileName;
	}
	
	/**
 	 * Constructs a fully initialised file path object.
  	 *
  	 * @param application application associated with the directory
  	 * @param path the full pathname of the directory, minus the application id.
  	 * @param fileName the name of the file
  	 * @param size the size in bytes of the directory
  	 * @param dateTime directory last modified field
   	 */
	public DfsPath(Application application, String path, String fileName, long size, long dateTime)
	{
		// The size and dateTime belong to the directory, as in DfsDirectory, not to the file.
		this(new DfsDirectory(application, path, size, dateTime), fileName);
	}
	
	/**
 	 * Constructs a file path object for a file in the root directory.
  	 *
  	 * @param application application associated with the directory
  	 * @param fileName the name of the file
   	 */
	DfsPath(Application application, String fileName)
	{
		this(new DfsDirectory(application), fileName);
	}
	
	/**
	 * Retrieves name of file.
	 * 
	 * @return file name 
	 */
	public String getFileName()
	{
		return fileName;
	}
	
	/**
	 * Retrieves dfs directory associated with this dfs directory.
	 *
	 * @return the dfs directory associated with this dfs directory
	 */
	public DfsDirectory getDfsDirectory()
	{
		return new DfsDirectory(application, path, size, dateTime);
	}

	/**
	 * Makes no sense, so not implemented.
	 */
	public boolean contains(DfsDirectory dir)
	{
		return false;
	}

	/**
	 * Renames the file.
	 * @return an object representing the renamed file
	 */
	public DfsPath renameFile(String newName)
	{
		dfs.validateFilename(newName);

		// Keeps the same directory, size and date; only the file name changes.
		return new DfsPath(application, path, newName, size, dateTime);
	}
		
	/**
	 * Calls Dfs Validator.
	 * 
	 * @param fileName Filename to be verified.
	 */
	protected void validateFilename(String fileName)
	{
		dfs.validateFilename(fileName);
	}

	/**
	 * Extract filename from full dfs path.
	 * @param fullPath dfs path
	 * @return filename or null if no such is detected 
	 */
	public static String extractFilename(String fullPath)
	{
		if (fullPath != null)
		{
			int index = fullPath.lastIndexOf('/');
		
			// With no '/' the method returns null, even when the whole string is a bare file name.
			if (index != -1)
			{
				return fullPath.substring(index + 1); // strip path
			}
		}
				
		return null;
	}		

	/** 
	 * Compares this object to the specified object.
	 * Compares also names of files, case-insensitively.
	 * 
	 * @param obj object to compare
	 * @return true if objects are equal, false otherwise
	 */
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		
		// super.equals compares application and directory path, and this method then compares the
		// file name case-insensitively.
		if (obj != null && obj instanceof DfsPath && super.equals(obj))
		{
			DfsPath path = (DfsPath) obj;
			
			if (fileName == null ? path.fileName == null : fileName.equalsIgnoreCase(path.fileName))
			{
				return true;
			}
		}
		
		return false;
	}	
	
	/**
	 * Returns a string representation of this object.
	 * 
	 * @return a string representation of this object
	 */
	public String toString()
	{
		return super.toString() + String.valueOf('/') + fileName;
	}			
}
