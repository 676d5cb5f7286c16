package com.alnolix.de.jcomm;

/**
 * A failure of a JComm {@link Connection}. When the cause is an {@link java.io.IOException}, it is
 * the I/O failure behind it (an expired read timeout is an {@link java.io.InterruptedIOException});
 * {@link ConnectionInputStream} and {@link ConnectionOutputStream} rethrow that cause as it is.
 */
public class CommException extends Exception
{
    private static final long serialVersionUID = 1L;

    public CommException(String message)
    {
        super(message);
    }

    /**
     * Keep an IOException as the cause. The stream adapters rethrow it unchanged, so a timeout
     * stays an InterruptedIOException.
     */
    public CommException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
