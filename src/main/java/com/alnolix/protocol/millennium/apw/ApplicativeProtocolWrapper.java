/*
 * Runs the server side of an applicative protocol session over an input and output stream pair,
 * where the peer must open with a LOGON command frame. connect() reads that LOGON and records its
 * revision and logon data. executeCommand() then sends numbered command frames, waits for a reply
 * and turns most NACK codes into exceptions; getConfig() and getFirmwares() cache the results of
 * their commands. The frame number, the logged-on and closed flags and the ack flag are shared by
 * the read and write paths and move together. That state can be saved with getStateSnapshot() and
 * restored through the snapshot constructors.
 */
package com.alnolix.protocol.millennium.apw;

import com.alnolix.connectionservices.connector.ConnectorInputStream;
import com.alnolix.de.jcomm.Connection;
import com.alnolix.de.jcomm.ConnectionInputStream;
import com.alnolix.naming.u32.RevisionData;
import com.alnolix.protocol.ProtocolException;
import com.alnolix.util.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Properties;
import java.util.logging.Logger;

public class ApplicativeProtocolWrapper implements Serializable {

    /**
     * Default pause in milliseconds before each command is written; 0 means writeCommand never
     * sleeps.
     */
    public static final int DEFAULT_BETWEENORDER_DELAY = 0;
    /**
     * Property key read by storeProperties; its value is parsed as an integer number of
     * milliseconds in the properties constructor.
     */
    public static final String APW_RECEIVETIMEOUT = "millennium.protocol.apw.receiveTimeout";
    protected static final int DEFAULT_RECEIVETIMEOUT = 70000;    // msec

    private InputStream in;
    private OutputStream out;
    private int receiveTimeout = DEFAULT_RECEIVETIMEOUT;    // msec
    /**
     * Number of the last frame sent or accepted; calculateNextFrameNumber advances it and wraps it
     * from 255 to 1.
     */
    private int frameNumber;
    private LogonData logonData;
    private ConfigData configData;
    private TerminalFirmwares terminalFirmwares;
    private boolean loggedOn = false;
    private boolean closed = false;
    private boolean autoSetCommandFrameNumber = true;
    /**
     * True only after the last executeCommand got a non-NACK reply; getNextFrameNumber advances
     * the number only while this is set.
     */
    private boolean frameAcked = false;
    private Properties properties = null;
    private RevisionData revision;
    /**
     * Max frame size taken from properties; 0 means unset, and getTemplateFrameSize then uses the
     * template maximum.
     */
    private int iMaxSizeProperty = 0; // default value when not set into properties
    private boolean tlsConnection = false;
    /**
     * Raw receive-timeout string set by storeProperties; null when the property is absent.
     */
    String rxTimeout = null;
    /**
     * Static, so it is read once when the class loads and is shared by every instance.
     */
    private static int betweenOrderDelay = Integer.parseInt(System.getProperty("millennium.protocol.apw.betweenOrderDelay", String.valueOf(DEFAULT_BETWEENORDER_DELAY)));
    protected static final Logger logger = Logger.getLogger("Millennium.ApplicativeProtocolWrapper");

    public ApplicativeProtocolWrapper(Connection cnx, Properties properties) throws IOException {
        this(new ConnectionInputStream(cnx), new com.alnolix.de.jcomm.ConnectionOutputStream(cnx), properties);
    }

