package com.alnolix.multiprocessor;

import com.alnolix.protocol.MessageTransmitable;

import java.util.Properties;

/**
 * This interface provides the method used to create instances of any protocol implementation.
 */
public interface DownloadProtocolImplFactory
{
	/**
	 * This method returns the protocol implementation which supports the specified protocol type.
	 * @param protocolType protocol type
	 * @param messagingProtocol messaging protocol that protocl implementation uses as communication system
	 * @param parameters specific parameters
	 * @return download protocol implementation
	 */
	public Object createProtocolImpl(Object protocolType, MessageTransmitable messagingProtocol, Properties parameters)
		throws Exception;
	
}
