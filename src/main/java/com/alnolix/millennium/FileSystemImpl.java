package com.alnolix.millennium;

import com.alnolix.millennium.events.RetryEventListener;
import com.alnolix.millennium.events.RetryEventNotifier;
import com.alnolix.naming.u32.NamingParser;

import java.io.Serializable;

/**
 * Base class for file system implementations.
 *
 * 
 */
public abstract class FileSystemImpl implements Serializable
{
	/**
	 * 0x1000 is 4096 bytes, the segment size used when none is set.
	 */
	public static final int DEFAULT_FLASHMEMORY_SEGMENT_SIZE	= 0x1000;  // 4 KB
	public static final int MAXLEN_FILENAME				= 12;			  // 12 chars
	
	/**
	 * Terminal on which the file system operations are performed.
	 */
	protected Millennium terminal;

	/**
	 * Default memory allocation segment size.
	 * Flash memory is allocated in terms of segments, where each segment has a predefined size.
	 */
	protected int flashMemorySegmentSize			= DEFAULT_FLASHMEMORY_SEGMENT_SIZE;
	
	/**
	 * Notifies the retry event listeners. 
	 */
	protected RetryEventNotifier retryNotifier = new RetryEventNotifier();

	
	/**
	 * Constructor.
	 *
	 * @param terminal the terminal on which the file system operations are performed.
	 */
	FileSystemImpl(Millennium terminal)
	{
		this.terminal = terminal;
	}
	
	
	/**
	 * Retrieves the flash memory segment size used in the terminal.
	 * <br>Files are allocated in terminal flash memory in terms of segments. Each segment has the same size.
	 * This method can be used to determine the size of such segment, which is also the minimum size of memory that will be allocated for a file.
	 * <br>For example, if a terminal defines the flash memory segment size to be 0x1000 bytes and an application attempts to download a file with 
	 * length 0x1001, then flash memory of size 0x2000 bytes will be allocated, while flash memory of size 0x1000 will be allocated for a file with 
	 * length 0x0FFF.
	 * 
	 * @return the flash memory segment size
	 * @see #getFileAllocationMemorySize
	 */
	public int getFlashMemorySegmentSize()
	{
		return flashMemorySegmentSize;
	}
	
	
	/**
	 * Defines the flash memory segment size used in the terminal.
	 * 
	 * @param size the flash memory segment size
	 * @see #getFlashMemorySegmentSize
	 */
	public void setFlashMemorySegmentSize(int size)
	{
		// The size must be non-zero, because getFileAllocationMemorySize divides by it.
		flashMemorySegmentSize = size;
	}
	
	/**
	 * Retrieves the minimum memory size that will be allocated for any file in the terminal.
	 * 
	 * @return the minimum memory size that will be allocated for a file in the terminal
	 * @see #getFlashMemorySegmentSize
	 */
	public int getMinimumFileAllocationMemorySize()
	{
		// Even a zero-length file is charged one segment.
		return flashMemorySegmentSize;
	}
	
	/**
	 * Retrieves the memory size that will be allocated for a file with specified length in the terminal.
	 * 
	 * @param fileLength the specified file length
	 * @return the memory size that will be allocated for a file with specified length in the terminal
	 * @see #getFlashMemorySegmentSize
	 */
	public int getFileAllocationMemorySize(int fileLength)
	{
		// Rounds up to a whole number of segments, at least one. With 0x1000, a length of 0x1001
		// gives 0x2000, 0 gives 0x1000, and other exact multiples come back unchanged.
		int remainder = fileLength % flashMemorySegmentSize;		
		
		if (remainder != 0 || fileLength == 0)
		{
			// Very large lengths can overflow int here.
			fileLength = ((fileLength / flashMemorySegmentSize) + 1) * flashMemorySegmentSize;
		}
			
		return fileLength;
	}	

	/**
	 * Preliminary check of file name validity. 
	 * A valid filename is recognized as a filename by NamingParser.
	 * 
	 * @param name the name to be checked.
	 * @exception IllegalArgumentException if NamingParser does not recognize the name as filename.
	 * @see NamingParser
	 */
	protected void validateFilename(String name) throws IllegalArgumentException
	{
		// The check passes whenever NamingParser returns a parser for the name. MAXLEN_FILENAME is
		// not applied here.
		if (NamingParser.getParser(name) == null)
		{
			throw new IllegalArgumentException("Name "+name+" is not valid file name");
		}
	}

	/**
	 * Adds a retry event notification.
	 * 
	 * @param listener Event listener.
	 */
	public void addRetryEventListener(RetryEventListener listener)
	{
		retryNotifier.addEventListener(listener);
	}
	
	/**
	 * Removes a retry event notification.
	 * 
	 * @param listener Event listener to be removed.
	 * @return true if the listener was found, false otherwise
	 */
	public boolean removeRetryEventListener(RetryEventListener listener)
	{
		return retryNotifier.removeRetryEventListener(listener);
	}
	
	/**
	 * Removes all retry event notifications.
	 */
	public void removeAllRetryEventListeners()
	{
		retryNotifier.removeAllRetryEventListeners();
	}
}
