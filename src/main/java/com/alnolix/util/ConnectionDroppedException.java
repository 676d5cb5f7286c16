package com.alnolix.util;

import java.io.IOException;

/**
 * Thrown when the connection to the terminal is lost or cannot be used any more.
 */
public class ConnectionDroppedException extends IOException
{
    private static final long serialVersionUID = 1L;

    public ConnectionDroppedException(String message)
    {
        super(message);
    }

    /**
     * @param cause the failure that dropped the connection
     * @param message the description
     */
    public ConnectionDroppedException(Throwable cause, String message)
    {
        // The cause is kept by IOException, so stack traces and getCause() show the failure that
        // dropped the connection.
        super(message, cause);
    }
}
