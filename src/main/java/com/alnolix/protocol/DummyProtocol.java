/*
 * Passes messages straight through to the two streams it was built with. writeMessage has the
 * message save itself onto the output stream, and readMessage has it load from the input stream,
 * with no framing, acknowledgement or retry added. connect does nothing and no state snapshot is
 * kept. Each block operation except the two queries throws CommandBlocksException.
 */
package com.alnolix.protocol;

import com.alnolix.millennium.StateSnapshot;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class DummyProtocol
        implements MessageTransmitable,
                   Serializable
{
    /**
     * Only stores the streams; nothing is read or written here.
     */
    public DummyProtocol(InputStream in,
                         OutputStream out)
            throws IOException, InterruptedException
    {
        this.in = in;
        this.out = out;
    }


    public com.alnolix.millennium.StateSnapshot getStateSnapshot()
    {
        // Null, so no protocol state is carried into a new instance.
        return null;
    }

    public void connect()
            throws IOException
    {

    }

    public void writeMessage(Persistent msg)
            throws IOException
    {
        // Nothing is written or flushed beyond what the message itself does.
        msg.save(out);
    }

    public void readMessage(Persistent msg)
            throws IOException
    {
        msg.load(in);
    }

    public boolean supportsCommandBlocks()
    {
       return false;
    }

    public boolean isBlockSent()
            throws CommandBlocksException
    {
       return false;
    }

    public void startBlock()
            throws CommandBlocksException
    {
        throw new CommandBlocksException("Command blocks not supported");
    }

    public void stopBlock()
            throws CommandBlocksException
    {
        throw new CommandBlocksException("Command blocks not supported");
    }

    public void sendBlock()
            throws CommandBlocksException
    {
        throw new CommandBlocksException("Command blocks not supported");
    }

    private InputStream in;
    private OutputStream out;
}
