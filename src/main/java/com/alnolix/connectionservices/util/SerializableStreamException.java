package com.alnolix.connectionservices.util;

import java.io.IOException;

/**
 * Thrown when a serializable stream cannot be registered with, or re-attached through, the
 * {@link SerializableStreamProvider}.
 */
public class SerializableStreamException extends IOException {

	/**
	 * Extends IOException so constructors and readObject can throw it through their IOException
	 * clauses.
	 */
	private static final long serialVersionUID = 1L;

	public SerializableStreamException(String message) {
		super(message);
	}

	public SerializableStreamException(String message, Throwable cause) {
		super(message, cause);
	}
}
