/*
 * Leaves LDP framing to a JComm LdpProtocolConnection built over a given connection, so this class
 * only moves message bytes. The constructor establishes that connection in connect or running
 * synchronization mode and wraps it in an input stream. writeMessage serializes a message to
 * memory and passes the bytes on in one call, and readMessage lets the message load itself
 * straight from the wrapped stream. Each CommException becomes an IOException carrying only its
 * text. No state snapshot is kept, and command blocks are rejected.
 */
package com.alnolix.protocol.millennium;

import com.alnolix.de.jcomm.Connection;
import com.alnolix.de.jcomm.ConnectionInputStream;
import com.alnolix.de.jcomm.LdpProtocolConnection;
import com.alnolix.millennium.StateSnapshot;
import com.alnolix.protocol.CommandBlocksException;
import com.alnolix.protocol.MessageTransmitable;
import com.alnolix.protocol.Persistent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.logging.Logger;

/**
 * Jdk LocalDownloadProtocol generation via JComm.
 */
public class LocalDownloadProtocolJComm
        implements MessageTransmitable,
                   Serializable
{
    public LocalDownloadProtocolJComm(Connection jcommConnection,
                                      boolean connect)
        throws IOException
    {
        logger_.finest("LocalDownloadProtocolJComm - creating LdpProtocolConnection (connect = " + connect + ")");

        // synchronizing mode when connecting, running mode otherwise
        int syncMode = connect ? LdpProtocolConnection.SYNC_MODE_CONNECT : LdpProtocolConnection.SYNC_MODE_RUNNING;

        // The flag only picks the synchronization mode; establish runs in both cases, before the
        // input stream is wrapped.
        try
        {
            ldpConnection_ = new LdpProtocolConnection(jcommConnection,syncMode, LdpProtocolConnection.READING_POLICY_STREAM);
            ldpConnection_.establish();
            ldpIn_ = new ConnectionInputStream(ldpConnection_, logger_);
            // Counts written messages for logging only; the first message is logged as 1.
            frameCounter_ = 1;
        }
        catch (com.alnolix.de.jcomm.CommException ex)
        {
            throw new IOException(ex.toString());
        }
    }

     public StateSnapshot getStateSnapshot()
     {
        return null;
    }

    public synchronized void disconnect()
    throws IOException
    {
        try
        {
            logger_.finest("LocalDownloadProtocolJComm - destroying LdpProtocolConnection");
            ldpConnection_.destroy();
            // Cleared only if destroy succeeds, and after that writeMessage fails with
            // NullPointerException.
            ldpConnection_ = null;
        }
        catch (com.alnolix.de.jcomm.CommException ex)
        {
            throw new IOException(ex.toString());
        }
    }

    public synchronized void writeMessage(com.alnolix.protocol.Persistent msg)
        throws IOException
    {
        logger_.finest("LocalDownloadProtocolJComm - write message " + frameCounter_++);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The whole message is built in memory first, so an error while saving sends nothing.
        msg.save(baos);
        try
        {
            ldpConnection_.pedanticWrite(baos.toByteArray());
        }
        catch (com.alnolix.de.jcomm.CommException ex)
        {
            throw new IOException(ex.toString());
        }
    }

    public synchronized void readMessage(Persistent msg)
    throws IOException
    {
        logger_.finest("LocalDownloadProtocolJComm - read message");
        // No buffering here: the message reads its bytes directly from the connection stream.
        msg.load(ldpIn_);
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


    protected Connection ldpConnection_;
    protected InputStream ldpIn_;

    protected int frameCounter_;

    /**
     * Logger
     */
    final protected static Logger logger_ = Logger.getLogger("Millennium.LocalDownloadProtocolJComm");
}