    /**
     * storeProperties must run before the timeout is parsed because it fills rxTimeout; for
     * example "abc" logs an error and falls back to 70000 ms. The chosen timeout is also pushed to
     * a ConnectorInputStream, and the frame number starts at 0.
     */
    public ApplicativeProtocolWrapper(InputStream in, OutputStream out, Properties properties) throws IOException {
        this.in = in;
        this.out = out;

        if (properties == null)
            this.properties = new Properties();
        else
            this.properties = properties;

        storeProperties();

        if (rxTimeout != null) {
            try {
                receiveTimeout = Integer.parseInt(rxTimeout);
            } catch (NumberFormatException ex) {
                logger.severe("millennium.protocol.apw.receiveTimeout property must be an integer.");
                receiveTimeout = DEFAULT_RECEIVETIMEOUT;
            }
        } else
            receiveTimeout = DEFAULT_RECEIVETIMEOUT;
        // Applies the timeout to a ConnectorInputStream as well as storing it in the field.
        setReceiveTimeout(receiveTimeout);
        resetFrameNumber();
    }

    @SuppressWarnings("deprecation")
    public ApplicativeProtocolWrapper(Connection cnx, APWStateSnapshot snapshot) {
        this(new ConnectionInputStream(cnx), new com.alnolix.de.jcomm.ConnectionOutputStream(cnx), snapshot);
    }

    /**
     * Restores a saved session onto new streams. The timeout is copied into the field only and is
     * not pushed to the stream here. storeProperties re-derives the TLS flag and the max frame
     * size, which the snapshot does not carry.
     */
    public ApplicativeProtocolWrapper(InputStream in, OutputStream out, APWStateSnapshot snapshot) {
        this.in = in;
        this.out = out;

        frameNumber = snapshot.getFrameNumber();
        receiveTimeout = snapshot.getReceiveTimeout();
        logonData = snapshot.getLogonData();
        configData = snapshot.getConfigData();
        terminalFirmwares = snapshot.getTerminalFirmwares();
        loggedOn = snapshot.isLoggedOn();
        closed = snapshot.isClosed();
        autoSetCommandFrameNumber = snapshot.isAutoSetCommandFrameNumber();
        frameAcked = snapshot.isFrameAcked();
        revision = snapshot.getRevision();

        properties = snapshot.getProperties();

        storeProperties();
    }

    /**
     * Captures every session field except the streams and the values that storeProperties rebuilds
     * from the saved properties.
     */
    public APWStateSnapshot getStateSnapshot() {
        return new APWStateSnapshot(frameNumber, receiveTimeout, logonData, configData, terminalFirmwares, loggedOn, closed, autoSetCommandFrameNumber,
                frameAcked, revision, properties);
    }

    /**
     * Strips a leading run of 0xFF bytes from the stream. This happens only when the stream
     * supports unread and the first two available bytes are both 0xFF. Example: FF FF FF 05 06
     * gives firstIndex 3, so 05 06 are pushed back. If every available byte is 0xFF, nothing is
     * pushed back and all of them are dropped.
     */
    protected void filterInitialMessage() throws IOException, InterruptedException {
        int DUMMY_LENGTH = 2;

        // Wait for at least first two bytes
        StreamUtils.waitForBytes(in, receiveTimeout, DUMMY_LENGTH);

        if (in instanceof ConnectorInputStream) {
            // Reads everything available in one go; the wait above does not guarantee how many
            // bytes that is.
            byte[] buf = new byte[in.available()];
            int len = in.read(buf);

            // When the bytes do not start with 0xFF 0xFF, all of them are returned to the stream,
            // so later frame reads see them unchanged.
            if ((len < DUMMY_LENGTH) || ((buf[0] != (byte) 0xFF) || (buf[1] != (byte) 0xFF))) {
                ((ConnectorInputStream) in).unread(buf, 0, len);
                System.out.println("Nothing to filter: " + len + " bytes are pushed back");
                return;
            }

            int firstIndex = len;
            for (int i = 2; i < len; i++) {
                if (buf[i] != (byte) 0xFF) {
                    firstIndex = i;
                    break;
                }
            }

            if (firstIndex < len) {
                ((ConnectorInputStream) in).unread(buf, firstIndex, len - firstIndex);
                System.out.println("Data filtered: " + (len - firstIndex) + " bytes are pushed back");
            }
        }
    }

    public int getReceiveTimeout() {
        return receiveTimeout;
    }

