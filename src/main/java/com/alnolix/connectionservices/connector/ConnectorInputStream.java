package com.alnolix.connectionservices.connector;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An input stream of a connector: reads wait at most the receive timeout (an expired timeout
 * throws {@link java.io.InterruptedIOException}; 0 waits for ever) and bytes already read can be
 * pushed back with <code>unread</code>.
 */
public interface ConnectorInputStream {

	/** @return the receive timeout in milliseconds, 0 for none */
	int getReceiveTimeout() throws IOException;

	/** @param timeout the receive timeout in milliseconds, 0 for none */
	void setReceiveTimeout(int timeout) throws IOException;

	/** Restores the stream's default receive timeout. */
	void resetReceiveTimeout() throws IOException;

	/**
	 * Callers should check this before calling unread, which may fail on streams that return
	 * false.
	 */
	boolean isUnreadSupported();

	/** Pushes one byte back: it is the next byte read. */
	void unread(int b) throws IOException;

	/** Pushes bytes back: <code>b[0]</code> is the next byte read. */
	void unread(byte[] b) throws IOException;

	/** Pushes bytes back: <code>b[off]</code> is the next byte read. */
	void unread(byte[] b, int off, int len) throws IOException;

	/** Records the output stream paired with this input stream on the same link. */
	void setOutputStream(OutputStream out);

	/** @return the number of bytes received from the wrapped stream */
	long getBytesTransmitted();
}
