package com.alnolix.connectionservices.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.Socket;

/**
 * An output stream that can be serialized although the stream it writes to cannot: the live
 * stream is registered with the {@link SerializableStreamProvider}, and a copy read back from the
 * serialized form re-attaches to it (directly in the same process, through the provider's port from
 * another process). Writes, <code>flush</code> and <code>close</code> go to the live stream.
 */
public class SerializableOutputStream extends OutputStream implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * providerId and streamId are the serialized identity of the live stream.
	 */
	private String providerId;
	private long streamId;
	/** Port of the owning provider, as known when this stream was last serialized. */
	private int providerPort = -1;

	/**
	 * Neither field is serialized; readObject sets them again.
	 */
	private transient OutputStream out;
	private transient Socket socket;

	public SerializableOutputStream(OutputStream out) throws SerializableStreamException {
		this(out, null);
	}

	/**
	 * @param provider the provider to register with; null means {@link SerializableStreamProvider#getInstance()}
	 */
	public SerializableOutputStream(OutputStream out, SerializableStreamProvider provider) throws SerializableStreamException {
		if (out == null)
			throw new SerializableStreamException("No output stream to wrap");
		if (provider == null)
			provider = SerializableStreamProvider.getInstance();
		this.out = out;
		this.providerId = provider.getProviderId();
		this.streamId = provider.register(out, SerializableStreamProvider.KIND_OUTPUT);
	}

	public void write(int b) throws IOException {
		out.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}

	public void flush() throws IOException {
		out.flush();
	}

	/**
	 * Closes the live stream (in its own process) or the attachment to it (from another process).
	 */
	public void close() throws IOException {
		if (socket != null) {
			// Flushes first so bytes written on this side reach the pipe before it is closed.
			out.flush();
			socket.close();
		} else {
			// Unregisters before closing, so later lookups and remote attachments fail with "no
			// longer available".
			SerializableStreamProvider.getInstance().unregister(streamId);
			out.close();
		}
	}

	private boolean isLocal() {
		return SerializableStreamProvider.getInstance().getProviderId().equals(providerId);
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		// Only the owning process records its port. A copy re-serialized elsewhere keeps the
		// owner's port.
		if (isLocal())
			providerPort = SerializableStreamProvider.getInstance().getPort();
		oos.defaultWriteObject();
	}

	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		ois.defaultReadObject();
		if (isLocal()) {
			out = (OutputStream) SerializableStreamProvider.getInstance().lookup(streamId, SerializableStreamProvider.KIND_OUTPUT);
			// The entry is gone once the stream is closed or its live stream has been collected.
			if (out == null)
				throw new SerializableStreamException("Output stream " + streamId + " is no longer available");
		} else {
			socket = SerializableStreamProvider.attach(providerId, providerPort, streamId, SerializableStreamProvider.KIND_OUTPUT);
			out = socket.getOutputStream();
		}
	}
}
