package com.alnolix.protocol;

import java.io.IOException;

/**
 * A <code>ProtocolException</code> is thrown when an exchange error is observed.
 * This kind of error is in principle invisible from the application user
 * N/A is returned to JSC.
 */
public class ProtocolException
        extends java.io.IOException
{
    /**
     * Creates a new <code>ProtocolException</code> with no error message
     * and the default error code.
     */
    public ProtocolException()
    {
    }

    /**
     * Creates a new <code>ProtocolException</code> with the
     * given error code.
     *
     * @param retcode the error code
     */
    public ProtocolException(int retcode)
    {
        // Keeps the superclass message null, so getMessage returns null for exceptions built this
        // way.
        returnCode = retcode;
    }

    /**
     * Creates a new <code>ProtocolException</code> with the
     * given error code and the given message.
     *
     * @param retcode the error code
     * @param message the error message

     */
    public ProtocolException(int retcode, String message)
    {
        super(message);
        returnCode = retcode;
    }

    /**
     * Creates a new <code>ProtocolException</code> with the
     * given error message and the default error code (whose value is 0).
     *
     * @param s the error message
     */
    public ProtocolException(String s)
    {
	      // An explicit error code of 0 is the same as the default int value of returnCode.
	      this(0, s);
    }

    /**
     * Get the error code associated to this exception.
     *
     * @return the error code
     */
    public int getReturnCode()
    {
	      // Returns 0 when no code was given.
	      return returnCode;
    }

    /** The kind of error that occured. */
    private int returnCode;
}
