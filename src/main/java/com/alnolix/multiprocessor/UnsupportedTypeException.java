package com.alnolix.multiprocessor;

/**
 * This exception is thrown when an operation cannot be done because of an unsupported type.
 */
public class UnsupportedTypeException extends Exception
{
    /**
     * This constructor creates an UnsupportedTypeException without message.
     */
    public UnsupportedTypeException()
    {
    }

    /**
     * This constructor creates an UnsupportedTypeException with a message.
     */
    public UnsupportedTypeException(String s)
    {
        // The message is kept as given and may be null.
        super(s);
    }
}
