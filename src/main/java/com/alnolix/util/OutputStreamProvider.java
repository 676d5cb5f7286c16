package com.alnolix.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Type that provides access to an output stream.
 */
public interface OutputStreamProvider
{
    /**
     * Callers must handle IOException if no stream can be provided.
     */
    public OutputStream getOutputStream() throws IOException;
}
