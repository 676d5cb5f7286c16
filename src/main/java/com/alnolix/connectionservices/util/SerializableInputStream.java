package com.alnolix.connectionservices.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;

/**
 * An input stream that can be serialized although the stream it reads from cannot: the live
 * stream is registered with the {@link SerializableStreamProvider}, and a copy read back from the
 * serialized form re-attaches to it (directly in the same process, through the provider's port from
 * another process). Reads, <code>available</code> and <code>close</code> go to the live stream.
 */
public class SerializableInputStream extends InputStream implements Serializable {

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
	private transient InputStream in;
	private transient Socket socket;

	public SerializableInputStream(InputStream in) throws SerializableStreamException {
		this(in, null);
	}

	/**
	 * @param provider the provider to register with; null means {@link SerializableStreamProvider#getInstance()}
	 */
	public SerializableInputStream(InputStream in, SerializableStreamProvider provider) throws SerializableStreamException {
		if (in == null)
			throw new SerializableStreamException("No input stream to wrap");
		if (provider == null)
			provider = SerializableStreamProvider.getInstance();
		this.in = in;
		this.providerId = provider.getProviderId();
		this.streamId = provider.register(in, SerializableStreamProvider.KIND_INPUT);
	}

	public int read() throws IOException {
		return in.read();
	}

	public int read(byte[] b, int off, int len) throws IOException {
		return in.read(b, off, len);
	}

	public long skip(long n) throws IOException {
		return in.skip(n);
	}

	public int available() throws IOException {
		return in.available();
	}

	/**
	 * Closes the live stream (in its own process) or the attachment to it (from another process).
	 */
	public void close() throws IOException {
		// A socket exists only in a copy attached from another process. Closing it ends the
		// attachment and leaves the live stream open.
		if (socket != null) {
			socket.close();
		} else {
			// Unregisters before closing, so later lookups and remote attachments fail with "no
			// longer available".
			SerializableStreamProvider.getInstance().unregister(streamId);
			in.close();
		}
	}

	private boolean isLocal() {
		return SerializableStreamProvider.getInstance().getProviderId().equals(providerId);
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		// Only the owning process records its port. A copy re-serialized elsewhere keeps the
		// owner's port.
		if (isLocal())
			providerPort = SerializableStreamProvider.getInstance().getPort();
		out.defaultWriteObject();
	}

	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		ois.defaultReadObject();
		if (isLocal()) {
			in = (InputStream) SerializableStreamProvider.getInstance().lookup(streamId, SerializableStreamProvider.KIND_INPUT);
			// The entry is gone once the stream is closed or its live stream has been collected.
			if (in == null)
				throw new SerializableStreamException("Input stream " + streamId + " is no longer available");
		} else {
			socket = SerializableStreamProvider.attach(providerId, providerPort, streamId, SerializableStreamProvider.KIND_INPUT);
			in = socket.getInputStream();
		}
	}
}