    /**
     * Changes the stream's own timeout only when it differs from the requested value.
     */
    public synchronized void setReceiveTimeout(int timeout) throws IOException {
        receiveTimeout = timeout;

        if (in instanceof ConnectorInputStream)
            if (((ConnectorInputStream) in).getReceiveTimeout() != timeout)
                ((ConnectorInputStream) in).setReceiveTimeout(timeout);
    }

    /**
     * Copies the stream's timeout back into the field; with any other stream type this does
     * nothing.
     */
    public synchronized void resetReceiveTimeout() throws IOException {
        if (in instanceof ConnectorInputStream)
            receiveTimeout = ((ConnectorInputStream) in).getReceiveTimeout();
    }

    /**
     * Clamps the configured size into the range from MIN_FRAME_SIZE to the template maximum, and
     * uses the smaller TLS maximum when the TLS state is on. A property at or below the minimum
     * yields the minimum, one above the maximum yields the maximum, and 0 yields the maximum.
     */
    public int getTemplateFrameSize() {
        int iMaxSizeTemplate;

        // The max size of template frame, unless overwritten from properties
        iMaxSizeTemplate = CmdTemplate.MAX_FRAME_SIZE;

        if (tlsConnection) {
            iMaxSizeTemplate = CmdTemplate.MAX_FRAME_SIZE_INGETRUST;
        }

        if (iMaxSizeProperty == 0) {
            return iMaxSizeTemplate;
        }
        if (iMaxSizeProperty <= CmdTemplate.MIN_FRAME_SIZE)
            return CmdTemplate.MIN_FRAME_SIZE;
        else if (iMaxSizeProperty >= iMaxSizeTemplate)
            return iMaxSizeTemplate;
        else
            return iMaxSizeProperty;
    }

    /**
     * Must be called once, before any command. readFrame(false) already sends a NACK and throws on
     * a non-LOGON first frame, and it sets loggedOn when the LOGON passes its command checks. This
     * method then stores the revision that every later frame read and write uses.
     */
    public synchronized LogonData connect() throws IOException, InterruptedException, SessionAlreadyOpenedException, SessionClosedException,
            IllegalFrameException, InvalidDataException, TimeoutExpiredException, SessionNotOpenedException, ConnectionClosedByPeerException {
        if (loggedOn)
            throw new SessionAlreadyOpenedException();
        if (closed)
            throw new SessionClosedException("Session cannot be resumed");

        Frame frame = readFrame(false);
        if (!(frame instanceof CmdLogon)) {
            // Send error response
            writeNackReply(frame, ReplyNack.RETCODE_UNEXPECTEDFRAME);
            throw new IllegalFrameException("Received frame (type=" + frame.getType() + ") is not LOGON command");
        }
        CmdLogon logonCmd = (CmdLogon) frame;
        revision = logonCmd.getRevision();
        logonData = logonCmd.getLogonData();

        // Only revision J and revisions from M on (except NPT2) get an ACK reply to LOGON
        if (((revision.compareTo(FrameImpl.REVISION_J) == 0)
                || (revision.compareTo(FrameImpl.REVISION_M) >= 0))
                && (revision.compareTo(FrameImpl.REVISION_NPT2) != 0)) {
            writeAckReply(frame);
        }

        logger.info("LOGON command is received (revision=\"" + revision.getRelease() + "\")");
        return logonData;
    }

    public boolean isLoggedOn() {
        return loggedOn;
    }

