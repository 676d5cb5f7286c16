package com.alnolix.connectionservices.connector;

import com.alnolix.connectionservices.util.SerializableInputStream;
import com.alnolix.connectionservices.util.SerializableOutputStream;
import com.alnolix.connectionservices.util.SerializableStreamProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Base of the connector stream factories. The streams they build sit on serializable streams
 * registered with the serializable stream provider set here (by default, the process's
 * {@link SerializableStreamProvider#getInstance() provider}).
 */
public abstract class ConnectorStreamFactory implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set. The serializable streams then fall back to
	 * SerializableStreamProvider.getInstance(). The setting is static, so it applies to every
	 * factory in the process.
	 */
	private static volatile SerializableStreamProvider serializableStreamProvider;

	protected ConnectorStreamFactory() {
	}

	public static void setSerializableStreamProvider(SerializableStreamProvider provider) {
		serializableStreamProvider = provider;
	}

	/**
	 * Unlike AbstractConnectorInputStream's own wrapping, this registers with the provider set
	 * here.
	 */
	protected SerializableInputStream createSerializableInputStream(InputStream in) throws IOException {
		return new SerializableInputStream(in, serializableStreamProvider);
	}

	protected SerializableOutputStream createSerializableOutputStream(OutputStream out) throws IOException {
		return new SerializableOutputStream(out, serializableStreamProvider);
	}
}
