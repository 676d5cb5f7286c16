// Stand-in for the terminal device: NOT library code. The terminal side of the remote link (APW,
// carrying MaintenanceServiceProtocol).
package com.alnolix.stubs;

import com.alnolix.protocol.millennium.apw.Frame;
import com.alnolix.protocol.millennium.apw.FrameImpl;
import com.alnolix.protocol.millennium.apw.InvalidDataException;
import com.alnolix.protocol.millennium.apw.ProcessorFrameImpl;
import com.alnolix.protocol.millennium.apw.ReplyAck;
import com.alnolix.protocol.millennium.apw.ReplyNack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the terminal device: the terminal side of ApplicativeProtocolWrapper
 * (README, "Links"), as MaintenanceServiceProtocol uses it. It opens with a LOGON frame
 * (revision P, "U32MS", its processors, frame number 1), waits for its ACK, then answers each command
 * frame with exactly one ACK or NACK, and never sends anything unprompted. Frames are read and written
 * with the library's frame classes.
 *
 * <ul>
 * <li>Command numbers: the first is the LOGON's, then +1 (255 wraps to 1) after each ACK, the same
 * after a NACK; another number gets NACK 4. A processor other than its own gets NACK 6.
 * <li>U32: the data is one TLV order for {@link Terminal#handle(byte[])}; the ACK data is its reply.
 * <li>TEMPLATE: the data is TLV orders one after the other (each: FF8060 header, FF8061/FF70 when
 * present, then the additional data whose length DF8062 gives); they are handled in turn and the
 * ACK holds the reply to the last one, or to the first that gives an error (DF8066 not 0), where
 * handling stops. With "standin.apw.refuseTemplates=true" every TEMPLATE gets NACK 255.
 * <li>DISPLAY writes the text at its row and column; PRINT prints the text; LINEFEED prints n line
 * ends; CLEAR_SCREEN clears the screen; ENABLE maintenance display clears it and shows the banner
 * ("standin.apw.maintenanceBanner", default "MAINTENANCE") on line 0; DISABLE clears it.
 * <li>DATETIME: the coding of MaintenanceServiceProtocol (12 ASCII digits YYYYMMDDhhmm, twelve '0' =
 * no date): 'S' 1 sets the clock, 'S' 2 the call-scheduling date, 'G' 1 gives the clock, 'G' 2 the
 * clock then the call-scheduling date.
 * <li>FIRMWARE gives FC { FFA1 { DF80 name, DF81 info } ... } from "standin.apw.firmwares"
 * (name=info,... default "BOOT=1.00,SYSTEM=2.10").
 * <li>OCSP: the data goes to the processor's {@link Terminal#ocspResponses}.
 * <li>GET_CONFIG gives FC { FFA0+id { DF81 type, DF82 serial, DF83 "U32MS", DF84 version, DF85
 * 2048, DF86 SAP } ... }, one per processor ("standin.apw.processorType" default "U32",
 * "standin.apw.protocolVersion" default "1.0", the processor's serial, "standin.referenceId").
 * <li>"standin.apw.processors" (default 1) is the number of processors: ids from
 * "standin.apw.processorId" on (0..N-1 by default). The first is the terminal itself; each other one
 * serves its frames from a terminal state of its own ({@link Terminal#processor(int)}): the same
 * settings, its serial number ending in its processor id instead of the last character.
 * <li>CLOSE ends the session and {@link #run()} returns. U16, CHECK_CONFIG and the parameter
 * commands get NACK 2.
 * </ul>
 * LOGON fields: "standin.apw.processorId" (default 0), "standin.apw.version" (S/W version, default
 * "1.0"), "standin.apw.callInfo", "standin.apw.terminalInfo" (default the SAP code),
 * "standin.apw.state", "standin.callReason", and the terminal id "standin.serial".
 */
public class ApwLink {

    private static final int LOGON_NUMBER = 1;
    private static final int MAX_PROCESSOR_DATA = 2048;
    private static final String NO_DATE = "000000000000";

    /** TEMPLATE frames received by all links of this process, refused ones included (tests read the change). */
    public static final AtomicInteger templatesReceived = new AtomicInteger();

    private final Terminal terminal;
    private final DataInputStream in;
    private final OutputStream out;
    private final Properties settings;
    private final int processorId;
    private final int processors;

    public ApwLink(Terminal terminal, InputStream in, OutputStream out) {
        this.terminal = terminal;
        this.in = new DataInputStream(in);
        this.out = out;
        this.settings = terminal.getSettings();
        this.processorId = Integer.parseInt(get("standin.apw.processorId", "0"));
        this.processors = Integer.parseInt(get("standin.apw.processors", "1"));
    }

    public void run() throws IOException {
        send(new ProcessorFrameImpl(LOGON_NUMBER, Frame.FRAMETYPE_LOGON, processorId, logonData()));
        byte[] raw = readRaw();
        if (raw == null) {
            return;
        }
        if ((raw[3] & 0xFF) != Frame.FRAMETYPE_ACK) {
            throw new IOException("LOGON is not acknowledged (frame type " + (raw[3] & 0xFF) + ")");
        }
        int expected = LOGON_NUMBER;
        while ((raw = readRaw()) != null) {
            int type = raw[3] & 0xFF;
            if (type == Frame.FRAMETYPE_CLOSE) {
                terminal.closeSession();
                return;
            }
            if (answer(raw, raw[2] & 0xFF, type, expected)) {
                expected = expected == 0xFF ? 1 : expected + 1;
            }
        }
    }

    /** Answers one command frame; true when it got an ACK. */
    private boolean answer(byte[] raw, int number, int type, int expected) throws IOException {
        if (type == Frame.FRAMETYPE_U16CMD || type == Frame.FRAMETYPE_CHECKCONF || type == Frame.FRAMETYPE_WRITEPARAM
                || type == Frame.FRAMETYPE_READPARAM) {
            return nack(number, ReplyNack.RETCODE_UNKNOWNCOMMAND);
        }
        ProcessorFrameImpl frame = new ProcessorFrameImpl(ProcessorFrameImpl.DEFAULT_SUPPORTED_REVISIONS, FrameImpl.REVISION_P);
        try {
            frame.readObject(new ByteArrayInputStream(raw), -1);
        }
        catch (InvalidDataException e) {
            return nack(number, ReplyNack.RETCODE_INVALIDDATALENGTH);
        }
        catch (InterruptedException e) {
            throw new InterruptedIOException(e.getMessage());
        }
        if (number != expected) {
            return nack(number, ReplyNack.RETCODE_INVALIDFRAMENUMBER);
        }
        int pid = frame.getProcessorId();
        Terminal terminal = terminalOf(pid);
        if (terminal == null && !(type == Frame.FRAMETYPE_GETCONF && (pid == 0 || pid == 0xFF))) {
            return nack(number, ReplyNack.RETCODE_UNKNOWNPROCID);
        }
        byte[] data = frame.getData();
        switch (type) {
        case Frame.FRAMETYPE_U32CMD:
            return answerOrders(terminal, frame, Arrays.asList(data));
        case Frame.FRAMETYPE_TEMPLATE:
            templatesReceived.incrementAndGet();
            if (Boolean.parseBoolean(get("standin.apw.refuseTemplates", "false"))) {
                return nack(number, ReplyNack.RETCODE_UNSUPPORTEDCOMMAND);
            }
            List<byte[]> orders;
            try {
                orders = splitOrders(data);
            }
            catch (IOException e) {
                return nack(number, ReplyNack.RETCODE_INVALIDDATALENGTH);
            }
            return answerOrders(terminal, frame, orders);
        case Frame.FRAMETYPE_GETCONF:
            return ack(frame, config());
        case Frame.FRAMETYPE_DISPLAY:
            if (data.length < 3) {
                return nack(number, ReplyNack.RETCODE_INVALIDDATALENGTH);
            }
            terminal.display(data[0] & 0xFF, data[1] & 0xFF, text(data, 2));
            return ack(frame, null);
        case Frame.FRAMETYPE_PRINT:
            terminal.print(text(data, 0));
            return ack(frame, null);
        case Frame.FRAMETYPE_LINEFEED:
            if (data.length != 1) {
                return nack(number, ReplyNack.RETCODE_INVALIDDATALENGTH);
            }
            for (int i = 0; i < (data[0] & 0xFF); i++) {
                terminal.print("\n");
            }
            return ack(frame, null);
        case Frame.FRAMETYPE_CLEARSCREEN:
        case Frame.FRAMETYPE_DISABLEMAINTENANCEDISPLAY:
            terminal.clearScreen();
            return ack(frame, null);
        case Frame.FRAMETYPE_ENABLEMAINTENANCEDISPLAY:
            terminal.clearScreen();
            terminal.display(0, 0, get("standin.apw.maintenanceBanner", "MAINTENANCE"));
            return ack(frame, null);
        case Frame.FRAMETYPE_DATETIME:
            return dateTime(terminal, frame, data);
        case Frame.FRAMETYPE_FIRMWARE:
            return ack(frame, firmwares());
        case Frame.FRAMETYPE_OCSP:
            terminal.ocspResponses.add(data.clone());
            return ack(frame, null);
        default:
            return nack(number, ReplyNack.RETCODE_UNKNOWNCOMMAND);
        }
    }

    /**
     * Hands the orders to the terminal in turn and ACKs with the reply to the last, or to the first
     * in error; NACK 8 when the terminal cannot take an order.
     */
    private boolean answerOrders(Terminal terminal, ProcessorFrameImpl frame, List<byte[]> orders) throws IOException {
        byte[] reply = null;
        try {
            for (byte[] order : orders) {
                reply = terminal.handle(order);
                if (errorOf(reply) != 0) {
                    break;
                }
            }
        }
        catch (IOException e) {
            return nack(frame.getNumber(), ReplyNack.RETCODE_INTERNALERROR);
        }
        return ack(frame, reply);
    }

    private boolean dateTime(Terminal terminal, ProcessorFrameImpl frame, byte[] data) throws IOException {
        if (data.length < 2 || (data[1] != 1 && data[1] != 2)) {
            return nack(frame.getNumber(), ReplyNack.RETCODE_INVALIDDATALENGTH);
        }
        boolean schedule = data[1] == 2;
        if (data[0] == 'G') {
            byte[] clock = encodeDate(terminal.getClock());
            return ack(frame, schedule ? concat(clock, encodeDate(terminal.getCallScheduling())) : clock);
        }
        Calendar date;
        try {
            if (data[0] != 'S' || data.length != 15 || data[2] != 12) {
                throw new ParseException("DATETIME data", 0);
            }
            date = decodeDate(new String(data, 3, 12, StandardCharsets.US_ASCII));
            if (date == null && !schedule) {
                throw new ParseException("no date for the clock", 0);
            }
        }
        catch (ParseException e) {
            return nack(frame.getNumber(), ReplyNack.RETCODE_INVALIDDATALENGTH);
        }
        if (schedule) {
            terminal.setCallScheduling(date);
        }
        else {
            terminal.setClock(date);
        }
        return ack(frame, null);
    }

    private byte[] logonData() {
        ByteArrayOutputStream d = new ByteArrayOutputStream();
        field(d, "U32MS", 5);
        String[] version = get("standin.apw.version", "1.0").split("\\.");
        d.write(Integer.parseInt(version[0]));
        d.write(version.length > 1 ? Integer.parseInt(version[1]) : 0);
        field(d, get("standin.apw.callInfo", ""), 16);
        field(d, get("standin.apw.terminalInfo", get("standin.referenceId", "U32SAP01")), 16);
        field(d, get("standin.apw.state", ""), 20);
        d.write(processors);
        d.write(Integer.parseInt(get("standin.callReason", "0")));
        field(d, get("standin.serial", "SN0123456789"), 25);
        return d.toByteArray();
    }

    /** The terminal state of processor pid, or null for a processor that this link does not have. */
    private Terminal terminalOf(int pid) {
        if (pid < processorId || pid >= processorId + processors) {
            return null;
        }
        return pid == processorId ? terminal : terminal.processor(pid);
    }

    private byte[] config() {
        byte[] version = ascii(get("standin.apw.protocolVersion", "1.0"));
        ByteArrayOutputStream list = new ByteArrayOutputStream();
        for (int id = processorId; id < processorId + processors; id++) {
            byte[] processor = concat(tlv(new byte[] { (byte) 0xDF, (byte) 0x81 }, ascii(get("standin.apw.processorType", "U32"))),
                    tlv(new byte[] { (byte) 0xDF, (byte) 0x82 }, ascii(terminalOf(id).getSerial())),
                    tlv(new byte[] { (byte) 0xDF, (byte) 0x83 }, ascii("U32MS")),
                    tlv(new byte[] { (byte) 0xDF, (byte) 0x84 }, version),
                    tlv(new byte[] { (byte) 0xDF, (byte) 0x85 }, new byte[] { (byte) MAX_PROCESSOR_DATA, (byte) (MAX_PROCESSOR_DATA >> 8) }),
                    tlv(new byte[] { (byte) 0xDF, (byte) 0x86 }, ascii(get("standin.referenceId", "U32SAP01"))));
            byte[] entry = tlv(new byte[] { (byte) 0xFF, (byte) (0xA0 | id) }, processor);
            list.write(entry, 0, entry.length);
        }
        return tlv(new byte[] { (byte) 0xFC }, list.toByteArray());
    }

    private byte[] firmwares() {
        ByteArrayOutputStream list = new ByteArrayOutputStream();
        for (String entry : get("standin.apw.firmwares", "BOOT=1.00,SYSTEM=2.10").split(",")) {
            if (entry.trim().isEmpty()) {
                continue;
            }
            String[] p = entry.trim().split("=", 2);
            byte[] firmware = tlv(new byte[] { (byte) 0xFF, (byte) 0xA1 },
                    concat(tlv(new byte[] { (byte) 0xDF, (byte) 0x80 }, ascii(p[0])),
                            tlv(new byte[] { (byte) 0xDF, (byte) 0x81 }, ascii(p.length > 1 ? p[1] : ""))));
            list.write(firmware, 0, firmware.length);
        }
        return tlv(new byte[] { (byte) 0xFC }, list.toByteArray());
    }

    // ---------------------------------------------------------------------------------------------
    // Frames

    /** The next whole frame (length field included), or null when the host has closed the link. */
    private byte[] readRaw() throws IOException {
        int hi = in.read();
        if (hi == -1) {
            return null;
        }
        int lo = in.readUnsignedByte();
        int length = (hi << 8) | lo;
        byte[] raw = new byte[2 + Math.max(length, 2)];
        raw[0] = (byte) hi;
        raw[1] = (byte) lo;
        in.readFully(raw, 2, length);
        return raw;
    }

    private boolean ack(ProcessorFrameImpl command, byte[] data) throws IOException {
        if (data == null) {
            send(new ReplyAck(command.getNumber(), command.getProcessorId()));
        }
        else {
            send(new ProcessorFrameImpl(command.getNumber(), Frame.FRAMETYPE_ACK, command.getProcessorId(), data));
        }
        return true;
    }

    private boolean nack(int number, int code) throws IOException {
        send(new ReplyNack(number, code));
        return false;
    }

    /** One write and one flush per frame. */
    private void send(FrameImpl frame) throws IOException {
        out.write(frame.toBinary());
        out.flush();
    }

    // ---------------------------------------------------------------------------------------------
    // TLV orders

    /** Splits the data of a TEMPLATE frame into whole TLV orders. */
    static List<byte[]> splitOrders(byte[] data) throws IOException {
        List<byte[]> orders = new ArrayList<byte[]>();
        int p = 0;
        while (p < data.length) {
            int start = p;
            int[] header = readTlv(data, p);
            if (!tagIs(data, p, 0xFF, 0x80, 0x60)) {
                throw new IOException("Not a TLV order at " + p);
            }
            long additional = -1;
            for (int q = header[0]; q < header[1];) {
                int[] t = readTlv(data, q);
                if (tagIs(data, q, 0xDF, 0x80, 0x62) && t[1] - t[0] == 8) {
                    additional = le4(data, t[0] + 4);
                }
                q = t[1];
            }
            if (additional < 0) {
                throw new IOException("TLV order without DF8062 at " + start);
            }
            p = header[1];
            while (p < data.length && (tagIs(data, p, 0xFF, 0x80, 0x61) || tagIs(data, p, 0xFF, 0x70))) {
                p = readTlv(data, p)[1];
            }
            if (p + additional > data.length) {
                throw new IOException("Additional data beyond the template at " + start);
            }
            p += (int) additional;
            orders.add(Arrays.copyOfRange(data, start, p));
        }
        return orders;
    }

    /** The DF8066 error code of a reply, 0 when it has none. */
    private static int errorOf(byte[] reply) {
        try {
            int[] header = readTlv(reply, 0);
            for (int q = header[0]; q < header[1];) {
                int[] t = readTlv(reply, q);
                if (tagIs(reply, q, 0xDF, 0x80, 0x66) && t[1] > t[0]) {
                    return reply[t[0]] & 0xFF;
                }
                q = t[1];
            }
        }
        catch (IOException e) {
            // not a TLV reply: no error code
        }
        return 0;
    }

    /** The TLV at off (BER tag, length 1-4 bytes): {start of value, end}. */
    private static int[] readTlv(byte[] b, int off) throws IOException {
        int p = off;
        if (p >= b.length) {
            throw new IOException("TLV expected at " + off);
        }
        if ((b[p++] & 0x1F) == 0x1F) {
            while (p < b.length && (b[p] & 0x80) != 0) {
                p++;
            }
            p++;
        }
        if (p >= b.length) {
            throw new IOException("Truncated TLV at " + off);
        }
        int length = b[p++] & 0xFF;
        if (length >= 0x80) {
            int n = length & 0x7F;
            length = 0;
            for (int i = 0; i < n; i++) {
                if (p >= b.length) {
                    throw new IOException("Truncated TLV at " + off);
                }
                length = (length << 8) | (b[p++] & 0xFF);
            }
        }
        if (length < 0 || p + length > b.length) {
            throw new IOException("Truncated TLV at " + off);
        }
        return new int[] { p, p + length };
    }

    private static boolean tagIs(byte[] b, int off, int... tag) {
        if (off + tag.length > b.length) {
            return false;
        }
        for (int i = 0; i < tag.length; i++) {
            if ((b[off + i] & 0xFF) != tag[i]) {
                return false;
            }
        }
        return true;
    }

    private static long le4(byte[] b, int off) {
        long v = 0;
        for (int i = 3; i >= 0; i--) {
            v = (v << 8) | (b[off + i] & 0xFF);
        }
        return v;
    }

    /** A TLV with the minimal length form. */
    private static byte[] tlv(byte[] tag, byte[] value) {
        ByteArrayOutputStream t = new ByteArrayOutputStream();
        t.write(tag, 0, tag.length);
        int n = value.length;
        if (n >= 0x10000) {
            t.write(0x83);
            t.write(n >> 16);
            t.write(n >> 8);
        }
        else if (n >= 0x100) {
            t.write(0x82);
            t.write(n >> 8);
        }
        else if (n >= 0x80) {
            t.write(0x81);
        }
        t.write(n);
        t.write(value, 0, n);
        return t.toByteArray();
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers

    private static byte[] encodeDate(Calendar date) {
        if (date == null) {
            return ascii(NO_DATE);
        }
        return ascii(String.format("%1$tY%1$tm%1$td%1$tH%1$tM", date));
    }

    /** The date of 12 ASCII digits YYYYMMDDhhmm, null for twelve '0'. */
    private static Calendar decodeDate(String text) throws ParseException {
        if (text.equals(NO_DATE)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
        format.setLenient(false);
        Calendar date = Calendar.getInstance();
        date.setTime(format.parse(text));
        return date;
    }

    /** Text up to the first NUL. */
    private static String text(byte[] b, int off) {
        int end = off;
        while (end < b.length && b[end] != 0) {
            end++;
        }
        return new String(b, off, end - off);
    }

    private static void field(ByteArrayOutputStream d, String value, int length) {
        byte[] v = Arrays.copyOf(ascii(value), length);
        for (int i = value.length(); i < length; i++) {
            v[i] = ' ';
        }
        d.write(v, 0, length);
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream c = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            c.write(p, 0, p.length);
        }
        return c.toByteArray();
    }

    private String get(String key, String dflt) {
        return settings.getProperty(key, dflt);
    }
}
