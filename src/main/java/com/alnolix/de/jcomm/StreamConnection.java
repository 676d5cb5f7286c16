/*
 * Adapts a raw input/output stream pair to the Connection contract. Each stream is wrapped in a
 * connector stream, so that reads can carry a receive timeout and writes pass through a 1024-byte
 * buffer. establish and destroy set and clear the established flag, which read, available, write
 * and flush each check first. destroy also closes both streams. A read waits up to the first-byte
 * timeout for the first chunk. If an inter-byte timeout is set, it then keeps filling the caller's
 * range until the range is full, the stream ends or a gap times out.
 */
package com.alnolix.de.jcomm;

import com.alnolix.connectionservices.connector.AbstractConnectorInputStream;
import com.alnolix.connectionservices.connector.AbstractConnectorOutputStream;
import com.alnolix.connectionservices.util.SerializableStreamException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * A {@link Connection} over a plain stream pair, e.g. a socket's streams: the bottom of a JComm
 * stack. Writes are buffered until {@link #flush()}; reads follow the read timeouts. Establishing
 * it only marks it usable; {@link #destroy()} closes both streams.
 */
public class StreamConnection extends Connection
{
    private static final long serialVersionUID = 1L;

    /** Size of the write buffer: bytes go out when it is full or on flush. */
    private static final int WRITE_BUFFER_SIZE = 1024;

    private final LinkInputStream in;
    private final LinkOutputStream out;

    /**
     * @throws IOException if a stream is missing
     */
    public StreamConnection(InputStream in, OutputStream out) throws IOException
    {
        this.in = new LinkInputStream(in);
        this.out = new LinkOutputStream(out);
        this.out.setBufferSize(WRITE_BUFFER_SIZE);
    }

    public void establish() throws CommException
    {
        setEstablished(true);
    }

    public void destroy() throws CommException
    {
        // The flag is cleared before closing, so the connection is marked unusable even if a close
        // fails. Both closes are always attempted; when both fail, the input's exception is the
        // one reported.
        setEstablished(false);
        IOException failure = null;
        try
        {
            out.close();
        }
        catch (IOException e)
        {
            failure = e;
        }
        try
        {
            in.close();
        }
        catch (IOException e)
        {
            failure = e;
        }
        if (failure != null)
        {
            throw new CommException("Failed to close the streams: " + failure.getMessage(), failure);
        }
    }

    public int read(byte[] b, int off, int len) throws CommException
    {
        checkEstablished();
        // A zero-length request returns at once, without touching the stream or waiting on any
        // timeout.
        if (len == 0)
        {
            return 0;
        }
        try
        {
            // toInt clamps the long timeout into the int range before handing it to the connector
            // stream.
            in.setReceiveTimeout(toInt(getFirstByteTimeout()));
            int n = in.read(b, off, len);
            long interByte = getInterByteTimeout();
            // The gap-filling loop only runs after at least one byte has arrived and when the
            // inter-byte timeout is positive. Otherwise the first chunk is returned as is,
            // possibly shorter than len, and -1 at end of stream.
            if (n > 0 && interByte > 0)
            {
                in.setReceiveTimeout(toInt(interByte));
                while (n < len)
                {
                    int k;
                    try
                    {
                        k = in.read(b, off + n, len - n);
                    }
                    catch (InterruptedIOException e)
                    {
                        // A timeout between bytes ends the read with what was collected; for
                        // example, with len 10, reads of 4 and 3 followed by a timed-out gap
                        // return 7. A timeout on the first read is not caught here; it becomes a
                        // CommException below.
                        break;
                    }
                    if (k < 0)
                    {
                        break;
                    }
                    n += k;
                }
            }
            return n;
        }
        catch (IOException e)
        {
            throw new CommException("Read failed: " + e.getMessage(), e);
        }
    }

    public int available() throws CommException
    {
        checkEstablished();
        try
        {
            return in.available();
        }
        catch (IOException e)
        {
            throw new CommException("available failed: " + e.getMessage(), e);
        }
    }

    public void write(byte[] b, int off, int len) throws CommException
    {
        checkEstablished();
        try
        {
            out.write(b, off, len);
        }
        catch (IOException e)
        {
            throw new CommException("Write failed: " + e.getMessage(), e);
        }
    }

    public void flush() throws CommException
    {
        checkEstablished();
        try
        {
            out.flush();
        }
        catch (IOException e)
        {
            throw new CommException("Flush failed: " + e.getMessage(), e);
        }
    }

    private static int toInt(long timeout)
    {
        // For example, -5 gives 0 and 3000000000 gives 2147483647.
        return (int) Math.max(0, Math.min(Integer.MAX_VALUE, timeout));
    }

    /** Connector stream on the raw input: receive timeout. */
    private static class LinkInputStream extends AbstractConnectorInputStream
    {
        private static final long serialVersionUID = 1L;

        LinkInputStream(InputStream in) throws SerializableStreamException
        {
            super(in);
        }
    }

    /** Connector stream on the raw output: write buffer. */
    private static class LinkOutputStream extends AbstractConnectorOutputStream
    {
        private static final long serialVersionUID = 1L;

        LinkOutputStream(OutputStream out) throws SerializableStreamException
        {
            super(out);
        }
    }
}
