// Stand-in for the terminal device: NOT library code. The terminal side of the local (cable) link.
package com.alnolix.stubs;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

/**
 * Stand-in for the terminal device: the terminal side of LocalDownloadProtocol (README, "Links").
 * It answers each SOH+ENQ pair with one ACK; it reads each frame DLE STX payload DLE ETX LRC
 * (DLE doubled inside the payload, LRC = XOR of every byte after STX through ETX as sent), answers
 * ACK or NAK, hands the payload to {@link Terminal#handle(byte[])} and sends the reply the same way,
 * sending it again on a NAK. It returns when the peer closes the link or after the order that ends
 * the session has been answered and acknowledged.
 */
public class LdpLink {

    private static final int SOH = 0x01;
    private static final int STX = 0x02;
    private static final int ETX = 0x03;
    private static final int ENQ = 0x05;
    private static final int ACK = 0x06;
    private static final int DLE = 0x10;
    private static final int NAK = 0x15;
    private static final int MAX_SENDS = 3;

    private final Terminal terminal;
    private final PushbackInputStream in;
    private final OutputStream out;

    public LdpLink(Terminal terminal, InputStream in, OutputStream out) {
        this.terminal = terminal;
        this.in = new PushbackInputStream(in);
        this.out = out;
    }

    public void run() throws IOException {
        boolean soh = false;
        int b;
        while ((b = in.read()) != -1) {
            if (b == SOH) {
                soh = true;
                continue;
            }
            if (b == ENQ && soh) {
                write(new byte[] { ACK });
            }
            else if (b == DLE && in.read() == STX) {
                byte[] order = readFrame();
                write(new byte[] { (byte) (order == null ? NAK : ACK) });
                if (order != null && (!send(terminal.handle(order)) || terminal.sessionEnded())) {
                    return;
                }
            }
            soh = false;
        }
    }

    /** The payload of the frame whose DLE STX was just read, or null when it is damaged. */
    private byte[] readFrame() throws IOException {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        int lrc = 0;
        while (true) {
            int c = next();
            lrc ^= c;
            if (c != DLE) {
                payload.write(c);
                continue;
            }
            int d = next();
            lrc ^= d;
            if (d == DLE) {
                payload.write(DLE);
            }
            else if (d == ETX) {
                break;
            }
            else {
                return null;
            }
        }
        return next() == lrc ? payload.toByteArray() : null;
    }

    /** Sends a reply frame until the host acknowledges it; false when the link has ended. */
    private boolean send(byte[] payload) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(DLE);
        frame.write(STX);
        for (byte p : payload) {
            if (p == DLE) {
                frame.write(DLE);
            }
            frame.write(p);
        }
        frame.write(DLE);
        frame.write(ETX);
        int lrc = 0;
        for (byte f : frame.toByteArray()) {
            lrc ^= f & 0xFF;
        }
        frame.write(lrc ^ DLE ^ STX);
        byte[] bytes = frame.toByteArray();
        for (int sends = 0; sends < MAX_SENDS; sends++) {
            write(bytes);
            int answer = in.read();
            if (answer == -1) {
                return false;
            }
            if (answer != NAK) {
                if (answer != ACK) {
                    in.unread(answer);
                }
                return true;
            }
        }
        return true;
    }

    private int next() throws IOException {
        int c = in.read();
        if (c == -1) {
            throw new EOFException("Link closed inside a frame");
        }
        return c;
    }

    private void write(byte[] bytes) throws IOException {
        out.write(bytes);
        out.flush();
    }
}
