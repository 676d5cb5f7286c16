/*
 * Lazily created singleton factory that adds the MNT download protocol type, with signatures "MNT"
 * and "U32MS", to the inherited type list and builds a new Millennium terminal for each request
 * whose type passes validation, wrapping the given properties in ConfigProperties first.
 */
package com.alnolix.millennium;

import com.alnolix.multiprocessor.DownloadProtocolImplAbstractFactory;
import com.alnolix.multiprocessor.DownloadProtocolImplFactory;
import com.alnolix.protocol.MessageTransmitable;
import com.alnolix.util.ConfigProperties;
import com.alnolix.util.descriptor.MultipleTypeDescriptor;

import java.util.Properties;

public class MntProtocolImplFactory extends DownloadProtocolImplAbstractFactory implements DownloadProtocolImplFactory {
	
	private static MntProtocolImplFactory instance = null;
	
	public static final String[] PROTOCOL_SIGNATURES = new String[] {"MNT","U32MS"};
	
	private MntProtocolImplFactory() {
		super();

		// Add type into parent list 
		TYPES.add(
				new MultipleTypeDescriptor(
						PROTOCOL_SIGNATURES,
						"U32 MNT", // A generic name describing the protocol
						"MNT", // The protocol shorthand name
						"Unicapt32 MNT download protocol"		//Description	
						)
		);
		
	}
	
	public static MntProtocolImplFactory getInstance() {
		// The instance is created on the first call only, so the constructor adds the type
		// descriptor to TYPES once.
		if (instance == null) { 
			instance = new MntProtocolImplFactory();
		}
		return instance;
	}
	
	/* (non-Javadoc)
	 * @see com.alnolix.multiprocessor.DownloadProtocolImplFactory#createProtocolImpl(java.lang.Object, com.alnolix.protocol.MessageTransmitable, java.util.Properties)
	 */
	public Object createProtocolImpl(Object type, MessageTransmitable messagingProtocol, Properties properties) throws Exception {
		// Validate the type
		validateType(type);
		
		// Create a ConfigProperties if invalid Properties object
		try
		{
			properties = (properties==null)? new ConfigProperties(): new ConfigProperties(properties);
		}
		catch (Exception e)
		{
			// When wrapping fails, only this warning is logged and the original properties,
			// possibly null, reach Millennium unchanged.
			logger.warning("Unable to create ConfigProperties: " +e.getMessage());
		}

		return new Millennium(properties, messagingProtocol);
	}

}
