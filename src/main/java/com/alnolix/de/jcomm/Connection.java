package com.alnolix.de.jcomm;

import java.io.Serializable;

/**
 * A JComm connection: a two-way byte link, either over a stream pair ({@link StreamConnection}) or
 * layered on a lower connection (a protocol connection such as {@link LdpProtocolConnection}, a
 * proxy channel over a protocol connection).
 *
 * <p>
 * Contract of every connection:
 * <ul>
 * <li>{@link #establish()} brings the connection up (a protocol connection first establishes its
 * lower connection if needed, then runs its handshake). It must precede reads and writes; on an
 * established connection it does nothing.
 * <li>{@link #write(byte[], int, int)} queues bytes and {@link #flush()} sends them (a protocol
 * connection sends what is queued as one unit). {@link #pedanticWrite(byte[])} sends its bytes as
 * one unit and returns only once the peer has acknowledged them; on a plain link it is write plus
 * flush.
 * <li>{@link #read(byte[], int, int)} waits at most the first-byte timeout for data (0: for
 * ever), then returns at least one byte, or -1 at the end of the link; with an inter-byte timeout
 * above 0 it goes on filling the buffer while each next byte comes within that time.
 * {@link #available()} counts the bytes a read can return without waiting.
 * <li>{@link #destroy()} releases this connection only: a lower connection stays with whoever
 * created it. A destroyed connection is no longer established.
 * <li>Every failure is a {@link CommException}; an expired timeout is one whose cause is an
 * {@link java.io.InterruptedIOException}.
 * </ul>
 */
public abstract class Connection implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * These fields are volatile so a change made by one thread is seen by others without locking.
     * For the long fields it also makes each write atomic.
     */
    private volatile boolean established;
    private volatile long firstByteTimeout;
    private volatile long interByteTimeout;

    protected Connection()
    {
    }

    public abstract void establish() throws CommException;

    public abstract void destroy() throws CommException;

    public boolean isEstablished()
    {
        return established;
    }

    protected void setEstablished(boolean established)
    {
        // Subclasses set this to true once their handshake has succeeded and to false on destroy
        // or a failed handshake.
        this.established = established;
    }

    /**
     * @return the number of bytes read, at least 1, or -1 at the end of the link
     */
    public abstract int read(byte[] b, int off, int len) throws CommException;

    public abstract int available() throws CommException;

    public abstract void write(byte[] b, int off, int len) throws CommException;

    public abstract void flush() throws CommException;

    /**
     * Sends the bytes as one unit and waits until the peer has acknowledged them. This base form
     * writes and flushes them.
     */
    public void pedanticWrite(byte[] b) throws CommException
    {
        // Connections that wait for an acknowledgement override this method. Here it is only write
        // plus flush.
        write(b, 0, b.length);
        flush();
    }

    /**
     * @param firstByte longest wait, in milliseconds, for the first byte of a read (0: for ever)
     * @param interByte longest wait, in milliseconds, between two bytes of one read (0: return what is there)
     */
    public void setReadTimeouts(long firstByte, long interByte)
    {
        this.firstByteTimeout = firstByte;
        this.interByteTimeout = interByte;
    }

    public long getFirstByteTimeout()
    {
        return firstByteTimeout;
    }

    public long getInterByteTimeout()
    {
        return interByteTimeout;
    }

    /**
     * @throws CommException if the connection is not established
     */
    protected void checkEstablished() throws CommException
    {
        if (!established)
        {
            // The message names the concrete class, e.g. "IngeStoreDLProxyConnection is not
            // established".
            throw new CommException(getClass().getSimpleName() + " is not established");
        }
    }
}
