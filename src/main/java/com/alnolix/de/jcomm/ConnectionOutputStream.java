package com.alnolix.de.jcomm;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * An output stream that writes to a {@link Connection}: <code>flush()</code> sends what was
 * written (on a protocol connection, as one unit). Closing the stream does not destroy the
 * connection.
 */
public class ConnectionOutputStream extends OutputStream implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final Connection connection;

    public ConnectionOutputStream(Connection connection)
    {
        if (connection == null)
        {
            throw new IllegalArgumentException("No connection");
        }
        this.connection = connection;
    }

    public Connection getConnection()
    {
        return connection;
    }

    public void write(int b) throws IOException
    {
        // Only the low 8 bits of b are written: 0x1FF writes 0xFF.
        write(new byte[] { (byte) b }, 0, 1);
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
        if (off < 0 || len < 0 || len > b.length - off)
        {
            throw new IndexOutOfBoundsException();
        }
        try
        {
            // On a protocol connection that queues, the bytes only go out as a unit on flush().
            connection.write(b, off, len);
        }
        catch (CommException e)
        {
            // Failures convert as for reads, so a timeout surfaces as its InterruptedIOException.
            throw ConnectionInputStream.toIOException(e);
        }
    }

    public void flush() throws IOException
    {
        try
        {
            connection.flush();
        }
        catch (CommException e)
        {
            throw ConnectionInputStream.toIOException(e);
        }
    }

    /**
     * Does nothing to the connection, which is released by {@link Connection#destroy()}.
     */
    public void close() throws IOException
    {
    }
}
