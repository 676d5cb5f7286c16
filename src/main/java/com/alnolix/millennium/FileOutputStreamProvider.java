package com.alnolix.millennium;

import com.alnolix.util.OutputStreamProvider;
import com.alnolix.util.StreamUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Supplies the target stream that file content is written to.
 */
public class FileOutputStreamProvider extends FileStreamProvider implements OutputStreamProvider
{
	private OutputStream os;

	public FileOutputStreamProvider(Object provider, int dataType)
	{
		super(provider, dataType);
	}

	public FileOutputStreamProvider(Object provider)
	{
		// Data type 0 is FILETYPE_NORMAL_UNCOMPRESSED.
		this(provider, 0);
	}
	
	public OutputStream getOutputStream() throws IOException
	{
		if (os == null)
		{
			// The target is opened once and reused until close.
			os = StreamUtils.resolveTarget(provider);
		}
		
		return os;
	}
	
	public void reset() throws IOException
	{
		if (provider instanceof OutputStream)
		{
			throw new UnsupportedOperationException("Provider of OutputStream type cannot be reset");
		}
		
		close();
	}
	
	public void close() throws IOException
	{
		// close clears os, so a later getOutputStream opens the target again. Calling close with
		// no open stream opens one first.
		getOutputStream().close();
		os = null;
	}
}
