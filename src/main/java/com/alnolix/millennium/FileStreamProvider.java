/*
 * Base for the input and output stream providers: holds the source or target object and its data
 * type, default 0, and closes the subclass stream on finalization, ignoring any exception.
 */
package com.alnolix.millennium;

import java.io.IOException;
import java.io.Serializable;

public abstract class FileStreamProvider implements Serializable
{
	protected Object provider;
	protected int dataType;
	
	public FileStreamProvider(Object provider, int dataType)
	{
		this.provider = provider;
		this.dataType = dataType;
	}
	
	public FileStreamProvider(Object provider)
	{
		this(provider, 0);
	}
	
	public Object getProvider()
	{
		return provider;
	}
	
	public int getDataType()
	{
		return dataType;
	}
	
	abstract public void close() throws IOException;
	
	protected void finalize()
	{
		try
		{
			close();
		}
		catch (Exception e)
		{
		}
	}		
}