    /**
     * True only between a received LOGON and a CLOSE that was sent or received.
     */
    public boolean isConnected() {
        if (loggedOn && !closed)
            return true;
        return false;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Sends GET_CONFIG only on the first call and caches the result. executeCommand does not throw
     * on an unsupported-command NACK, so that case is checked here. Without logon data the reply
     * is parsed for a single processor.
     */
    public ConfigData getConfig() throws InvalidDataException, InterruptedException, IOException {
        if (configData == null) {
            ReplyFrame reply = executeCommand(new CmdGetConfig());
            if ((reply instanceof ReplyNack) && (((ReplyNack) reply).getReturnCode() == ReplyNack.RETCODE_UNSUPPORTEDCOMMAND))
                throw new UnsupportedCommandException("Command GET_CONFIG is not supported by Applicative Protocol Wrapper");
            int nbProcessor = 1;

            if (logonData != null) {
                nbProcessor = logonData.getProcessorNumber();
            }
            configData = ConfigData.parseData(nbProcessor, ((FrameImpl) reply).getData());
        }
        return configData;
    }

    /**
     * Sends FIRMWARE once, caches the result, and turns an unsupported-command NACK into an
     * exception in the same way as getConfig.
     */
    public TerminalFirmwares getFirmwares() throws InvalidDataException, InterruptedException, IOException {
        if (terminalFirmwares == null) {
            ReplyFrame reply = executeCommand(new CmdFirmwareInfo());
            if ((reply instanceof ReplyNack) && (((ReplyNack) reply).getReturnCode() == ReplyNack.RETCODE_UNSUPPORTEDCOMMAND))

                throw new UnsupportedCommandException("Command FIRMWARE is not supported by Applicative Protocol Wrapper");

            terminalFirmwares = TerminalFirmwares.parseData(((FrameImpl) reply).getData());
        }
        return terminalFirmwares;
    }

    /**
     * Sends CLOSE with the next frame number. closed is set only after the write, and for revision
     * K after the acknowledgement is read, so a failure there leaves the session open. readFrame
     * also calls this method with error exit codes before it throws.
     */
    public synchronized void disconnect(int exitCode) throws IOException, InterruptedException, SessionNotOpenedException, SessionClosedException,
            InvalidDataException {
        if (!loggedOn)
            throw new SessionNotOpenedException();
        if (closed)
            throw new SessionClosedException("Session has been already closed");

        writeCommand(new CmdClose(getNextFrameNumber(), exitCode));

        // Revision K answers CLOSE with an acknowledgement that must be consumed
        if (revision.compareTo(FrameImpl.REVISION_K) == 0) {
            new ReplyCloseAck(revision).readObject(in, receiveTimeout);
        }
        closed = true;
        logger.info("CLOSE command is sent");
    }

    public void disconnect() throws IOException, InterruptedException, SessionNotOpenedException, SessionClosedException, InvalidDataException {
        disconnect(CmdClose.EXITCODE_NOERROR);
    }

    public boolean isAutoSetCommandFrameNumber() {
        return autoSetCommandFrameNumber;
    }

    public void setAutoSetCommandFrameNumber(boolean on) {
        autoSetCommandFrameNumber = on;
    }

    public void resetFrameNumber() {
        frameNumber = 0;
    }

    /**
     * Cycles numbers through 1 to 255 and never returns to 0 by wrapping. For example 0 becomes 1,
     * 254 becomes 255, 255 becomes 1, and any value above 255 resets to 0.
     */
    private static int calculateNextFrameNumber(int num) {
        if (num == 0xff) {
            num = 1;
        } else if (num > 0xff) {
            num = 0;
        } else {
            num++;
        }
        return num;
    }

    /**
     * Returns the number for the next command frame; the number is advanced
     * only if the previous command was acknowledged.
     */
    public int getNextFrameNumber() {
        // frameAcked starts false, so the first command reuses the number last stored, such as
        // that of the accepted LOGON.
        if (frameAcked)
            frameNumber = calculateNextFrameNumber(frameNumber);
        return frameNumber;
    }

    /**
     * Set Frame Number
     */
    public void setFrameNumber(int frameNumber) {
        this.frameNumber = frameNumber;
    }

    /**
     * Get Frame Number
     *
     * @return last frame number
     */
    public int getFrameNumber() {
        return frameNumber;
    }

    /**
     * Frame number 0 is always accepted; any other number must be the successor of the current
     * one. For example, when frameNumber is 255, only 1 or 0 pass.
     */
    private boolean isReceivedFrameNumberValid(int num) {
        if ((num != 0) && (calculateNextFrameNumber(frameNumber) != num))
            return false;
        return true;
    }

    /**
     * Parses the TLS flag with Boolean.valueOf, so any value other than a case-insensitive "true"
     * means false. The max size is parsed with Integer.parseInt, so a non-numeric value throws
     * NumberFormatException.
     */
    private void storeProperties() {
        // Get properties
        rxTimeout = properties.getProperty(APW_RECEIVETIMEOUT);
        // except timeout get properties for maxframesize
        String sTlsConnection = properties.getProperty("ingetrust.tlsState");
        if (sTlsConnection != null) {
            tlsConnection = Boolean.valueOf(sTlsConnection);
        }
        String sMaxSize = properties.getProperty("connector.Max Frame Buffer Size");
        if (sMaxSize != null) {
            iMaxSizeProperty = Integer.parseInt(sMaxSize);
        }
    }

    /**
     * @return Data contained into LOGON command from last successfull call to connect() method.
     */
    public LogonData getLogonData() throws SessionNotOpenedException {
        if (!loggedOn)
            throw new SessionNotOpenedException("Communication session is not opened. LOGON frame must be received at first");
        return logonData;
    }

    /**
     * Reads a generic frame first, then rebuilds it as the specific type from its raw byte list.
     * Only LOGON, CLOSE, ACK and NACK are recognised; any other type throws, so the result is
     * never null.
     */
    protected static Frame readFrame(InputStream in, int receiveTimeout, RevisionData revision) throws IOException, InvalidDataException,
            InterruptedException, IllegalFrameException {
        // Read generic frame
        FrameImpl frame = new FrameImpl(revision);
        frame.readObject(in, receiveTimeout);

        // Convert generic frame to particular
        FrameImpl typifiedFrame = null;
        int type = frame.getType();
        switch (type) {
            case Frame.FRAMETYPE_LOGON:
                typifiedFrame = new CmdLogon(revision, frame.listIn);
                break;
            case Frame.FRAMETYPE_CLOSE:
                typifiedFrame = new CmdClose(revision, frame.listIn);
                break;
            case Frame.FRAMETYPE_ACK:
                typifiedFrame = new ReplyAck(revision, frame.listIn);
                break;
            case Frame.FRAMETYPE_NACK:
                typifiedFrame = new ReplyNack(revision, frame.listIn);
                break;
            default:
                throw new IllegalFrameException("Unexpected frame (type=" + type + ") is received");
        }
        // Parse frame numbers, lengths, data etc
        if (typifiedFrame != null) {
            typifiedFrame.readObject(frame);
        }
        return typifiedFrame;
    }

    /**
     * With nowait, returns null unless a full header is already buffered, or when the revision has
     * no known header length. Otherwise it blocks until the header arrives or the timeout ends; a
     * negative timeout skips that wait. It then validates the frame against the session state.
     */
    protected synchronized Frame readFrame(boolean nowait) throws IOException, InterruptedException, SessionClosedException, IllegalFrameException,
            TimeoutExpiredException, SessionNotOpenedException, ConnectionClosedByPeerException, InvalidDataException {
        if (closed)
            throw new SessionClosedException("Communication session is already cloased");
        Frame frame = null;
        if (nowait) {
            int bytesAvail = in.available();
            int headerLen = FrameImpl.getHeaderLength(revision);
            if ((headerLen == -1) || (bytesAvail < headerLen))
                return null;
            // The header is already buffered, but the body may still need the receive timeout.
            frame = readFrame(in, receiveTimeout, revision);
        } else {
            // First of all wait till all bytes of Frame header are available
            if (receiveTimeout >= 0) {
                try {

                    int headerLen = FrameImpl.getHeaderLength(revision);
                    int bytes = StreamUtils.waitForBytes(in, receiveTimeout, headerLen);
                    if (bytes < headerLen) {
                        throw new TimeoutExpiredException("Frame reading timeout has expired: header of reply message (" + headerLen
                                + " bytes) was expected during " + receiveTimeout + " msec; actual number of bytes received is " + bytes);
                    }
                } catch (InterruptedException e) {
                    throw new IOException("Interruption occured during frame reading");
                }
            }

            // Now read frame itself
            frame = readFrame(in, receiveTimeout, revision);
        }
        // Check frame received
        if (frame != null) {
            int type = frame.getType();
            // Validations
            if ((!loggedOn) && (type != Frame.FRAMETYPE_LOGON)) {
                writeNackReply(frame, ReplyNack.RETCODE_UNEXPECTEDFRAME);
                throw new IllegalFrameException("First frame must be LOGON command");
            }
            // Only command frames are checked for type and sequence; ACK and NACK replies pass
            // through without changing frameNumber.
            if (frame instanceof CommandFrame) {
                if ((type != Frame.FRAMETYPE_LOGON) && (type != Frame.FRAMETYPE_CLOSE)) {
                    // An unexpected command closes the session with the matching exit code before
                    // the exception is raised.
                    disconnect(CmdClose.EXITCODE_UNEXPECTEDFRAME);
                    throw new IllegalFrameException("Unexpected command frame (type=" + frame.getType() + ") is received");
                }
                int num = frame.getNumber();
                if (!isReceivedFrameNumberValid(num)) {
                    disconnect(CmdClose.EXITCODE_INVALIDFRAMENUMBER);
                    throw new IllegalFrameException("Received frame number " + num + " is out of sequence");
                }

                switch (type) {
                    case Frame.FRAMETYPE_LOGON:
                        loggedOn = true;
                        break;
                    // A peer CLOSE marks the session closed and throws before frameNumber is
                    // updated.
                    case Frame.FRAMETYPE_CLOSE:
                        closed = true;
                        throw new ConnectionClosedByPeerException((CmdClose) frame, "Another side has closed connection");
                }
                // Stores the peer's number so that the next accepted frame must be its successor.
                frameNumber = num;
            }
        }
        return frame;
    }

    /**
     * Serializes the whole frame into memory first, so a serialization failure writes nothing to
     * the stream. It then sends the bytes in one write and flushes.
     */
    protected synchronized void writeFrame(Frame frame) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        frame.writeObject(baos);
        baos.flush();

        int lenData = baos.toByteArray().length;
        byte[] data = new byte[lenData];

        System.arraycopy(baos.toByteArray(), 0, data, 0, lenData);
        out.write(data);
        out.flush();
    }

