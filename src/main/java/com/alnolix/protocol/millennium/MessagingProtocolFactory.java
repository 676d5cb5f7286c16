package com.alnolix.protocol.millennium;

import com.alnolix.de.jcomm.Connection;
import com.alnolix.de.jcomm.ConnectionInputStream;
import com.alnolix.de.jcomm.ConnectionOutputStream;
import com.alnolix.protocol.MessageTransmitable;
import com.alnolix.protocol.millennium.apw.ApplicativeProtocolWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Creates the messaging protocol (MessageTransmitable) of a link.
 *
 * <p>
 * Selection (decided here):
 * <ul>
 * <li>local mode (cable): {@link LocalDownloadProtocolJComm} when both streams are JComm streams of
 * the same Connection, {@link LocalDownloadProtocol} otherwise; autoConnect performs the
 * SOH/ENQ/ACK handshake;
 * <li>remote mode: a {@link MaintenanceServiceProtocol} for processor 0 over a new
 * {@link ApplicativeProtocolWrapper}; autoConnect waits for the terminal's LOGON at once, otherwise
 * the protocol waits for it before its first frame;
 * <li>over an existing ApplicativeProtocolWrapper (multi-processor terminals): a
 * MaintenanceServiceProtocol for the processor given.
 * </ul>
 */
public class MessagingProtocolFactory
{
    /**
     * The instance is created eagerly; getInstance always returns this one, even though subclasses
     * can exist.
     */
    private static final MessagingProtocolFactory instance = new MessagingProtocolFactory();

    protected MessagingProtocolFactory()
    {
    }

    public static MessagingProtocolFactory getInstance()
    {
        return instance;
    }

    /**
     * Creates the protocol over a stream pair.
     *
     * @param localMode true for the local (cable) link, false for a remote terminal.
     * @param autoConnect true to open the link at once.
     * @param useCommandBlock whether a remote protocol may group orders in command blocks.
     * @param props APW properties (may be null).
     * @throws IOException if the link cannot be opened.
     */
    public MessageTransmitable createProtocol(InputStream in,
                                              OutputStream out,
                                              boolean localMode,
                                              boolean autoConnect,
                                              boolean useCommandBlock,
                                              Properties props)
        throws IOException
    {
        if (localMode)
        {
            // The JComm protocol is used only when both streams belong to one Connection;
            // otherwise the plain streams are used.
            Connection connection = getJCommConnectionFromStream(in, out);
            if (connection != null)
                return new LocalDownloadProtocolJComm(connection, autoConnect);
            return new LocalDownloadProtocol(in, out, autoConnect);
        }

        // props may be null and is handed to APW unchanged.
        ApplicativeProtocolWrapper apw = new ApplicativeProtocolWrapper(in, out, props);
        if (autoConnect)
        {
            try
            {
                // This waits for LOGON now; without autoConnect, the protocol waits before its
                // first frame.
                apw.connect();
            }
            catch (InterruptedException e)
            {
                // The interruption becomes an InterruptedIOException to fit the IOException
                // signature.
                throw new InterruptedIOException("Waiting for the LOGON of the terminal is interrupted");
            }
        }
        // A stream-based remote link always addresses processor 0; other processors use the second
        // createProtocol over the same APW, as getProtocolImpl returns it.
        return new MaintenanceServiceProtocol(apw, 0, useCommandBlock);
    }

    /**
     * Creates the protocol of one processor over a messaging protocol implementation.
     *
     * @param messagingProtocolImpl an ApplicativeProtocolWrapper.
     * @throws IllegalArgumentException for any other implementation.
     */
    public MessageTransmitable createProtocol(Object messagingProtocolImpl,
                                              int processorId,
                                              boolean useCommandBlock)
    {
        // Only an ApplicativeProtocolWrapper can carry MSP frames.
        if (!(messagingProtocolImpl instanceof ApplicativeProtocolWrapper))
            throw new IllegalArgumentException("Unsupported messaging protocol implementation: " + messagingProtocolImpl);
        return new MaintenanceServiceProtocol((ApplicativeProtocolWrapper) messagingProtocolImpl, processorId, useCommandBlock);
    }

    /**
     * @return the JComm Connection under the streams, or null when they are not JComm streams of
     *         one Connection.
     */
    public static Connection getJCommConnectionFromStream(InputStream in,
                                                          OutputStream out)
        throws IOException
    {
        if ((in instanceof ConnectionInputStream) && (out instanceof ConnectionOutputStream))
        {
            Connection connection = ((ConnectionInputStream) in).getConnection();
            // This is an identity comparison: both streams must come from the very same Connection
            // object.
            if (connection == ((ConnectionOutputStream) out).getConnection())
                return connection;
        }
        return null;
    }
}
