/*
 * Runs the LDP link over a raw input and output stream pair. An optional SOH/ENQ handshake waits
 * for ACK; after it, each message is framed as DLE STX, payload, DLE ETX and an LRC byte, and a
 * bad exchange is resent or answered with NAK up to MAX_RETRIES times. The raw streams serve only
 * the handshake, and all message traffic goes through LDP streams that shared factories build from
 * them. The timing values are static: they are read from system properties at class load and
 * overwritten by the snapshot constructor, so they apply to every instance at once. Reads and
 * writes are synchronized on the instance.
 */
package com.alnolix.protocol.millennium;

import com.alnolix.connectionservices.connector.AbstractConnectorInputStream;
import com.alnolix.connectionservices.connector.ConnectorInputStream;
import com.alnolix.millennium.BlockSyncException;
import com.alnolix.millennium.MillenniumInternalException;
import com.alnolix.millennium.StateSnapshot;
import com.alnolix.millennium.tlv.ControlChars;
import com.alnolix.millennium.util.LrcDigest;
import com.alnolix.protocol.CommandBlocksException;
import com.alnolix.protocol.MessageTransmitable;
import com.alnolix.protocol.Persistent;
import com.alnolix.protocol.ProtocolException;
import com.alnolix.protocol.millennium.LDP.LDPInputStream;
import com.alnolix.protocol.millennium.LDP.LDPInputStreamFactoryImpl;
import com.alnolix.protocol.millennium.LDP.LDPOutputStream;
import com.alnolix.protocol.millennium.LDP.LDPOutputStreamFactoryImpl;
import com.alnolix.protocol.millennium.LDP.LDPStateSnapshot;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Millennium part for handling LocalDownloadProtocol (LDP).
 *
 * <p>
 * LocalDownloadProtocol uses the following 2 streams:
 * <ul>
 * <li>InputStream needed for the read operation
 * <li>OutputStream needed for the write operation.
 * </ul>
 * Command blocks are not supported.
 */
