package com.alnolix.connectionservices.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The per-process provider of serializable streams (the "ECR serializable stream provider").
 *
 * <p>
 * Every {@link SerializableInputStream} and {@link SerializableOutputStream} registers its live
 * stream here under a stream id. When such a stream is read back from its serialized form it
 * re-attaches to its live stream:
 * <ul>
 * <li>in the process that created it, directly through this registry;
 * <li>in another process, through the TCP port this provider listens on (loopback only).
 * </ul>
 * The registry holds the live streams weakly: an entry lasts as long as something else holds the
 * live stream, and until the serializable stream is closed.
 *
 * <p>
 * Wire of the port, one attachment per TCP connection:
 * <ol>
 * <li>client to provider: the provider id (<code>DataOutput.writeUTF</code>), the stream id
 * (8 bytes, big-endian), the kind (1 byte: <code>'I'</code> input, <code>'O'</code> output);
 * <li>provider to client: 1 status byte: 0 attached, 1 unknown provider id, 2 no such live stream
 * (closed or released), 3 wrong kind;
 * <li>after status 0 the connection is a plain byte pipe: for an input stream the provider copies
 * the live stream's bytes to the socket, for an output stream it writes the socket's bytes to the
 * live stream and flushes it after each chunk. Closing the socket ends the attachment; the live
 * stream itself stays open. Bytes the provider has already taken from a live input stream when
 * the remote side detaches are lost.
 * </ol>
 */
public final class SerializableStreamProvider {

	static final byte KIND_INPUT = 'I';
	static final byte KIND_OUTPUT = 'O';

	static final int STATUS_ATTACHED = 0;
	static final int STATUS_UNKNOWN_PROVIDER = 1;
	static final int STATUS_NO_STREAM = 2;
	static final int STATUS_WRONG_KIND = 3;

	/** How long a client may take to send its request, in milliseconds. */
	private static final int REQUEST_TIMEOUT = 10000;

	private static final Logger logger = Logger.getLogger("com.alnolix.connectionservices.SerializableStreamProvider");

	private static final SerializableStreamProvider instance = new SerializableStreamProvider();

	/**
	 * A random id per process lets a stream tell whether it was made here. A request naming
	 * another id gets status 1.
	 */
	private final String providerId = UUID.randomUUID().toString();
	private final Map<Long, Entry> streams = new HashMap<Long, Entry>();
	/**
	 * Ids start at 1 and are never reused within a process.
	 */
	private long nextStreamId = 1;
	private boolean initialised;
	private ServerSocket serverSocket;

	private SerializableStreamProvider() {
	}

	public static SerializableStreamProvider getInstance() {
		return instance;
	}

	public synchronized boolean isInitialised() {
		return initialised;
	}

	/**
	 * Opens the provider without a port: streams re-attach only inside this process.
	 */
	public synchronized void initialise() throws SerializableStreamException {
		if (initialised)
			throw new SerializableStreamException("Serializable stream provider is already initialised");
		initialised = true;
	}

