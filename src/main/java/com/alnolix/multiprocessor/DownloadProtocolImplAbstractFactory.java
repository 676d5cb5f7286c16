package com.alnolix.multiprocessor;

import com.alnolix.util.descriptor.MultipleTypeDescriptor;

import java.io.Serializable;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * This abstract class provides useful methods to validate protocol types.
 */
public abstract class DownloadProtocolImplAbstractFactory implements Serializable
{
	/**
	 * Collection of supported protocol types
	 */
	protected static Vector<MultipleTypeDescriptor> TYPES = new Vector<MultipleTypeDescriptor>();
	
	/**
	 * Protocol factories own logger
	 */
	protected static final Logger logger = Logger.getLogger("DownloadProtocolFactory");
	

	/**
	 * Method used to create a new instance of the factory for download protocol implementations
	 */
	protected DownloadProtocolImplAbstractFactory()
	{		
	}

	
	
	/**
	 * Returns all supported protocol types.<br>
	 * An empty array will be returned if there is no supported protocol type.
	 * @return array of protocol types
	 */
	public MultipleTypeDescriptor[] getProtocolTypes()
	{
		// TYPES is static, so every subclass reads and adds to one shared list rather than a list
		// of its own.
		MultipleTypeDescriptor[] types = new MultipleTypeDescriptor[TYPES.size()];
		TYPES.toArray(types);
		return types;
	}
	
	/**
	 * Returns true if the array types contains the protocol type.
	 * @return boolean true if the array types contains the protocol type
	 */
	public boolean contains(MultipleTypeDescriptor type)
	{
		if (type != null)
		{
			for (int i = 0; i < TYPES.size(); i++)
			{
				// Matching uses equals on each stored descriptor, so a descriptor that is equal
				// but a different object still counts as supported.
				if (TYPES.get(i).equals(type))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the corresponding protocol type if this protocol type is supported.
	 * @return protocol type descriptor
	 */
	public MultipleTypeDescriptor getProtocolTypeDescriptor(Object id)
	{		
		MultipleTypeDescriptor[] types = new MultipleTypeDescriptor[TYPES.size()];
		TYPES.toArray(types);
		return MultipleTypeDescriptor.getTypeDescriptor(types, id);
	}
	
	/**
	 * Returns the corresponding protocol type if this protocol type is supported.
	 * @return protocol type descriptor
	 */
	public MultipleTypeDescriptor getProtocolTypeDescriptor(int id)
	{
		// The int is boxed so the lookup goes through the same Object path as other ids.
		return getProtocolTypeDescriptor(new Integer(id));
	}

	/**
	 * This method verifies that the protocol type is valid and supported.<br>
	 * This method does nothing if it is OK, else it fails with an IllegalArgumentException.
	 * @param id object that identifies the protocol type
	 */
	protected void validateType(Object id)
	{
		// A descriptor that is already in TYPES is accepted at once; anything else, including an
		// Integer id, falls through to the lookup by id.
		if (id instanceof MultipleTypeDescriptor && contains((MultipleTypeDescriptor) id))
			return;

		// A null result from the lookup means unsupported, which is reported as
		// IllegalArgumentException so callers can catch it and move on to the next factory.
		if (getProtocolTypeDescriptor(id) == null)
			throw new IllegalArgumentException("Invalid type of download protocol: " + id);
	}

	/**
	 * This method verifies that the protocol type integer is valid and supported.<br>
	 * This method does nothing if it is OK, else it fails with an IllegalArgumentException.
	 * @param type integer that identifies the protocol type
	 */
	protected void validateType(int type)
	{
		validateType(new Integer(type));
	}
}