public class LocalDownloadProtocol
        implements MessageTransmitable,
                   Serializable
{
    /**
     * Milliseconds, since the handshake sleeps this long after each control byte and also uses it
     * as the receive timeout.
     */
    static public final int DEFAULT_CONNECTION_ACK_TIMEOUT = 200;
    /**
     * Extra handshake rounds after the first, so connect tries 11 times in all.
     */
    static public final int CONNECTION_RETRIES = 10;

    static public final int DEFAULT_BETWEENMESSAGES_DELAY = 100;
    /**
     * Milliseconds that writeMessage sleeps before each message, unless a system property sets
     * betweenOrderDelay.
     */
    static public final int DEFAULT_BETWEENORDER_DELAY = 200;

    static public final int DEFAULT_ORDERACK_TIMEOUT = 200;

    /**
     * Default for replyTimeout, the receive timeout that readMessage sets on the LDP input stream.
     */
    static public final int DEFAULT_REPLY_TIMEOUT = 70000;

    /**
     * Creates an LocalDownloadProtocol object. The connection sequence is sent if connect is true.
     *
     * @param in <code>InputStream</code> used for reading responses from
     *             the transaction terminal.
     * @param out  <code>OutputStream</code> used for sending commands to
     *             the transaction terminal.
     * @param connect if true, connection is established. This should  be true if
     * this is the first time the generation is initialized.
     * @throws IOException <code>IOException</code> thrown if an I/O exception was
     *          raised while connecting.
     */
    public LocalDownloadProtocol(InputStream in,
                                 OutputStream out,
                                 boolean connect)
    throws IOException
    {
        // Kept raw so that the handshake can run before the LDP streams wrap them.
        this.originalIn = in;
        this.originalOut = out;
        // If the handshake throws, the constructor fails before any LDP stream is built.
        if (connect) connect();
        ldpIn = inputStreamFactory.createStream(in);
        ldpOut = outputStreamFactory.createStream(out);
    }

    public LocalDownloadProtocol(InputStream in,
                                OutputStream out)
        throws IOException
    {
        this(in, out, false);
    }

    /**
     * Restores the timing values from a snapshot without running the handshake.
     */
    public LocalDownloadProtocol(InputStream in,
                                 OutputStream out,
                                 StateSnapshot snapshot)
        throws IOException
    {
        originalIn = in;
        originalOut = out;

        // The cast throws ClassCastException for any other snapshot type, and a null snapshot
        // fails with NullPointerException on the first getter.
        LDPStateSnapshot stateSnapshot = (LDPStateSnapshot)snapshot;

        // These fields are static, so restoring one instance changes the delays for every instance
        // of the class.
        betweenOrderDelay = stateSnapshot.getBetweenOrderDelay();
        orderAckTimeout = stateSnapshot.getOrderAckTimeout();
        replyTimeout = stateSnapshot.getReplyTimeout();

        ldpIn = inputStreamFactory.createStream(in);
        ldpOut = outputStreamFactory.createStream(out);
    }

    /**
     * Returns the current state of the protocol so that it
     * can be serialized for restoration later.
     *
     * @return the state snapshot of the protocol.
     */
    public StateSnapshot getStateSnapshot()
    {
        // Captures only the three static timing values; no stream or framing state is saved.
        return new LDPStateSnapshot(betweenOrderDelay, orderAckTimeout, replyTimeout);
    }


    /**
     * Each round sends SOH and then ENQ, sleeping connectionAckTimeout after each, and then looks
     * for an ACK already waiting on the input. With the defaults, a peer that never answers costs
     * 11 rounds of 400 ms, or 600 ms on streams that are not AbstractConnectorInputStream, before
     * the IOException.
     */
    public static void connect(InputStream in,
                               OutputStream out)
    throws IOException
    {
        //analysis of the leading sequence
        //control characters: SOH, ENQ
        byte ctlChar[] = { ControlChars.SOH, ControlChars.ENQ };
        int nbRetries = CONNECTION_RETRIES;

        int available = -1;
        int ch;
        boolean initialized = false;
        logger.finest("Connecting...");
        // Bounds any blocking read on a connector stream to one acknowledgement timeout.
        if (in instanceof ConnectorInputStream)
        {
            ((ConnectorInputStream)in).setReceiveTimeout(connectionAckTimeout);
        }
        do
        {
            out.write(ctlChar[0]);
            out.flush();
            logger.finest("SOH control character is sent");
            try
            {
                Thread.sleep(connectionAckTimeout);
            }
            catch(InterruptedException e)
            {
                throw new IOException("Interrupted during waiting acknowledgement");
            }

            out.write(ctlChar[1]);
            out.flush();
            logger.finest("ENQ control character is sent");
            try
            {
                Thread.sleep(connectionAckTimeout);
            }
            catch(InterruptedException e)
            {
                throw new IOException("Interrupted during waiting acknowledgement");
            }

            // Only bytes already received count, so a reply that arrives after this check is left
            // for the next round.
            available = in.available();
            if (available > 0)
            {
                // One byte is consumed per round; any byte other than ACK is logged and the
                // handshake goes on.
                ch = in.read();
                if (ch == ControlChars.ACK)
                {
                    logger.finest("ACK control character is received");
                    initialized = true;
                }
                else
                {
                    logger.finest("Invalid response detected: " + ch);
                }
            }
            else
            if (!(in instanceof AbstractConnectorInputStream))
            {
                // Streams that are not AbstractConnectorInputStream pause once more before the
                // next round.
                try
                {
                    Thread.sleep(connectionAckTimeout);
                }
                catch(InterruptedException e)
                {
                    throw new IOException("Interrupted during waiting acknowledgement");
                }
            }

            if (initialized)
            {
                break;
            }

        } while (nbRetries-- > 0);

        // Reached without ACK only after all 11 rounds have passed.
        if (!initialized)
        {
            throw new IOException("Unable to connect");
        }
    }



    /**
     * Runs the handshake on the raw streams given to the constructor. Those fields are transient,
     * so they are null after deserialization.
     */
    public synchronized void connect()
        throws IOException
    {
        connect(originalIn, originalOut);
    }

    /**
     * Does nothing; neither stream is closed here.
     */
    public synchronized void disconnect()
    {
    }

    /**
     * step works as a small state machine: 0 sends the frame, 1 reads the peer's answer and -1
     * ends. ACK ends the call. NAK, or any other byte including end of stream, resends the whole
     * frame. NAKs and other bytes are counted separately and each throws on its third occurrence,
     * so a frame can go out up to five times.
     */
    public synchronized void writeMessage(com.alnolix.protocol.Persistent msg)
        throws IOException
    {
        int step = 0;
        int nakCount = 0, retriesCount = 0;

        LrcDigest lrcDigest = ldpOut.getLrcDigest();

        //Waiting between 2 commands
        try
        {
            // Sleeps betweenOrderDelay milliseconds once per message; resends do not sleep again.
            Thread.sleep(betweenOrderDelay);
        }
        catch(InterruptedException e)
        {
            throw new IOException("Between order timeout is interrupted");
        }

        do
        {
            if (step == 0) {
                // The result is dropped so that the LRC covers only this frame's bytes.
                lrcDigest.digest();
                // DLE and LRC handling are off so that the opening DLE STX goes out as plain bytes
                // outside the checksum.
                ldpOut.onDLE(false);
                ldpOut.onLRC(false);
                ldpOut.write(ControlChars.DLE);
                ldpOut.write(ControlChars.STX);
                // Both are on for the payload, which the message writes itself through ldpOut.
                ldpOut.onDLE(true);
                ldpOut.onLRC(true);
                msg.save(ldpOut);
                // DLE handling goes off before the closing DLE ETX but LRC stays on, so those two
                // bytes are part of the checksum, as readMessage expects on its side.
                ldpOut.onDLE(false);
                ldpOut.write(ControlChars.DLE);
                ldpOut.write(ControlChars.ETX);
                ldpOut.onLRC(false);
                // The LRC byte is written with LRC off, so it does not feed the digest.
                ldpOut.write(lrcDigest.digest());
                ldpOut.flush();
                step = 1;
            }
            else
            {
                // Both are switched off so that later control bytes on ldpOut go out outside DLE
                // and LRC handling.
                ldpOut.onDLE(false);
                ldpOut.onLRC(false);
                ldpOut.flush();
                // Blocks on the LDP input for a single reply byte.
                switch(ldpIn.read())
                {
                case ControlChars.ACK:
                    step = -1;
                    break;
                case ControlChars.NAK:
                    // Pre-increment: the third NAK throws, so at most two NAKs lead to a resend.
                    if (++nakCount == MAX_RETRIES)
                    {
                        throw new ProtocolException("NAK 3 Protocol error");
                    }

                    step = 0;
                    break;
                default:
                    // Any byte other than ACK or NAK, -1 at end of stream included, counts here,
                    // and the third one throws.
                    if (++retriesCount == MAX_RETRIES)
                    {
                        throw new ProtocolException("Retries 3 Protocol error");
                    }

                    step = 0;
                }
            }
        } while (step != -1);
    }

    /**
     * Reads a String sent by the transaction terminal.
     *
     *
     * @param msg
     *
     * @throws IOException <code>IOException</code> thrown if an I/O error occurred
     *             while trying to receive the information.
     */
    public synchronized void readMessage(Persistent msg)
        throws IOException
    {
        // Receives one frame into a buffer, checks it and hands it to msg.load. The inner loop
        // repeats until a frame passes. The outer loop repeats the whole receive once if loading
        // throws BlockSyncException, and a second such error becomes a
        // MillenniumInternalException.
        int step;
        // Shared by all attempts, outer loop included, so three failed frames in total end the
        // call.
        int nakCount = 0;

        int nbAlreadyTreated = 0;
        boolean bContinue = true;
        boolean bAlreadyTreatedError = false;

        while (bContinue == true)
        {
            bAlreadyTreatedError = false;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Set again before each outer attempt, using the static value from properties or the
            // snapshot.
            ldpIn.setReceiveTimeout(replyTimeout);
            LrcDigest lrcDigest = ldpIn.getLrcDigest();
            boolean failed;
            do {
                failed = false;
                baos.reset(); // drop what a NAKed frame left
                lrcDigest.digest(); // assure nouveau digest
                ldpIn.setDle(false);
                ldpIn.setLrc(false);

                //Synchronization with the start of the message (DLE+STX)
                if (!failed) {
                    step = 0;
                    // Scans for DLE then STX and drops anything before them. For example, X DLE
                    // DLE STX synchronizes because the second DLE keeps step at 1, while DLE X
                    // sends step back to 0.
                    do
                    {
                        int value = ldpIn.read();
                        if (value == -1) // end of stream
                        {
                            // End of stream before DLE STX counts as a failed frame and is
                            // answered with NAK.
                            logger.warning("Failed to find DLE + STX at the start of the message");
                            failed = true;
                            break;
                        }

                        if (step == 0)
                        {
                            if (value == ControlChars.DLE)
                            {
                                step = 1;
                            }
                        }
                        else
                        {
                            if (value == ControlChars.STX)
                            {
                                step = -1;
                            }
                            else if (value != ControlChars.DLE) // a further DLE may start the frame
                            {
                                step = 0;
                            }
                        }
                    } while (step != -1);
                }

                //Store message (remove DLEs)
                if (!failed) {
                    ldpIn.setDle(false);
                    // LRC is on from the first payload byte. DLE removal is done here by hand, not
                    // by the stream.
                    ldpIn.setLrc(true);
                    boolean isDLE = false;
                    int value;
                    try
                    {
                        // For example, A DLE DLE B DLE ETX stores A DLE B, while a DLE followed by
                        // any other byte fails the frame. The closing DLE ETX is read with LRC on,
                        // matching the writer.
                        while (true)
                        {
                            value = ldpIn.read();
                            if (value == -1) // end of stream inside the frame
                            {
                                failed = true;
                                break;
                            }
                            if (value == ControlChars.DLE)
                            {
                                if (isDLE)
                                {
                                    baos.write(value);
                                }
                                isDLE = !isDLE;
                            }
                            else
                            {
                                if (isDLE)
                                {
                                    if (value == ControlChars.ETX)
                                    {
                                        break;
                                    }

                                    failed = true;
                                    break;
                                }

                                baos.write(value);
                            }
                        }
                    }
                    catch (IOException ex)
                    {
                        // An IOException inside the frame leads to a NAK and another read; one
                        // raised while synchronizing or while reading the LRC propagates.
                        logger.log(Level.WARNING, "IOException when reading message.", ex);
                        failed = true;
                    }
                }

                // Read and check checksum
                if (!failed) {
                    ldpIn.setLrc(false);
                    // A -1 at end of stream never matches, since the masked digest lies between 0
                    // and 255.
                    int value = ldpIn.read();
                    byte digest = lrcDigest.digest();
                    if ((digest & 0xFF) != value) {
                        logger.warning("Digest calculation failed when reading message.");
                        failed = true;
                    }
                }

                if (!failed)
                {
                    ldpOut.write(ControlChars.ACK);
                    ldpOut.flush();
                }
                else
                {
                    // The third failure throws without sending a NAK; earlier failures send NAK
                    // and read again.
                    if (++nakCount >= MAX_RETRIES)
                    {
                        throw new ProtocolException("LRC Error");
                    }

                    logger.info("Read failure: Sending NAK");
                    ldpOut.write(ControlChars.NAK);
                    ldpOut.flush();
                }
            } while (failed);

            // dump request buffer
            try
            {
                // Only a frame that passed every check gets here, and load sees the unescaped
                // payload without DLE STX, DLE ETX or LRC.
                ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                msg.load(bais);
            }
            catch(BlockSyncException e)
            {
                // An internal error wrapped by the block parser is rethrown as it is, without the
                // one retry.
                if (e.getCause() != null && e.getCause() instanceof MillenniumInternalException)
                {
                    throw (MillenniumInternalException)e.getCause();
                }

                // On the first sync error the frame already acknowledged is dropped and the outer
                // loop reads a new one; a second sync error ends the call.
                if (nbAlreadyTreated > 0)
                {
                    logger.info("scanDownloadBlock : Error of synchronization");
                    throw new MillenniumInternalException("TLV Parsing Error - Order already treated.");
                }

                logger.info("scanDownloadBlock : nbAlreadyTreated ");
                nbAlreadyTreated++;
                bAlreadyTreatedError = true;
            }
            if (bAlreadyTreatedError == false)
            {
                bContinue = false;
            }
        }
    }


    //BLOCK MANAGEMENT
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



    /**
     * Shared singletons that wrap each raw stream in an LDP stream.
     */
    private static LDPInputStreamFactoryImpl inputStreamFactory = LDPInputStreamFactoryImpl.getInstance();
    private static LDPOutputStreamFactoryImpl outputStreamFactory = LDPOutputStreamFactoryImpl.getInstance();

    private static int connectionAckTimeout = DEFAULT_CONNECTION_ACK_TIMEOUT;
    /**
     * Read at class load. A non-numeric property makes Integer.parseInt throw, and the class then
     * fails to initialize.
     */
    private static int betweenOrderDelay = Integer.parseInt(System.getProperty("millennium.protocol.ldp.betweenOrderDelay", String.valueOf(DEFAULT_BETWEENORDER_DELAY)));
    private static int orderAckTimeout = Integer.parseInt(System.getProperty("millennium.protocol.ldp.orderAckTimeout", String.valueOf(DEFAULT_ORDERACK_TIMEOUT)));
    /**
     * Passed to setReceiveTimeout on each readMessage.
     */
    private static int replyTimeout = Integer.parseInt(System.getProperty("millennium.protocol.ldp.replyTimeout", String.valueOf(DEFAULT_REPLY_TIMEOUT)));

    /**
     * Logger for LocalDownloadProtocol.
     */
    final protected static Logger logger = Logger.getLogger("Millennium.LocalDownloadProtocol");

    // Related to retries
    public static final int MAX_RETRIES = 3;

    /**
     * Transient, so they are not serialized; only connect uses them.
     */
    private transient InputStream originalIn;
    private transient OutputStream originalOut;

    /**
     * All message traffic goes through these. Their DLE and LRC switches are shared state that
     * writeMessage and readMessage set before each use.
     */
    private LDPInputStream ldpIn;
    private LDPOutputStream ldpOut;
}