	/**
	 * Opens the provider on a loopback TCP port (0 picks a free one).
	 *
	 * @throws IOException if the port cannot be bound; the provider then stays uninitialised
	 */
	public synchronized void initialise(int port) throws IOException {
		if (initialised)
			throw new SerializableStreamException("Serializable stream provider is already initialised");
		// Backlog 50, bound to loopback only, so only processes on this host can attach.
		final ServerSocket ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		// These are set only after the bind succeeds, so a failed bind leaves the provider
		// uninitialised.
		serverSocket = ss;
		initialised = true;
		Thread acceptor = new Thread("SerializableStreamProvider-" + ss.getLocalPort()) {
			public void run() {
				acceptLoop(ss);
			}
		};
		// Daemon threads do not keep the process alive.
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/**
	 * @return the port the provider listens on, or -1 when it has none
	 */
	public synchronized int getPort() {
		return serverSocket == null ? -1 : serverSocket.getLocalPort();
	}

	String getProviderId() {
		return providerId;
	}

	synchronized long register(Object liveStream, byte kind) {
		// Drops entries whose live stream has been collected, so the map does not grow with dead
		// entries.
		for (Iterator<Entry> it = streams.values().iterator(); it.hasNext();) {
			if (it.next().stream.get() == null)
				it.remove();
		}
		long id = nextStreamId++;
		streams.put(Long.valueOf(id), new Entry(liveStream, kind));
		return id;
	}

	synchronized void unregister(long streamId) {
		streams.remove(Long.valueOf(streamId));
	}

	/**
	 * @return the live stream registered under the id with that kind, or null
	 */
	synchronized Object lookup(long streamId, byte kind) {
		Entry e = streams.get(Long.valueOf(streamId));
		if (e == null || e.kind != kind)
			return null;
		return e.stream.get();
	}

	/**
	 * Opens an attachment to a stream of another process's provider.
	 */
	static Socket attach(String providerId, int port, long streamId, byte kind) throws SerializableStreamException {
		// A port of -1 means the owning provider was opened without a port.
		if (port <= 0)
			throw new SerializableStreamException("Stream " + streamId + " belongs to another process whose provider has no port");
		Socket socket = null;
		try {
			socket = new Socket(InetAddress.getLoopbackAddress(), port);
			DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
			dos.writeUTF(providerId);
			dos.writeLong(streamId);
			dos.writeByte(kind);
			dos.flush();
			// read() returns -1 if the provider closes without answering; that counts as a
			// refusal.
			int status = socket.getInputStream().read();
			if (status != STATUS_ATTACHED)
				throw new SerializableStreamException("Provider on port " + port + " refused stream " + streamId + " (status " + status + ")");
			return socket;
		} catch (IOException e) {
			closeQuietly(socket);
			if (e instanceof SerializableStreamException)
				throw (SerializableStreamException) e;
			throw new SerializableStreamException("Cannot reach serializable stream provider on port " + port, e);
		}
	}

	private void acceptLoop(ServerSocket ss) {
		// Ends when accept fails, for example once the server socket is closed.
		while (!ss.isClosed()) {
			final Socket socket;
			try {
				socket = ss.accept();
			} catch (IOException e) {
				logger.log(Level.WARNING, "Serializable stream provider stops accepting", e);
				return;
			}
			// One thread per attachment, because the pipe blocks for as long as the attachment
			// lasts.
			Thread handler = new Thread("SerializableStreamProvider-attachment") {
				public void run() {
					serve(socket);
				}
			};
			handler.setDaemon(true);
			handler.start();
		}
	}

	private void serve(Socket socket) {
		try {
			// The timeout covers only the request, so a silent client cannot hold a handler
			// thread. It is cleared afterwards so the pipe can wait indefinitely.
			socket.setSoTimeout(REQUEST_TIMEOUT);
			DataInputStream dis = new DataInputStream(socket.getInputStream());
			String id = dis.readUTF();
			long streamId = dis.readLong();
			byte kind = dis.readByte();
			socket.setSoTimeout(0);
			OutputStream sockOut = socket.getOutputStream();

			Object live = null;
			int status;
			if (!providerId.equals(id)) {
				status = STATUS_UNKNOWN_PROVIDER;
			} else {
				// The registry is guarded by the provider's monitor, like register, unregister and
				// lookup.
				synchronized (this) {
					Entry e = streams.get(Long.valueOf(streamId));
					// The local reference keeps the live stream reachable for as long as the
					// attachment lasts.
					live = (e == null) ? null : e.stream.get();
					// A collected or missing stream reports 2 before the kind is checked.
					status = (live == null) ? STATUS_NO_STREAM : (e.kind != kind ? STATUS_WRONG_KIND : STATUS_ATTACHED);
				}
			}
			sockOut.write(status);
			sockOut.flush();
			if (status != STATUS_ATTACHED)
				return;

			byte[] buf = new byte[4096];
			int n;
			if (kind == KIND_INPUT) {
				InputStream in = (InputStream) live;
				while ((n = in.read(buf)) >= 0) {
					sockOut.write(buf, 0, n);
					// Each chunk is flushed so the remote reader gets bytes without waiting for a
					// buffer to fill.
					sockOut.flush();
				}
			} else {
				OutputStream out = (OutputStream) live;
				InputStream sockIn = socket.getInputStream();
				while ((n = sockIn.read(buf)) >= 0) {
					out.write(buf, 0, n);
					out.flush();
				}
			}
		} catch (IOException e) {
			logger.log(Level.FINE, "Serializable stream attachment ended", e);
		} finally {
			// Only the socket is closed; the live stream stays open.
			closeQuietly(socket);
		}
	}

	private static void closeQuietly(Socket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// nothing more to release
			}
		}
	}

	private static final class Entry {
		/**
		 * Weak, so the registry alone does not keep a live stream reachable.
		 */
		final WeakReference<Object> stream;
		final byte kind;

		Entry(Object stream, byte kind) {
			this.stream = new WeakReference<Object>(stream);
			this.kind = kind;
		}
	}
}
