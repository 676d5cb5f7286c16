package com.alnolix.millennium;

/**
 * Provides an OutputStream for a named code-, config- or data-file
 * read from <b>Millennium</b> terminal.
 */
public class CodefileOutputStreamProvider extends FileOutputStreamProvider {
	
	private String fileName;
	
	public CodefileOutputStreamProvider(String cfsFileName, Object obj, int dataType) {
		super(obj, dataType);
		fileName = cfsFileName;
	}
	
	public CodefileOutputStreamProvider(String cfsFileName, Object obj) {
		// No name-free constructor exists, so every instance carries the given file name, which
		// may be null.
		super(obj); 
		fileName = cfsFileName;
	}
	
	public String getFileName(){
		return this.fileName;
	}

}
