// Stand-in for the terminal device: NOT library code. The terminal side of the IngeStore download link.
package com.alnolix.stubs;

import com.alnolix.protocol.millennium.ingestore.IngeStoreConstants;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Stand-in for the terminal device: the terminal side of the IngeStore download framing that
 * com.alnolix.de.ingestore_dl.IngeStoreDLProtocolConnection documents. Each frame is a 4-byte
 * big-endian length, then the command buffer: command, flags (0x01 = response), channel, 2-byte
 * big-endian code, payload.
 * <ul>
 * <li>HELLO: answered with code 0 and the text "IngeStore terminal stand-in".
 * <li>OPEN_CHANNEL: the channel is opened, answered with code 0.
 * <li>LOGONDATA: answered with code 0 and the log-on data as properties text: every
 * IngeStoreConstants.LOGONDATA_PROPERTY_* key from the setting "standin.ingestore.logon.KEY";
 * by default TerminalID "12345678", TerminalSN and IngenicoTerminalSN the serial number
 * ("standin.serial"), TerminalHWID the reference id ("standin.referenceId"); the other keys only
 * when set.
 * <li>DATA: the payload is one TLV order for {@link Terminal#handle(byte[])}; its reply goes back as
 * DATA on the same channel.
 * <li>DONE or ABORT from the server ends the session and {@link #run()} returns.
 * <li>A response, a request before the hello, DATA on a channel not opened, or an unknown command
 * is answered with ABORT (code RESPONSECODE_COMMERROR and a text), and {@link #run()} returns.
 * </ul>
 */
public class IngeStoreLink {

    private static final int HELLO = 0x01;
    private static final int LOGONDATA = 0x02;
    private static final int OPEN_CHANNEL = 0x03;
    private static final int DATA = 0x04;
    private static final int DONE = 0x05;
    private static final int ABORT = 0x06;
    private static final int FLAG_RESPONSE = 0x01;
    private static final int HEADER_LENGTH = 5;
    private static final int MAX_LENGTH = HEADER_LENGTH + 65536;

    private final Terminal terminal;
    private final DataInputStream in;
    private final OutputStream out;
    private final Properties settings;
    private final Set<Integer> channels = new HashSet<Integer>();
    private boolean hello;

    public IngeStoreLink(Terminal terminal, InputStream in, OutputStream out) {
        this.terminal = terminal;
        this.in = new DataInputStream(in);
        this.out = out;
        this.settings = terminal.getSettings();
    }

    public void run() throws IOException {
        while (true) {
            int length;
            try {
                length = in.readInt();
            }
            catch (EOFException e) {
                return;
            }
            if (length < HEADER_LENGTH || length > MAX_LENGTH) {
                throw new IOException("Bad frame length " + length);
            }
            byte[] frame = new byte[length];
            in.readFully(frame);
            int command = frame[0] & 0xFF;
            int channel = frame[2] & 0xFF;
            byte[] payload = Arrays.copyOfRange(frame, HEADER_LENGTH, length);
            if ((frame[1] & FLAG_RESPONSE) != 0) {
                abort("Unexpected response to command " + command);
                return;
            }
            if (!hello && command != HELLO) {
                abort("Hello expected, got command " + command);
                return;
            }
            switch (command) {
            case HELLO:
                hello = true;
                send(HELLO, FLAG_RESPONSE, 0, 0, "IngeStore terminal stand-in".getBytes(StandardCharsets.UTF_8));
                break;
            case OPEN_CHANNEL:
                channels.add(channel);
                send(OPEN_CHANNEL, FLAG_RESPONSE, channel, 0, new byte[0]);
                break;
            case LOGONDATA:
                send(LOGONDATA, FLAG_RESPONSE, 0, 0, logOnData());
                break;
            case DATA:
                if (!channels.contains(channel)) {
                    abort("Channel " + channel + " is not open");
                    return;
                }
                send(DATA, 0, channel, 0, terminal.handle(payload));
                break;
            case DONE:
            case ABORT:
                terminal.closeSession();
                return;
            default:
                abort("Unknown command " + command);
                return;
            }
        }
    }

    /** The log-on data as the text of java.util.Properties, one key=value line each. */
    private byte[] logOnData() {
        String serial = settings.getProperty("standin.serial", "SN0123456789");
        String[][] keys = {
            { IngeStoreConstants.LOGONDATA_PROPERTY_TID, "12345678" },
            { IngeStoreConstants.LOGONDATA_PROPERTY_TSN, serial },
            { IngeStoreConstants.LOGONDATA_PROPERTY_THWID, settings.getProperty("standin.referenceId", "U32SAP01") },
            { IngeStoreConstants.LOGONDATA_PROPERTY_ITSN, serial },
            { IngeStoreConstants.LOGONDATA_PROPERTY_IPSN, null },
            { IngeStoreConstants.LOGONDATA_PROPERTY_PAPPV, null },
            { IngeStoreConstants.LOGONDATA_PROPERTY_PSN, null },
            { IngeStoreConstants.LOGONDATA_PROPERTY_PHWID, null },
            { IngeStoreConstants.LOGONDATA_PROPERTY_APPN, null },
            { IngeStoreConstants.LOGONDATA_PROPERTY_APPV, null },
            { IngeStoreConstants.LOGONDATA_PROPERTY_EPSN, null },
            { IngeStoreConstants.LOGONDATA_PROPERTY_EPSV, null },
            { IngeStoreConstants.LOGONDATA_PROPERTY_DLN, null },
            { IngeStoreConstants.LOGONDATA_PROPERTY_DLV, null },
            { IngeStoreConstants.LOGONDATA_PROPERTY_NID, null },
            { IngeStoreConstants.LOGONDATA_PROPERTY_TVOL, null },
        };
        StringBuilder text = new StringBuilder();
        for (String[] key : keys) {
            String value = settings.getProperty("standin.ingestore.logon." + key[0], key[1]);
            if (value != null) {
                text.append(key[0]).append('=').append(value).append('\n');
            }
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    private void abort(String text) throws IOException {
        send(ABORT, 0, 0, IngeStoreConstants.RESPONSECODE_COMMERROR, text.getBytes(StandardCharsets.UTF_8));
        terminal.closeSession();
    }

    private void send(int command, int flags, int channel, int code, byte[] payload) throws IOException {
        byte[] frame = new byte[4 + HEADER_LENGTH + payload.length];
        int length = HEADER_LENGTH + payload.length;
        frame[0] = (byte) (length >> 24);
        frame[1] = (byte) (length >> 16);
        frame[2] = (byte) (length >> 8);
        frame[3] = (byte) length;
        frame[4] = (byte) command;
        frame[5] = (byte) flags;
        frame[6] = (byte) channel;
        frame[7] = (byte) (code >> 8);
        frame[8] = (byte) code;
        System.arraycopy(payload, 0, frame, 4 + HEADER_LENGTH, payload.length);
        out.write(frame);
        out.flush();
    }
}
