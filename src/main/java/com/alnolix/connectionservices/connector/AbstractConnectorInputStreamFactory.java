package com.alnolix.connectionservices.connector;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the factories of connector input streams.
 */
public abstract class AbstractConnectorInputStreamFactory extends ConnectorStreamFactory {

	/**
	 * Serializable through ConnectorStreamFactory. The serializable stream provider it uses is
	 * static and is not serialized.
	 */
	private static final long serialVersionUID = 1L;

	protected AbstractConnectorInputStreamFactory() {
	}

	/**
	 * Wraps a stream in a connector input stream of this factory's kind.
	 */
	public abstract AbstractConnectorInputStream createStream(InputStream in) throws IOException;
}
