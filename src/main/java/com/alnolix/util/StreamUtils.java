package com.alnolix.util;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Stream helpers.
 * <p>
 * A <i>source</i> is an InputStream (used as is), a File, a String (a file path), a byte[], a URL
 * or an {@link InputStreamProvider}. A <i>target</i> is an OutputStream (used as is), a File, a
 * String (a file path) or an {@link OutputStreamProvider}.
 */
public final class StreamUtils
{
    private StreamUtils()
    {
    }

    /**
     * Waits until <code>count</code> bytes are available or the timeout expires.
     *
     * @param in the stream
     * @param timeout the longest wait in milliseconds; 0 checks once
     * @param count the number of bytes expected
     * @return the number of bytes available at the end; less than <code>count</code> on timeout
     */
    public static int waitForBytes(InputStream in, int timeout, int count) throws IOException, InterruptedException
    {
        // The call returns available(), which may be more than count. Callers compare the result
        // with count to detect a timeout.
        com.alnolix.millennium.util.StreamUtils.expectInputData(in, count, timeout);
        return in.available();
    }

    /**
     * Reads exactly <code>length</code> bytes, blocking as needed.
     *
     * @throws EOFException if the stream ends first
     */
    public static void readData(InputStream in, byte[] buffer, int offset, int length) throws IOException
    {
        // A single read may return fewer bytes than asked, so the loop runs until all are in. A
        // length of 0 reads nothing.
        while (length > 0)
        {
            int bytes = in.read(buffer, offset, length);
            if (bytes < 0)
            {
                throw new EOFException("End of stream reached, " + length + " bytes missing");
            }
            offset += bytes;
            length -= bytes;
        }
    }

    /**
     * Opens a source (see the class comment).
     *
     * @throws IOException if it cannot be opened or its type is not supported
     */
    public static InputStream resolveSource(Object provider) throws IOException
    {
        // The order of the checks decides the type: an object that is both an InputStream and an
        // InputStreamProvider is used as a stream.
        if (provider instanceof InputStream)
        {
            // The caller's own stream is returned as is, so closing the result closes the caller's
            // stream. Every other branch opens a new stream, which the caller must close.
            return (InputStream) provider;
        }
        if (provider instanceof File)
        {
            return new FileInputStream((File) provider);
        }
        if (provider instanceof String)
        {
            // A String is always a file path, never the data itself.
            return new FileInputStream((String) provider);
        }
        if (provider instanceof byte[])
        {
            return new ByteArrayInputStream((byte[]) provider);
        }
        if (provider instanceof URL)
        {
            return ((URL) provider).openStream();
        }
        if (provider instanceof InputStreamProvider)
        {
            return ((InputStreamProvider) provider).getInputStream();
        }
        throw new IOException("Unsupported data source: " + typeName(provider));
    }

    /**
     * Opens a target (see the class comment).
     *
     * @throws IOException if it cannot be opened or its type is not supported
     */
    public static OutputStream resolveTarget(Object provider) throws IOException
    {
        if (provider instanceof OutputStream)
        {
            return (OutputStream) provider;
        }
        if (provider instanceof File)
        {
            // FileOutputStream overwrites an existing file; it does not append to it.
            return new FileOutputStream((File) provider);
        }
        if (provider instanceof String)
        {
            return new FileOutputStream((String) provider);
        }
        if (provider instanceof OutputStreamProvider)
        {
            return ((OutputStreamProvider) provider).getOutputStream();
        }
        throw new IOException("Unsupported data target: " + typeName(provider));
    }

    /**
     * Length of the data of a source. Only a URL whose length is announced is measured here.
     *
     * @throws IOException if the length is unknown or the type is not supported
     */
    public static int computeLength(Object provider) throws IOException
    {
        // Only a URL is measured: it opens a connection, and getContentLength() gives -1 when the
        // server does not announce a length.
        if (provider instanceof URL)
        {
            URLConnection connection = ((URL) provider).openConnection();
            int length = connection.getContentLength();
            // getContentLength() returns an int, so a length beyond the int range also reports -1
            // and ends up here.
            if (length < 0)
            {
                throw new IOException("Length of " + provider + " is unknown");
            }
            return length;
        }
        throw new IOException("Length of a data source of type " + typeName(provider) + " is unknown");
    }

    private static String typeName(Object provider)
    {
        return (provider == null) ? "null" : provider.getClass().getName();
    }
}
