package com.alnolix.connectionservices.connector;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base of the factories of connector output streams.
 */
public abstract class AbstractConnectorOutputStreamFactory extends ConnectorStreamFactory {

	/**
	 * Serializable through ConnectorStreamFactory. The serializable stream provider it uses is
	 * static and is not serialized.
	 */
	private static final long serialVersionUID = 1L;

	protected AbstractConnectorOutputStreamFactory() {
	}

	/**
	 * Wraps a stream in a connector output stream of this factory's kind.
	 */
	public abstract AbstractConnectorOutputStream createStream(OutputStream out) throws IOException;
}
