/*
 * Turns a content source (a path string, File, InputStream, byte array or another type StreamUtils
 * can resolve) into an InputStream that begins dataOffset bytes in, with dataLength holding the
 * byte count after that offset. getInputStream opens the stream once and caches it in is; close
 * closes it and clears the cache so the next call reopens the source.
 */
package com.alnolix.millennium;

import com.alnolix.util.InputStreamProvider;
import com.alnolix.util.StreamUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileInputStreamProvider extends FileStreamProvider implements InputStreamProvider
{
	protected static final int DEFAULT_DATALENGTH = -1;
	protected static final int DEFAULT_DATAOFFSET = 0;

	private int dataLength = DEFAULT_DATALENGTH;
	private int dataOffset = DEFAULT_DATAOFFSET;
	
	private InputStream is;
	
	public FileInputStreamProvider(Object provider, int dataOffset, int dataLength, int dataType)
	{
		super(provider, dataType);
		this.dataOffset = dataOffset;
		this.dataLength = dataLength;
		
		// The length left after the offset. An IOException while measuring leaves dataLength at
		// -1, and getInputStream then fills it from available().
		if (this.dataLength == DEFAULT_DATALENGTH)
		{
			try
			{
				// Example: a 100-byte array with offset 10 gives dataLength 90.
				this.dataLength = getDataLength(provider) - dataOffset;
			}
			catch (IOException e)
			{
			}
		}			
	}
	
	public FileInputStreamProvider(Object provider, int dataType)
	{
		this(provider, DEFAULT_DATAOFFSET, DEFAULT_DATALENGTH, dataType);
	}
	
	public FileInputStreamProvider(Object provider)
	{
		this(provider, DEFAULT_DATAOFFSET);
	}
		
	public InputStream getInputStream() throws IOException
	{
		if (is == null)
		{
			is = StreamUtils.resolveSource(provider);
			
			if (dataOffset > 0)
			{
				// The offset bytes are read and dropped, since skip may move over fewer bytes than
				// asked.
				StreamUtils.readData(is, new byte[dataOffset], 0, dataOffset);
			}
			
			if (dataLength == DEFAULT_DATALENGTH)
			{
				dataLength = is.available();
			}
		}
		
		return is;
	}
	
	public int getDataOffset()
	{
		return dataOffset;
	}
	
	public int getDataLength()
	{
		return dataLength;
	}
	
	/**
	 * An InputStream source is rewound with its own reset, back to its last mark; any other source
	 * is closed, so the next getInputStream reopens it and skips the offset again.
	 */
	public void reset() throws IOException
	{
		if (provider instanceof InputStream)
		{
			InputStream is = (InputStream) provider;
			
			if (!is.markSupported())
			{
				throw new UnsupportedOperationException("Provider of InputStream type cannot be reset");
			}
			
			is.reset();
		}
		else
		{
			close();
		}
	}
	
	public void close() throws IOException
	{
		getInputStream().close();
		is = null;
	}		

	/**
	 * Path strings and Files are measured with File.length, streams with available(), arrays by
	 * their length, and other types by StreamUtils.computeLength.
	 */
	public static int getDataLength(Object provider) throws IOException
	{
		if (provider instanceof String)
		{
			return (int) new File((String) provider).length();
		}
		else
		if (provider instanceof File)
		{
			return (int) ((File)provider).length();
		}
		else
		if (provider instanceof InputStream)
		{
			return ((InputStream) provider).available();
		}
		else
		if (provider instanceof byte[])
		{
			return ((byte[]) provider).length;
		}
		else
		{
			return StreamUtils.computeLength(provider);
		}
	}
}
