package com.alnolix.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Type that provides access to an input stream.
 */
public interface InputStreamProvider
{
    /**
     * Callers must handle IOException if no stream can be provided.
     */
    public InputStream getInputStream() throws IOException;
}
