package com.alnolix.de.jcomm;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The bytes a {@link Connection} delivers, as an input stream (on a protocol connection, the
 * payloads of the units received, one after the other). Closing the stream does not destroy the
 * connection.
 */
public class ConnectionInputStream extends InputStream implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final Connection connection;
    /**
     * The logger is transient because a Logger is not serialisable. After deserialisation it is
     * null and getLogger() falls back to the JComm logger.
     */
    private transient Logger logger;

    public ConnectionInputStream(Connection connection)
    {
        this(connection, null);
    }

    /**
     * @param logger logs the bytes read at FINEST; null for the JComm logger
     */
    public ConnectionInputStream(Connection connection, Logger logger)
    {
        if (connection == null)
        {
            throw new IllegalArgumentException("No connection");
        }
        this.connection = connection;
        this.logger = logger;
    }

    public Connection getConnection()
    {
        return connection;
    }

    public int read() throws IOException
    {
        byte[] one = new byte[1];
        int n = read(one, 0, 1);
        // Both 0 and -1 from a one-byte read are taken as the end of the stream.
        return (n <= 0) ? -1 : (one[0] & 0xFF);
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
        // These are the InputStream bounds checks, done before the connection is touched.
        if (off < 0 || len < 0 || len > b.length - off)
        {
            throw new IndexOutOfBoundsException();
        }
        // InputStream requires 0 for a zero-length read, without blocking on the connection.
        if (len == 0)
        {
            return 0;
        }
        try
        {
            int n = connection.read(b, off, len);
            Logger log = getLogger();
            // isLoggable is checked first so the message is only built when FINEST is on.
            if (n > 0 && log.isLoggable(Level.FINEST))
            {
                log.finest("Read " + n + " byte(s) from " + connection.getClass().getSimpleName());
            }
            return n;
        }
        catch (CommException e)
        {
            throw toIOException(e);
        }
    }

    public int available() throws IOException
    {
        try
        {
            return connection.available();
        }
        catch (CommException e)
        {
            throw toIOException(e);
        }
    }

    /**
     * Does nothing to the connection, which is released by {@link Connection#destroy()}.
     */
    public void close() throws IOException
    {
    }

    private Logger getLogger()
    {
        if (logger == null)
        {
            logger = Logger.getLogger("com.alnolix.de.jcomm");
        }
        return logger;
    }

    static IOException toIOException(CommException e)
    {
        if (e.getCause() instanceof IOException)
        {
            // An I/O cause is returned as it is, so callers see the original exception, e.g. an
            // InterruptedIOException for an expired timeout. Any other failure is wrapped with the
            // CommException as its cause.
            return (IOException) e.getCause();
        }
        return new IOException(e.getMessage(), e);
    }
}
