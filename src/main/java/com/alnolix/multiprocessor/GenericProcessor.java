package com.alnolix.multiprocessor;

import com.alnolix.millennium.MillenniumInternalException;
import com.alnolix.util.descriptor.NumericTypeDescriptor;
import com.alnolix.util.descriptor.TypeDescriptor;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * This class is used by an agent/server that controls a multiprocessor device.<br>
 * It is a generic representation of a processor.<br>
 * This representation supports only Unicapt16, Unicapt32 or HSC-Lite processor types.
 */
public class GenericProcessor implements Processor, Serializable
{
	/**
	 * Unicapt16 processor type
	 */
	public static final int TYPE_U16 = 1;


	/**
	 * HSCLite processor type
	 */
	public static final int TYPE_HSCLITE = 2;


	/**
	 * Unicapt32 processor type
	 */
	public static final int TYPE_U32 = 3;


	/**
	 * Supported processor types
	 */
	public static final NumericTypeDescriptor[] TYPES = { new NumericTypeDescriptor(TYPE_U16, "Unicapt16", "U16"),
														  new NumericTypeDescriptor(TYPE_HSCLITE, "HSCLite", "HSC"),
														  new NumericTypeDescriptor(TYPE_U32, "Unicapt32", "U32") };




	/**
	 * Logical number identifying the processor
	 */
	private int id;


	/**
	 * Type of processor
	 */
	private NumericTypeDescriptor type;


	/**
	 * Signature of the processor software (logical name + revision)
	 */
	private String signature;


	/**
	 * Specific properties associated to the processor
	 */
	private Properties parameters;


	/**
	 * List of available download service protocols
	 */
	private Vector downloadProtocols;




	/**
	 * Creates a new processor of the server
	 * @param id a logical number identifying the processor
	 * @param type type of processor
	 * @param signature signature of the processor software (logical name + revision)
	 * @param parameters specific properties associated to the processor
	 * @param downloadProtocols array of download service protocols supported by the processor
	 */
	protected GenericProcessor(int id, NumericTypeDescriptor type, String signature, Properties parameters, DownloadProtocol[] downloadProtocols)
	{
		this.id = id;
		this.type = type;
		this.signature = signature;
		
		// A null parameters value is replaced by an empty object, so getParameters never returns
		// null.
		if (parameters != null)
			this.parameters = parameters;
		else
			this.parameters = new Properties();

		// The array is copied into a new Vector; later changes to the caller's array do not affect
		// this processor, and duplicates in the array are kept.
		if (downloadProtocols != null)
			this.downloadProtocols = new Vector(Arrays.asList(downloadProtocols));
		else
			this.downloadProtocols = new Vector();
	}
	

	/**
	 * Creates a new processor of the server
	 * @param id a logical number identifying the processor
	 * @param type type of processor
	 * @param signature signature of the processor software (logical name + revision)
	 * @param downloadProtocols array of download service protocols supported by the processor
	 */
	protected GenericProcessor(int id, NumericTypeDescriptor type, String signature, DownloadProtocol[] downloadProtocols)
	{
		this(id, type, signature, new Properties(), downloadProtocols);
	}
	

	/**
	 * Creates a new processor of the server
	 * @param id a numeric identifier identifying the processor
	 * @param type type of processor
	 * @param signature signature of the processor software (logical name + revision)
	 */
	protected GenericProcessor(int id, NumericTypeDescriptor type, String signature)
	{
		// The null argument matches the four-argument constructor and gives an empty protocol
		// list.
		this(id, type, signature, null);
	}


	/**
	 * Returns a corresponding processor type descriptor if this processor type is supported.
	 * @param type type of processor
	 * @return type descriptor
	 */
	public static NumericTypeDescriptor getTypeDescriptor(int type)
	{
		// Returns null for an unknown type code, and callers may pass that null straight on as the
		// processor type.
		for (int i = 0; i < TYPES.length; i++)
		{
			if (type == TYPES[i].getNumericId())
			{
				return TYPES[i];
			}
		}
		return null;
	}


