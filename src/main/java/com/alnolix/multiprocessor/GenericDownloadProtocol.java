package com.alnolix.multiprocessor;

import com.alnolix.naming.u32.RevisionData;
import com.alnolix.util.descriptor.MultipleTypeDescriptor;

import java.io.Serializable;
import java.util.Properties;

/**
 * This class is a generic representation of a download protocol.
 */
public class GenericDownloadProtocol implements DownloadProtocol, Serializable
{
	/**
	 * Complete type of download protocol 
	 */
	protected MultipleTypeDescriptor typeDescriptor;


	/**
	 * Revision data of the implemented protocol
	 */
	protected RevisionData revision;


	/**
	 * Specific parameters of this protocol related to a remote processor
	 */
	protected Properties parameters;


	/**
	 * Download protocol implementation
	 */
	protected Object protocolImpl;


	/**
	 * Constructor that specifies the download protocol properties.
	 * @param protocolImpl download protocol implementation
	 * @param typeDescriptor complete type of download protocol
	 * @param revision revision data of the implemented protocol
	 * @param parameters specific parameters of this protocol related to a remote processor
	 */
	protected GenericDownloadProtocol(Object protocolImpl,
									 MultipleTypeDescriptor typeDescriptor,
									 RevisionData revision,
									 Properties parameters)
	{
		this.protocolImpl = protocolImpl;
		this.typeDescriptor = typeDescriptor;
		this.revision = revision;
		// The Properties object passed in is kept as is, not copied, so later changes by the
		// caller are seen here.
		this.parameters = parameters;
	}
	

	/**
	 * Constructor that specifies the download protocol properties.
	 * @param protocolImpl download protocol implementation
	 * @param typeDescriptor complete type of download protocol 
	 * @param revision revision data of the implemented protocol
	 */
	protected GenericDownloadProtocol(Object protocolImpl, MultipleTypeDescriptor typeDescriptor, RevisionData revision)
	{
		// The three-argument form gives an empty Properties object so parameters is never null
		// from this path.
		this(protocolImpl, typeDescriptor, revision, new Properties());
	}


	// Methods defined by the DownloadProtocol interface

	/**
	 * Returns the complete type of download protocol. <br>
	 * The protocol type descriptor may be made of several type items (for instance, vendor name, common protocol name,
	 * system version, typical use definition, etc...).
	 * @return protocol type descriptor
	 */
	public MultipleTypeDescriptor getTypeDescriptor()
	{
		return typeDescriptor;
	}


	/**
	 * Returns the revision data of the implemented protocol.
	 * @return revision data
	 */
	public RevisionData getRevision()
	{
		return revision;
	}


	/**
	 * Returns the specific parameters of this download protocol attached to a remote processor.
	 * @return specific parameters  
	 */
	public Properties getParameters()
	{
		// The result uses the stored object only as defaults, so changes made through the returned
		// Properties never reach this protocol; keys from the defaults show through getProperty
		// and propertyNames but not through get or size.
		return new Properties(parameters);
	}


	/**
	 * Returns the download protocol implementation object.
	 * @return download protocol implementation object
	 */
	public Object getProtocolImpl()
	{
		return protocolImpl;
	}
}
