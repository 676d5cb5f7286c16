package com.alnolix.connectionservices.connector;

import com.alnolix.connectionservices.util.SerializableOutputStream;
import com.alnolix.connectionservices.util.SerializableStreamException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Base of the connector output streams: passes bytes through to the wrapped stream and counts
 * them. With a buffer size above 0 (see {@link #setBufferSize(int)}) bytes are kept until the
 * buffer is full or {@link #flush()} is called; the default is no buffer. <code>flush()</code>
 * always reaches the wrapped stream.
 *
 * <p>
 * A wrapped stream that is not {@link Serializable} is wrapped in a
 * {@link SerializableOutputStream} first, so that the connector stream can be serialized.
 */
public abstract class AbstractConnectorOutputStream extends OutputStream implements Serializable {

	private static final long serialVersionUID = 1L;

	private final OutputStream out;
	private byte[] buffer;
	/**
	 * Number of bytes held in buffer[0..count), waiting to be sent.
	 */
	private int count;
	/**
	 * Counts bytes only when they reach the wrapped stream; bytes still in the buffer are not
	 * included.
	 */
	private long bytesTransmitted;

	protected AbstractConnectorOutputStream(OutputStream out) throws SerializableStreamException {
		if (out == null)
			throw new SerializableStreamException("No output stream to wrap");
		this.out = (out instanceof Serializable) ? out : new SerializableOutputStream(out);
	}

	public void write(int b) throws IOException {
		if (buffer == null) {
			out.write(b);
			bytesTransmitted++;
			return;
		}
		// A full buffer is sent before the new byte is stored, so count never exceeds
		// buffer.length.
		if (count == buffer.length)
			flushBuffer();
		buffer[count++] = (byte) b;
	}

	public void write(byte[] b, int off, int len) throws IOException {
		if (off < 0 || len < 0 || len > b.length - off)
			throw new IndexOutOfBoundsException();
		// Writes at least as large as the buffer bypass it. Buffered bytes are sent first so the
		// output keeps its order.
		if (buffer == null || len >= buffer.length) {
			flushBuffer();
			out.write(b, off, len);
			bytesTransmitted += len;
			return;
		}
		// Example: buffer 8, count 5, write 4. 4 > 3, so the 5 bytes are sent, then the 4 are
		// copied and count becomes 4.
		if (len > buffer.length - count)
			flushBuffer();
		System.arraycopy(b, off, buffer, count, len);
		count += len;
	}

	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	private void flushBuffer() throws IOException {
		if (count > 0) {
			out.write(buffer, 0, count);
			bytesTransmitted += count;
			count = 0;
		}
	}

	/**
	 * Sends the buffered bytes, then flushes the wrapped stream.
	 */
	public void flush() throws IOException {
		flushBuffer();
		out.flush();
	}

	public void close() throws IOException {
		try {
			flush();
		} finally {
			// Closes the wrapped stream even if the flush fails.
			out.close();
		}
	}

	/**
	 * Sets the transmit timeout of the wrapped connector stream.
	 *
	 * @throws IOException if the wrapped stream is not a connector stream, which has no transmit timeout
	 */
	public void setTransmitTimeout(int timeout) throws IOException {
		if (!(out instanceof AbstractConnectorOutputStream))
			throw new IOException("Transmit timeout is not supported by the wrapped output stream");
		((AbstractConnectorOutputStream) out).setTransmitTimeout(timeout);
	}

	/**
	 * Sends what is buffered, then sets the buffer size; 0 means no buffer.
	 */
	public void setBufferSize(int size) throws IOException {
		if (size < 0)
			throw new IllegalArgumentException("Negative buffer size: " + size);
		// Sends buffered bytes before the array is replaced; otherwise they would be lost.
		flushBuffer();
		buffer = (size > 0) ? new byte[size] : null;
	}

	/**
	 * @return the number of bytes handed to the wrapped stream
	 */
	public long getBytesTransmitted() {
		return bytesTransmitted;
	}
}
