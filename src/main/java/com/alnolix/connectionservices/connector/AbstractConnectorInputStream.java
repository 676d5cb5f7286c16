package com.alnolix.connectionservices.connector;

import com.alnolix.connectionservices.util.SerializableInputStream;
import com.alnolix.connectionservices.util.SerializableStreamException;
import com.alnolix.millennium.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Base of the connector input streams: passes the bytes of the wrapped stream through, with a
 * receive timeout, push-back and a byte counter.
 *
 * <ul>
 * <li>With a receive timeout above 0, a read waits at most that long for its first byte (polling
 * <code>available()</code>) and throws {@link InterruptedIOException} when it expires. With 0 (or
 * less) it blocks like the wrapped stream. The default is 0.
 * <li><code>read(byte[], int, int)</code> returns pushed-back bytes first; otherwise, with a
 * timeout, it waits for the first byte and then returns only what is available.
 * <li>Mark/reset is not supported (push-back is).
 * </ul>
 * A wrapped stream that is not {@link Serializable} is wrapped in a {@link SerializableInputStream}
 * first, so that the connector stream can be serialized.
 */
public abstract class AbstractConnectorInputStream extends InputStream implements ConnectorInputStream, Serializable {

	private static final long serialVersionUID = 1L;

	/** Receive timeout applied by {@link #resetReceiveTimeout()}: none. */
	public static final int DEFAULT_RECEIVE_TIMEOUT = 0;

	private final InputStream in;
	/**
	 * Volatile, so a timeout set from another thread applies to the next read.
	 */
	private volatile int receiveTimeout = DEFAULT_RECEIVE_TIMEOUT;
	/** Pushed-back bytes occupy <code>pushback[pushbackPos..]</code>. */
	private byte[] pushback = new byte[0];
	/**
	 * Invariant: 0 <= pushbackPos <= pushback.length. Pushed-back bytes are
	 * pushback[pushbackPos..].
	 */
	private int pushbackPos = 0;
	private long bytesTransmitted = 0;
	/**
	 * Transient, so it is null in a copy read back from serialized form.
	 */
	private transient OutputStream outputStream;

	protected AbstractConnectorInputStream(InputStream in) throws SerializableStreamException {
		if (in == null)
			throw new SerializableStreamException("No input stream to wrap");
		this.in = (in instanceof Serializable) ? in : new SerializableInputStream(in);
	}

	/**
	 * Waits for the first byte when a receive timeout is set.
	 */
	private void awaitData() throws IOException {
		// Read once, so the wait and the error message use the same value even if it changes
		// meanwhile.
		int timeout = receiveTimeout;
		if (timeout <= 0)
			return;
		try {
			if (!StreamUtils.expectInputData(in, 1, timeout))
				throw new InterruptedIOException("Receive timeout of " + timeout + " ms has expired");
		} catch (InterruptedException e) {
			// Restores the interrupt flag that InterruptedException cleared, so callers can still
			// see it.
			Thread.currentThread().interrupt();
			throw new InterruptedIOException("Interrupted while waiting for data");
		}
	}

	private int pushedBack() {
		return pushback.length - pushbackPos;
	}

	public int read() throws IOException {
		// Pushed-back bytes are not counted again in bytesTransmitted; they were counted when
		// first read.
		if (pushedBack() > 0)
			return pushback[pushbackPos++] & 0xFF;
		awaitData();
		int b = in.read();
		if (b >= 0)
			bytesTransmitted++;
		return b;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (off < 0 || len < 0 || len > b.length - off)
			throw new IndexOutOfBoundsException();
		if (len == 0)
			return 0;
		int pb = pushedBack();
		// Pushed-back bytes are returned alone, without topping up from the wrapped stream, so
		// this branch never blocks.
		if (pb > 0) {
			int n = Math.min(pb, len);
			System.arraycopy(pushback, pushbackPos, b, off, n);
			pushbackPos += n;
			return n;
		}
		int n;
		if (receiveTimeout > 0) {
			awaitData();
			// Asks only for what is available, so the read does not block past the first byte.
			// max(1, ...) still asks for one byte when available() reports 0.
			n = in.read(b, off, Math.min(len, Math.max(1, in.available())));
		} else {
			n = in.read(b, off, len);
		}
		if (n > 0)
			bytesTransmitted += n;
		return n;
	}

	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	public long skip(long n) throws IOException {
		if (n <= 0)
			return 0;
		int pb = pushedBack();
		// Skipping pushed-back bytes leaves the wrapped stream untouched.
		if (pb > 0) {
			int k = (int) Math.min(pb, n);
			pushbackPos += k;
			return k;
		}
		long k = in.skip(n);
		if (k > 0)
			bytesTransmitted += k;
		return k;
	}

	public int available() throws IOException {
		return pushedBack() + in.available();
	}

	public void close() throws IOException {
		// Drops pushed-back bytes, so no later read returns them.
		pushback = new byte[0];
		pushbackPos = 0;
		in.close();
	}

	public void mark(int readlimit) {
	}

	public void reset() throws IOException {
		throw new IOException("mark/reset not supported");
	}

	public boolean markSupported() {
		return false;
	}

	public int getReceiveTimeout() throws IOException {
		return receiveTimeout;
	}

	public void setReceiveTimeout(int timeout) throws IOException {
		receiveTimeout = timeout;
	}

	public void resetReceiveTimeout() throws IOException {
		receiveTimeout = DEFAULT_RECEIVE_TIMEOUT;
	}

	public void setOutputStream(OutputStream out) {
		outputStream = out;
	}

	/**
	 * @return the output stream paired with this one by {@link #setOutputStream(OutputStream)}
	 */
	protected OutputStream getOutputStream() {
		return outputStream;
	}

	public long getBytesTransmitted() {
		return bytesTransmitted;
	}

	public boolean isUnreadSupported() {
		return true;
	}

	public void unread(int b) throws IOException {
		unread(new byte[] { (byte) b }, 0, 1);
	}

	public void unread(byte[] b) throws IOException {
		unread(b, 0, b.length);
	}

	public void unread(byte[] b, int off, int len) throws IOException {
		if (off < 0 || len < 0 || len > b.length - off)
			throw new IndexOutOfBoundsException();
		// Not enough free room in front of the pending bytes. Allocate len extra bytes and move
		// the pending bytes to the tail. Example: 2 pending at pos 1, unread 3: new array of 5,
		// pending at [3..5), pos 3, then 0.
		if (len > pushbackPos) {
			int pb = pushedBack();
			byte[] grown = new byte[pb + len];
			System.arraycopy(pushback, pushbackPos, grown, len, pb);
			pushback = grown;
			pushbackPos = len;
		}
		pushbackPos -= len;
		// New bytes go in front of the pending ones, so b[off] is read first.
		System.arraycopy(b, off, pushback, pushbackPos, len);
	}
}
