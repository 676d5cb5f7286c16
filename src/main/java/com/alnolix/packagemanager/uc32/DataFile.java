package com.alnolix.packagemanager.uc32;

/**
 * A data (DFS) file of the package.
 */
public class DataFile
{
	private Source source;
	private Target target;
	private Compressed compressed;
	/**
	 * Null when the attribute is absent. An empty attribute is kept as the empty string, which is
	 * none of the listed values.
	 */
	private String flag;

	/**
	 * @param source package location and size
	 * @param target path relative to the application DFS directory, '/' separated
	 * @param compressed compressed copy, or null
	 * @param flag "create", "update", "force", or null
	 */
	public DataFile(Source source, Target target, Compressed compressed, String flag)
	{
		this.source = source;
		this.target = target;
		this.compressed = compressed;
		this.flag = flag;
	}

	public Source getSource()
	{
		return source;
	}

	public Target getTarget()
	{
		return target;
	}

	/**
	 * @return the compressed copy, or null
	 */
	public Compressed getCompressed()
	{
		return compressed;
	}

	/**
	 * @return the write condition: null or "force" (always), "create" (only if absent),
	 *         "update" (only if present); any other value skips the file
	 */
	public String getFlag()
	{
		return flag;
	}
}