	/**
	 * This method verifies if the processor type is valid and supported.<br>
	 * This method does nothing if it is OK, else it fails with a MillenniumInternalException.
	 * @param type type of processor
	 * @exception MillenniumInternalException If the processor type is not supported
	 */
	protected static void validateType(int type)
	{
		// Works like getTypeDescriptor, but throws instead of returning null.
		for (int i = 0; i < TYPES.length; i++)
		{
			if (type == TYPES[i].getNumericId())
			{
				return;
			}
		}
		throw new MillenniumInternalException("Invalid type of processor: " + type);
	}



	// Methods defined by the Processor interface

	/**
	 * Returns the specified logical number identifying the processor
	 * @return logical number identifying the processor
	 */
	public int getId()
	{
		return id;
	}


	/**
	 * Returns the specified type of processor
	 * @return the specified type of processor
	 */
	public TypeDescriptor getType()
	{
		return type;
	}


	/**
	 * Returns the specified signature of the processor software (logical name + revision)
	 * @return signature of the processor software (logical name + revision)
	 */
	public String getSignature()
	{
		return signature;
	}


	/**
	 * Returns the array of download protocols registered for this processor or null if no protocol has been registered
	 * @return array of download protocols registered for this processor
	 */
	public DownloadProtocol[] getDownloadProtocols()
	{
		int size = downloadProtocols.size();

		// An empty list gives null, not an empty array, so callers must check for null.
		if (size > 0)
		{
			DownloadProtocol[] protocolArray = new DownloadProtocol[size];
			downloadProtocols.toArray(protocolArray);
			return protocolArray;
		}
		else
		{
			return null;
		}
	}



	// Class methods

	/**
	 * Returns the array of download protocols registered for this processor matching the specified type or null if no protocol has been registered
	 * @param type type of expected protocols
	 * @return array of download protocols registered for this processor supporting the specified type
	 */
	public DownloadProtocol[] getDownloadProtocols(Object type)
	{
		// downloadProtocols is set in every constructor, so this check never fails; an empty
		// result still gives null.
		if (downloadProtocols != null)
		{
			DownloadProtocol protocol = null;
			Vector v = new Vector();
			Enumeration elements = downloadProtocols.elements();

			while (elements.hasMoreElements())
			{
				protocol = (DownloadProtocol) elements.nextElement();

				// Throws NullPointerException if a stored protocol has a null type descriptor.
				if (protocol.getTypeDescriptor().contains(type))
				{
					v.add(protocol);
				}
			}

			int size = v.size();

			if (size > 0)
			{
				DownloadProtocol[] protocols = new DownloadProtocol[size];
				v.toArray(protocols);
				return protocols;
			}
		}
		
		return null;
	}
	

	/**
	 * Returns the array of download protocols registered for this processor matching the specified type or null if no protocol has been registered
	 * @return array of download protocols registered for this processor supporting the specified type
	 */
	public DownloadProtocol[] getDownloadProtocols(int type)
	{
		// The int is boxed so the lookup uses the same Object path.
		return getDownloadProtocols(new Integer(type));
	}
	

	/**
	 * Adds the specified protocol to the list of available download service protocols.
	 * @param protocol download service protocol to add
	 */
	protected final void addDownloadProtocol(DownloadProtocol protocol)
	{
		// Duplicates are judged by equals, so adding the same protocol again does nothing.
		if (!(downloadProtocols.contains(protocol)))
		{
			downloadProtocols.add(protocol);
		}
	}


	/**
	 * Removes the specified protocol to the list of available download service protocols.
	 * @param protocol download service protocol to remove
	 */
	protected final boolean removeDownloadProtocol(DownloadProtocol protocol)
	{
		return downloadProtocols.remove(protocol);
	}

	
	/**
	 * Returns the specified specific properties associated to the processor
	 * @return the specified specific properties associated to the processor
	 */
	public Properties getParameters()
	{
		// Returns the stored object itself, so changes made by callers change this processor.
		return parameters;
	}
}
