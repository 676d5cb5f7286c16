/*
 * Adds an optional CFS file name to a FileInputStreamProvider. The overloaded constructors fill in
 * defaults and all chain to the full constructor.
 */
package com.alnolix.millennium;

/**
 * Provides an InputStream for a named code-, config- or data-file
 * to be downloaded into <b>Millennium</b> terminal.
 */
public class CodefileInputStreamProvider extends FileInputStreamProvider{
	
	private String fileName;
	
	public CodefileInputStreamProvider(String cfsFileName, Object provider, int dataOffset, int dataLength, int dataType) {
		super(provider, dataOffset, dataLength, dataType);
		
		this.fileName = cfsFileName;
	}
	
	/**
	 * Without a name, fileName stays null, so getFileName returns null.
	 */
	public CodefileInputStreamProvider(Object provider, int dataOffset, int dataLength, int dataType) {
		this(null, provider, dataOffset, dataLength, dataType);
	}
	
	public CodefileInputStreamProvider(String cfsFileName, Object provider, int dataType) {
		this(cfsFileName, provider, DEFAULT_DATAOFFSET, DEFAULT_DATALENGTH, dataType);
	}
	
	public CodefileInputStreamProvider(Object provider, int dataType){
		this(provider, DEFAULT_DATAOFFSET, DEFAULT_DATALENGTH, dataType);
	}
	
	/**
	 * The data type defaults to 0 here and in the name-less single-argument form; offset and
	 * length take the DEFAULT_ constants.
	 */
	public CodefileInputStreamProvider(String cfsFileName, Object provider){
		this(cfsFileName, provider, 0);
	}
	
	public CodefileInputStreamProvider(Object provider) {
		this(provider, 0);
	}
	
	public String getFileName() {
		return fileName;
	}

}
