package com.alnolix.protocol;

/**
 * A <code>CommandBlocksException</code> indicates some error condition
 * related to the use of command blocks in a Millennium protocol, for
 * example the use of command blocks that are not supported by a protocol.
 */
public class CommandBlocksException
         extends Exception
{
    /**
     * Creates a new <code>CommandBlocksException</code> with the given error
     * message.
     *
     * @param msg the error message.
     */
    public CommandBlocksException(String msg)
    {
        // The message is the only detail carried; there is no cause or error code.
        super(msg);
    }
}
