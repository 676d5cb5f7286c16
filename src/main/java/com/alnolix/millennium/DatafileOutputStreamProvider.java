package com.alnolix.millennium;

/**
 * Pairs an output target with the DFS path of the data file.
 */
public class DatafileOutputStreamProvider extends FileOutputStreamProvider
{
	private DfsPath path;
	
	public DatafileOutputStreamProvider(DfsPath path, Object provider, int dataType)
	{
		super(provider, dataType);
		this.path = path;
	}
	
	DatafileOutputStreamProvider(DfsPath path, FileOutputStreamProvider streamProvider)
	{
		// Only the provider and the data type are copied from streamProvider; an output stream it
		// has already opened is not reused.
		super(streamProvider.getProvider(), streamProvider.getDataType());
		this.path = path;
	}

	/**
	 * Constructs a new object.
	 * 
	 * @param provider The target of the file content: an OutputStream, File, String or any other type recognized by 
	 * StreamUtils class from com.alnolix.util package. 
	 * @param path the path of the data file.
	 * @see StreamUtils
	 */
	public DatafileOutputStreamProvider(DfsPath path, Object provider)
	{
		super(provider);
		this.path = path;
	}
	
	public DfsPath getPath()
	{
		return path;
	}
}
