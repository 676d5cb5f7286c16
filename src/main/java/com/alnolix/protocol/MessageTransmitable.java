package com.alnolix.protocol;

import com.alnolix.millennium.StateSnapshot;

import java.io.IOException;

/**
 * Transport contract for Millennium protocols. Implementations that return false from
 * supportsCommandBlocks throw CommandBlocksException from startBlock, stopBlock and sendBlock.
 */
public interface MessageTransmitable
{
    //SEND
    public void writeMessage(Persistent msg)
     throws CommandBlocksException,
            IOException;

    //RECEIVE
    public void readMessage(Persistent msg)
     throws IOException;


   /**
    * Returns the current state of the protocol.
    *
    * @return the state snapshot of the protocol, or null if it has no state to save.
    */
    public com.alnolix.millennium.StateSnapshot getStateSnapshot();

    /**
     * Check if the current protocol supports command blocks.
     * @return true if the protocol supports command blocks
     */
    public boolean supportsCommandBlocks();

    /**
     * Check if a command block is currently sent.
     * @return true if a command block is currently sent
     * @throws CommandBlocksException if the current protocol does not support command blocks
     */
    public boolean isBlockSent()
            throws CommandBlocksException;

    /**
     * Start a new command block. Next messages will be stored in a buffer,
     * instead of being sent on the transmission layer.
     * @throws CommandBlocksException if the current protocol does not support command blocks
     */
    public void startBlock()
            throws CommandBlocksException;

    /**
     * Stop block creation. Next messages will be sent on the transmission layer.
     * @throws CommandBlocksException if the current protocol does not support command blocks
     */
    public void stopBlock()
            throws CommandBlocksException;

    /**
     * Send the current command block on the transmission layer.
     * @throws IOException
     * @throws CommandBlocksException if the current protocol does not support command blocks
     */
    public void sendBlock()
            throws CommandBlocksException,
                   IOException;




}