    /**
     * Sleeps betweenOrderDelay milliseconds before every command; an interrupt during the sleep is
     * raised as IOException. The command must be a FrameImpl or the cast fails.
     */
    protected void writeCommand(CommandFrame cmd) throws IOException {
        if (betweenOrderDelay > 0) {

            try {
                Thread.sleep(betweenOrderDelay);
            } catch (InterruptedException e) {
                throw new IOException("Thread is interrupted");
            }

        }
        writeFrame((FrameImpl) cmd);
    }

    /**
     * The ACK echoes the frame number and the processor id; the id is 0 for frames that carry
     * none.
     */
    protected void writeAckReply(Frame frame) throws IOException {
        int processorId = 0;
        if (frame instanceof ProcessorFrame) {
            processorId = ((ProcessorFrame) frame).getProcessorId();
        }
        ReplyAck reply = new ReplyAck(frame.getNumber(), processorId);
        reply.setRevision(revision);
        writeFrame(reply);
    }

    /**
     * The NACK echoes the offending frame's number together with the given return code.
     */
    protected void writeNackReply(Frame frame, int returnCode) throws IOException {
        ReplyNack reply = new ReplyNack(frame.getNumber(), returnCode);
        reply.setRevision(revision);
        writeFrame(reply);
    }

    /**
     * Requires an open session and a command supported by the current revision. It first fails if
     * any frame is already waiting unread, because no reply is expected yet. It then numbers and
     * sends the command and blocks for one reply.
     */
    public synchronized ReplyFrame executeCommand(CommandFrame cmd) throws InterruptedException, IOException, InvalidDataException {
        // Check command send
        if (!loggedOn)
            throw new SessionNotOpenedException("Communication session is not opened. LOGON frame must be received at first");
        if (closed)
            throw new SessionClosedException("Communication session is already closed");
        if ((cmd instanceof ProcessorFrameImpl)
                && !((ProcessorFrameImpl) cmd).isRevisionSupported(revision)) {
            throw new UnsupportedCommandException("Command " + cmd + " is not supported by current revision " + revision);
        }

        Frame frame = readFrame(true); // Receive any frame which is available from stream at the moment
        if (frame != null) {
            String msg = "Frame (type=" + frame.getType() + ") is received but no one is currently expected";
            if (frame instanceof ReplyNack)
                throw new IllegalFrameException(((ReplyNack) frame).getReturnCode(), msg);
            else
                throw new IllegalFrameException(msg);
        }

        // Send command
        if (autoSetCommandFrameNumber && !(cmd instanceof CmdTemplate))
            ((FrameImpl) cmd).setNumber(getNextFrameNumber()); // Set expected frame number
        ((FrameImpl) cmd).setRevision(revision); // Set revision property
        writeCommand(cmd);
        logger.finest("Command " + cmd + " is sent");

        // Wait for reply
        frame = readFrame(false);
        if (!(frame instanceof ReplyFrame))
            throw new ProtocolException("Unexpected frame received: " + frame);
        ReplyFrame reply = (ReplyFrame) frame;
        logger.finest("Reply " + reply + " is received");

        // Check reply
        if (reply instanceof ReplyNack) {
            // Any NACK, even one with RETCODE_NOERROR, stops the next command from advancing the
            // frame number.
            frameAcked = false;
            int retcode = ((ReplyNack) reply).getReturnCode();
            if (retcode != ReplyNack.RETCODE_NOERROR) {
                switch (retcode) {
                    case ReplyNack.RETCODE_INVALIDDATALENGTH:
                        throw new InvalidDataException(retcode, "Invalid length of data sent in command frame: command=" + cmd);
                    case ReplyNack.RETCODE_UNKNOWNCOMMAND:
                        throw new ProtocolException(retcode, "Unknown command sent: command=" + cmd);
                    case ReplyNack.RETCODE_TIMEOUT:
                        throw new ProtocolException(retcode, "Timeout expired during command execution: command=" + cmd);
                    case ReplyNack.RETCODE_INVALIDFRAMENUMBER:
                        throw new IllegalFrameException(retcode, "Number of command frame sent is out of sequence: command=" + cmd);
                    case ReplyNack.RETCODE_RXTXBUFFEROVERFLOW:
                        throw new ProtocolException(retcode, "Rx/Tx buffer overflow");
                    case ReplyNack.RETCODE_UNKNOWNPROCID:
                        throw new InvalidDataException(retcode, "Unknown Processor/Device ID sent in command frame: command=" + cmd);
                    case ReplyNack.RETCODE_UNEXPECTEDFRAME:
                        throw new IllegalFrameException(retcode, "Unexpected frame sent: command=" + cmd);
                    case ReplyNack.RETCODE_INTERNALERROR:
                        throw new ProtocolException(retcode, "Internal error");
                    // Other return codes are handed back to the caller in the reply
                }
            }
        } else
            frameAcked = true;

        return reply;
    }
}
