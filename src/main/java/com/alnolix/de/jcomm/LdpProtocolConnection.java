package com.alnolix.de.jcomm;

import com.alnolix.millennium.util.StreamUtils;
import com.alnolix.protocol.Persistent;
import com.alnolix.protocol.millennium.LocalDownloadProtocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * The local download link (LDP) as a {@link Connection} over a lower connection. The framing,
 * the handshake, acknowledgements and retries are those of {@link LocalDownloadProtocol}, run on
 * the lower connection's streams (see its wire: SOH/ENQ answered by ACK; frames
 * <code>DLE STX payload DLE ETX LRC</code> with doubled DLEs, each answered by ACK or NAK).
 * <ul>
 * <li>{@link #establish()}: establishes the lower connection if needed; in
 * {@link #SYNC_MODE_CONNECT} it then sends SOH/ENQ until the terminal answers ACK, in
 * {@link #SYNC_MODE_RUNNING} the link is taken as synchronised already.
 * <li>{@link #pedanticWrite(byte[])}: sends one frame and waits for its ACK, resending it on NAK
 * or on any other answer (three of either fail). {@link #flush()} sends what was written as one
 * frame the same way.
 * <li>{@link #read(byte[], int, int)}: when the bytes of the last frame are used up, receives the
 * next frame (acknowledged once its LRC checks) and returns its payload; with
 * {@link #READING_POLICY_STREAM} the payloads read one after the other as one byte stream. The
 * first-byte timeout, when set, bounds the wait for a frame to start; the rest follows
 * LocalDownloadProtocol's reply timeout and the lower connection's read timeouts.
 * </ul>
 */
public class LdpProtocolConnection extends Connection
{
    private static final long serialVersionUID = 1L;

    /** establish() runs the SOH/ENQ-ACK handshake (synchronising mode). */
    public static final int SYNC_MODE_CONNECT = 0;

    /** establish() runs no handshake: the link is already synchronised (running mode). */
    public static final int SYNC_MODE_RUNNING = 2;

    /** The payloads of the frames received are read as one byte stream. */
    public static final int READING_POLICY_STREAM = 0;

    private final Connection lower;
    private final int syncMode;

    private LocalDownloadProtocol ldp;

    /** Payload of the last frame received; the bytes from rxPos on are still unread. */
    private byte[] rxPayload = new byte[0];
    private int rxPos = 0;

    /** Bytes written since the last frame sent. */
    private byte[] txBuffer = new byte[0];
    private int txCount = 0;

    /**
     * @param lower the connection the frames go over
     * @param syncMode {@link #SYNC_MODE_CONNECT} or {@link #SYNC_MODE_RUNNING}
     * @param readingPolicy {@link #READING_POLICY_STREAM}
     */
    public LdpProtocolConnection(Connection lower, int syncMode, int readingPolicy)
    {
        if (lower == null)
        {
            throw new IllegalArgumentException("No lower connection");
        }
        // Only these two modes are known. The reading policy is not stored, since stream is the
        // only one.
        if (syncMode != SYNC_MODE_CONNECT && syncMode != SYNC_MODE_RUNNING)
        {
            throw new IllegalArgumentException("Unknown synchronisation mode: " + syncMode);
        }
        if (readingPolicy != READING_POLICY_STREAM)
        {
            throw new IllegalArgumentException("Unknown reading policy: " + readingPolicy);
        }
        this.lower = lower;
        this.syncMode = syncMode;
    }

    public synchronized void establish() throws CommException
    {
        if (isEstablished())
        {
            return;
        }
        if (!lower.isEstablished())
        {
            // The lower connection must be up before its streams are wrapped for
            // LocalDownloadProtocol.
            lower.establish();
        }
        try
        {
            // The last argument is true only in SYNC_MODE_CONNECT, the mode whose establish() runs
            // the SOH/ENQ-ACK handshake.
            ldp = new LocalDownloadProtocol(new ConnectionInputStream(lower),
                                            new ConnectionOutputStream(lower),
                                            syncMode == SYNC_MODE_CONNECT);
        }
        catch (IOException e)
        {
            throw new CommException("LDP link cannot be established: " + e.getMessage(), e);
        }
        // The buffers are cleared so bytes left from an earlier link cannot be read or sent on
        // this one.
        rxPayload = new byte[0];
        rxPos = 0;
        txCount = 0;
        // The connection counts as established only after ldp exists, so read, write and flush
        // never reach a null ldp.
        setEstablished(true);
    }

    /**
     * Ends the link; the lower connection is left as it is.
     */
    public synchronized void destroy() throws CommException
    {
        setEstablished(false);
        if (ldp != null)
        {
            // Only the LDP link is ended here. The lower connection is left to whoever created it.
            ldp.disconnect();
            ldp = null;
        }
        rxPayload = new byte[0];
        rxPos = 0;
        txCount = 0;
    }

    public synchronized int read(byte[] b, int off, int len) throws CommException
    {
        checkEstablished();
        if (len == 0)
        {
            return 0;
        }
        // This is a loop because an empty frame leaves nothing to return, and read must return at
        // least one byte when len is above 0.
        while (rxPos == rxPayload.length)
        {
            // The wait comes before readMessage so the first-byte timeout bounds the start of a
            // frame. Without a timeout, readMessage waits on its own terms.
            awaitFrame();
            // The payload starts as null; load() fills data from the frame received.
            Payload frame = new Payload(null);
            try
            {
                ldp.readMessage(frame);
            }
            catch (IOException e)
            {
                throw new CommException("LDP frame not received: " + e.getMessage(), e);
            }
            rxPayload = frame.data;
            rxPos = 0;
        }
        int n = Math.min(len, rxPayload.length - rxPos);
        System.arraycopy(rxPayload, rxPos, b, off, n);
        rxPos += n;
        return n;
    }

    /**
     * Waits at most the first-byte timeout, when set, for the next frame to start.
     */
    private void awaitFrame() throws CommException
    {
        long timeout = getFirstByteTimeout();
        // A timeout of 0 or below means no wait here: readMessage waits for ever.
        if (timeout <= 0)
        {
            return;
        }
        try
        {
            // The long timeout is clamped to an int: 3000000000 ms becomes 2147483647. A false
            // result is reported as an expired timeout, with an InterruptedIOException cause as
            // the Connection contract requires.
            if (!StreamUtils.expectInputData(new ConnectionInputStream(lower), 1, (int) Math.min(Integer.MAX_VALUE, timeout)))
            {
                throw new CommException("No LDP frame within " + timeout + " ms",
                        new InterruptedIOException("Receive timeout of " + timeout + " ms has expired"));
            }
        }
        catch (InterruptedException e)
        {
            // The interrupt flag is restored so code further up still sees the interrupt.
            Thread.currentThread().interrupt();
            throw new CommException("Interrupted while waiting for an LDP frame", new InterruptedIOException());
        }
        catch (IOException e)
        {
            throw new CommException("LDP frame not received: " + e.getMessage(), e);
        }
    }

    /**
     * @return the unread bytes of the last frame received
     */
    public synchronized int available() throws CommException
    {
        checkEstablished();
        return rxPayload.length - rxPos;
    }

    /**
     * Queues bytes for the next frame, which {@link #flush()} sends.
     */
    public synchronized void write(byte[] b, int off, int len) throws CommException
    {
        checkEstablished();
        if (txCount + len > txBuffer.length)
        {
            // The buffer grows to the larger of what is needed and double its size: empty plus 10
            // bytes gives 10, then 10 queued plus 3 gives 20.
            byte[] grown = new byte[Math.max(txCount + len, 2 * txBuffer.length)];
            System.arraycopy(txBuffer, 0, grown, 0, txCount);
            txBuffer = grown;
        }
        System.arraycopy(b, off, txBuffer, txCount, len);
        txCount += len;
    }

    /**
     * Sends the bytes written since the last frame as one frame and waits for its ACK.
     */
    public synchronized void flush() throws CommException
    {
        checkEstablished();
        // With nothing queued, no frame is sent, so flush never produces an empty frame.
        if (txCount > 0)
        {
            byte[] frame = new byte[txCount];
            System.arraycopy(txBuffer, 0, frame, 0, txCount);
            // txCount is reset before sending, so if the frame fails its bytes are dropped, not
            // sent again by the next flush.
            txCount = 0;
            sendFrame(frame);
        }
    }

    /**
     * Sends the bytes written so far (if any) as a frame, then these bytes as one frame, each
     * waiting for its ACK.
     */
    public synchronized void pedanticWrite(byte[] b) throws CommException
    {
        // Queued bytes go out first so they keep their order ahead of b.
        flush();
        sendFrame(b);
    }

    private void sendFrame(byte[] payload) throws CommException
    {
        try
        {
            // writeMessage returns once the frame is acknowledged. Three NAKs or other answers
            // surface here as an IOException.
            ldp.writeMessage(new Payload(payload));
        }
        catch (IOException e)
        {
            throw new CommException("LDP frame not acknowledged: " + e.getMessage(), e);
        }
    }

    /**
     * The bytes of one frame, as LocalDownloadProtocol saves and loads messages.
     */
    private static class Payload implements Persistent, Serializable
    {
        private static final long serialVersionUID = 1L;

        byte[] data;

        Payload(byte[] data)
        {
            this.data = data;
        }

        public void save(OutputStream out) throws IOException
        {
            // data must be set before saving. Only frames built from bytes to send are saved.
            out.write(data);
        }

        public void load(InputStream in) throws IOException
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // The loop reads until the stream gives 0 or -1, so data holds the whole message
            // LocalDownloadProtocol hands over, which may be empty.
            while ((n = in.read(buf)) > 0)
            {
                baos.write(buf, 0, n);
            }
            data = baos.toByteArray();
        }
    }
}
