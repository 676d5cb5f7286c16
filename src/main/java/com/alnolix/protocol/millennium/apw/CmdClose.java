/*
 * The CLOSE command frame, built either for sending with an exit code or from a received frame's
 * raw bytes. Its single data byte must be one of the listed exit codes. readFrame builds it to
 * detect a peer close, and disconnect sends it.
 */
package com.alnolix.protocol.millennium.apw;

import com.alnolix.millennium.util.ByteUtils;
import com.alnolix.naming.u32.RevisionData;

import java.util.ArrayList;

public class CmdClose extends ProcessorFrameImpl implements CommandFrame {
    public static final int EXITCODE_NOERROR = 0;
    public static final int EXITCODE_INVALIDDATALENGTH = 1;
    public static final int EXITCODE_UNKNOWNCOMMAND = 2;
    public static final int EXITCODE_TIMEOUT = 3;
    public static final int EXITCODE_INVALIDFRAMENUMBER = 4;
    public static final int EXITCODE_RXTXBUFFEROVERFLOW = 5;
    public static final int EXITCODE_UNKNOWNPROCID = 6;
    public static final int EXITCODE_UNEXPECTEDFRAME = 7;
    public static final int EXITCODE_INTERNALERROR = 8;
    public static final int EXITCODE_SWITCHTONATIVEDOWNLOAD = 9;
    public static final int EXITCODE_CALLAGAINLATER = 10;
    public static final int EXITCODE_FILENOTAVAILABLE = 11;
    public static final int EXITCODE_SCRIPTSERVERCONFERROR = 12;
    public static final int EXITCODE_DOWNLOADCAMPAIGNEXPIRED = 13;
    public static final int EXITCODE_BLOCKINGCOMMAND = 14;
    /**
     * No code 15 is defined, so a CLOSE carrying 15 fails validateData.
     */
    public static final int EXITCODE_INVALIDSERVERERROR = 16;

    /**
     * validateData checks the received exit byte against this list.
     */
    public static final int[] EXIT_CODES = {EXITCODE_NOERROR, EXITCODE_INVALIDDATALENGTH, EXITCODE_UNKNOWNCOMMAND, EXITCODE_TIMEOUT, EXITCODE_INVALIDFRAMENUMBER,
            EXITCODE_RXTXBUFFEROVERFLOW, EXITCODE_UNKNOWNPROCID, EXITCODE_UNEXPECTEDFRAME, EXITCODE_INTERNALERROR, EXITCODE_SWITCHTONATIVEDOWNLOAD,
            EXITCODE_CALLAGAINLATER, EXITCODE_FILENOTAVAILABLE, EXITCODE_SCRIPTSERVERCONFERROR, EXITCODE_DOWNLOADCAMPAIGNEXPIRED, EXITCODE_BLOCKINGCOMMAND,
            EXITCODE_INVALIDSERVERERROR};

    protected CmdClose(RevisionData revision) {
        super(revision);
    }

    /**
     * Keeps the raw bytes already read, so the typed frame can be parsed from them without reading
     * the stream again.
     */
    protected CmdClose(RevisionData revision, ArrayList<Byte> lIn) {
        super(revision);
        super.listIn = lIn;
    }

    /**
     * The exit code is truncated to one byte and sent for processor 0.
     */
    public CmdClose(int number, int exitCode) {
        super(number, FRAMETYPE_CLOSE, 0, ByteUtils.byteToByteArray((byte) exitCode));
    }

    protected void validateType(int type) {
        super.validateType(type);
        if (type != FRAMETYPE_CLOSE)
            throw new IllegalArgumentException("Invalid type of command frame: " + type);
    }

    /**
     * Compares the first data byte as a signed value against each known code; every code is below
     * 128, so codes in the list match directly.
     */
    protected void validateData(byte[] data) {
        if ((data == null) || (data.length < 1))
            throw new IllegalArgumentException("Invalid CLOSE command data");
        boolean ok = false;
        for (int i = 0; i < EXIT_CODES.length; i++)
            if (data[0] == EXIT_CODES[i]) {
                ok = true;
                break;
            }
        if (!ok)
            throw new IllegalArgumentException("Unknown exit code: " + data[0]);
    }

    public String toString() {
        return "CLOSE=" + super.toString();
    }

}
