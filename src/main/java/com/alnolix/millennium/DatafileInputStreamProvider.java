package com.alnolix.millennium;

/**
 * Pairs a content source with the DFS directory and file name the data file is written to.
 */
public class DatafileInputStreamProvider extends FileInputStreamProvider
{
	protected String path;
	protected String fileName;

	/**
	 * Constructs a new object.
	 * 
	 * @param path the destination path where the data file will be stored.
	 * @param fileName the destination name of the data file.
	 * @param provider The content of the file provided by the InputStream, File, String, array of bytes or any other type recognized by 
	 * StreamUtils class from com.alnolix.util package. 
	 * @param dataOffset The number of bytes to be skipped in the InputStream before beginning to copy the file contents.
	 * @param dataLength The length in bytes of the InputStream data.
	 * @param dataType File Type 0: normal uncompressed used by application, 1: normal compressed for extracted data for case 0, other for future extension 
	 * @see Datafile
	 * @see StreamUtils
	 */
	public DatafileInputStreamProvider(String path, String fileName, Object provider, int dataOffset, int dataLength, int dataType)
	{
		// When dataLength is -1, the superclass works out the length from the provider at
		// construction time.
		super(provider, dataOffset, dataLength, dataType);
		this.path = path;
		this.fileName = fileName;
	}
	
	/**
	 * Constructs a new object using default dataOffset and dataLength. 
	 * 
	 * @param path the destination path where the data file will be stored.
	 * @param fileName the destination name of the data file.
	 * @param provider The content of the file provided by the InputStream, File, String, array of bytes or object of any other type recognized 
	 * by StreamUtils class from com.alnolix.util package. 
	 * @param dataType File Type 0: normal uncompressed used by application, 1: normal compressed for extracted data for case 0, other for future extension 
	 * @see Datafile
	 * @see StreamUtils
	 */
	public DatafileInputStreamProvider(String path, String fileName, Object provider, int dataType)
	{
		super(provider, dataType);
		this.path = path;
		this.fileName = fileName;
	}

	/**
	 * Constructs a new object.
	 * 
	 * @param filePath the destination path and file name of the data file.
	 * @param streamProvider Provides the content of the file via InputStream, File, String, array of bytes or any other type recognized by 
	 * StreamUtils class from com.alnolix.util package. 
	 * @see StreamUtils
	 */
	DatafileInputStreamProvider(DfsPath filePath, FileInputStreamProvider streamProvider)
	{
		// Copies the source's offset, length and type as they are now, so later changes to
		// streamProvider are not seen here.
		super(streamProvider.getProvider(), streamProvider.getDataOffset(), streamProvider.getDataLength(), streamProvider.getDataType());
		this.path = filePath.getPath();
		this.fileName = filePath.getFileName();
	}
	
	/**
	 * Returns the file path.
	 * 
	 * @return the file path
	 */
	public String getPath()
	{
		return path;
	}
	
	/**
	 * Returns the file name.
	 * 
	 * @return the file name
	 */
	public String getFileName()
	{
		return fileName;
	}
	
	/**
	 * Returns the full file path.
	 * 
	 * @return the full file path
	 */
	public String getFullPath()
	{
		// A null path becomes an empty prefix, so a file in the root gives "/name". A null
		// fileName appears as the text "null".
		return (path == null ? "" : path) + '/' + fileName;
	}	
}
