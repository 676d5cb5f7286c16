package com.alnolix.protocol.millennium;

import com.alnolix.millennium.StateSnapshot;
import com.alnolix.protocol.CommandBlocksException;
import com.alnolix.protocol.MSPStateSnapshot;
import com.alnolix.protocol.MessageTransmitable;
import com.alnolix.protocol.Persistent;
import com.alnolix.protocol.ProtocolException;
import com.alnolix.protocol.millennium.apw.ApplicativeProtocolWrapper;
import com.alnolix.protocol.millennium.apw.CmdClearScreen;
import com.alnolix.protocol.millennium.apw.CmdDateTime;
import com.alnolix.protocol.millennium.apw.CmdDisableMaintenanceDisplay;
import com.alnolix.protocol.millennium.apw.CmdDisplay;
import com.alnolix.protocol.millennium.apw.CmdEnableMaintenanceDisplay;
import com.alnolix.protocol.millennium.apw.CmdLinefeed;
import com.alnolix.protocol.millennium.apw.CmdOCSP;
import com.alnolix.protocol.millennium.apw.CmdPrint;
import com.alnolix.protocol.millennium.apw.CmdTemplate;
import com.alnolix.protocol.millennium.apw.CmdU16;
import com.alnolix.protocol.millennium.apw.CmdU32;
import com.alnolix.protocol.millennium.apw.CommandFrame;
import com.alnolix.protocol.millennium.apw.Frame;
import com.alnolix.protocol.millennium.apw.FrameImpl;
import com.alnolix.protocol.millennium.apw.InvalidDataException;
import com.alnolix.protocol.millennium.apw.LogonData;
import com.alnolix.protocol.millennium.apw.ReplyFrame;
import com.alnolix.protocol.millennium.apw.ReplyNack;
import com.alnolix.protocol.millennium.apw.TerminalFirmwares;
import com.alnolix.protocol.millennium.apw.UnsupportedCommandException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.Logger;

/**
 * Millennium part for the Maintenance Service Protocol (MSP), the protocol of remote terminals.
 * It carries the TLV orders over an {@link ApplicativeProtocolWrapper} (APW), which it holds
 * (see {@link #getProtocolImpl()}).
 *
 * <p>
 * MSP over APW:
 * <ul>
 * <li>The session opens with the terminal's LOGON frame. If the APW is not connected yet, MSP
 * connects it (waits for LOGON) before its first frame.
 * <li>Each TLV order, as <code>Persistent.save</code> writes it, is the data of one U32 command
 * frame (type 2) for the processor given, or of one U16 command frame (type 3) when the terminal
 * logged on as "HSCMS". The reply order is the data of the terminal's ACK. A NACK 255 gives
 * {@link UnsupportedCommandException}; another NACK that APW hands back gives
 * {@link ProtocolException} with its code (APW itself throws for codes 1 to 8).
 * <li>Command blocks: after {@link #startBlock()}, the saved orders are put one after the other in
 * a buffer, sent as a TEMPLATE frame (type 9) that MSP numbers with
 * <code>getNextFrameNumber()</code>; the terminal's ACK holds the reply to the last order of the
 * template. The buffer is flushed when the next order would not fit in
 * <code>getTemplateFrameSize() - 5</code> bytes; that order then starts the next buffer, and
 * {@link #isBlockSent()} is true until the next {@link #readMessage(Persistent)}, which reads the
 * reply to the flushed template. {@link #sendBlock()} sends the rest and ends the block;
 * {@link #stopBlock()} ends it without sending.
 * <li>A terminal that refuses templates (NACK 255, or a revision without TEMPLATE) turns command
 * blocks off: {@link #sendBlock()} throws {@link UnsupportedCommandException}, and
 * {@link #supportsCommandBlocks()} is false from then on, so that the caller sends the orders again
 * without blocks. When a flushed template is refused, the orders written after it are dropped
 * until that <code>sendBlock()</code>.
 * <li>Display, printer, clock, firmware and OCSP calls each send their own APW command frame to
 * the processor given.
 * </ul>
 *
 * <p>
 * Date coding of the DATETIME frames (the code does not fix it; decided here): a date is 12 ASCII
 * digits <code>YYYYMMDDhhmm</code> (month 01-12, hours 00-23, no seconds), taken from the fields of
 * the calendar given; a date read back is in the default time zone. Twelve '0' stand for "no
 * date". The command data is 'S' or 'G', then 1 or 2, then for 'S' the length 12 and the date:
 * <ul>
 * <li>'S' 1 sets the terminal clock; 'S' 2 sets the call-scheduling date ("no date" clears it);
 * <li>the ACK to 'G' 1 holds the clock (12 bytes);
 * <li>the ACK to 'G' 2 holds the clock then the call-scheduling date (24 bytes);
 * {@link #getCallSchedulingDateTime()} gives null when none is set.
 * </ul>
 */
public class MaintenanceServiceProtocol
        implements MessageTransmitable,
                   Serializable
{
    /**
     * Bytes of a TEMPLATE frame that are not order data.
     */
    static public final int TEMPLATE_OVERHEAD = 5;

    /**
     * 4 digits of year, then 2 each for month, day, hour and minute: 4+2+2+2+2 = 12 ASCII digits.
     */
    static public final int DATE_LENGTH = 12;

    /**
     * Sent for a null calendar and decoded back to null.
     */
    static public final String NO_DATE = "000000000000";

    static private final String DATE_FORMAT = "yyyyMMddHHmm";

    /**
     * Creates the protocol over an APW for the given processor.
     *
     * @param apw the wrapper of the link; it may still be waiting for LOGON.
     * @param processorId the processor the frames are addressed to.
     * @param useCommandBlock whether orders may be grouped in TEMPLATE frames.
     */
    public MaintenanceServiceProtocol(ApplicativeProtocolWrapper apw,
                                      int processorId,
                                      boolean useCommandBlock)
    {
        this.apw = apw;
        this.processorId = processorId;
        this.useCommandBlock = useCommandBlock;
    }

    /**
     * Restores a session saved by {@link #getStateSnapshot()} over new streams.
     */
    public MaintenanceServiceProtocol(InputStream in,
                                      OutputStream out,
                                      MSPStateSnapshot snapshot)
    {
        // The command type and last reply come back with the snapshot, so readMessage works at
        // once; no command block is restored, so the session starts outside a block.
        apw = new ApplicativeProtocolWrapper(in, out, snapshot.getApwSnapshot());
        commandType = snapshot.getCommandType();
        processorId = snapshot.getProcessorId();
        lastReceivedFrame = snapshot.getLastReceivedFrame();
        useCommandBlock = snapshot.getUseCommandBlock();
    }

    public StateSnapshot getStateSnapshot()
    {
        return new MSPStateSnapshot(commandType, processorId, lastReceivedFrame, apw.getStateSnapshot(), useCommandBlock);
    }

    /**
     * @return the ApplicativeProtocolWrapper that carries the frames.
     */
    public Object getProtocolImpl()
    {
        return apw;
    }

    public synchronized void writeMessage(Persistent msg)
        throws CommandBlocksException,
               IOException
    {
        // The order is serialised before anything is sent, so a save failure sends nothing and
        // leaves the block unchanged.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        msg.save(bytes);
        byte[] data = bytes.toByteArray();

        try
        {
            if (block == null)
            {
                // getCommandType may wait for the terminal's LOGON before the first order.
                CommandFrame cmd;
                if (getCommandType() == Frame.FRAMETYPE_U16CMD)
                    cmd = new CmdU16(0, data);
                else
                    cmd = new CmdU32(0, processorId, data);
                // A NACK throws inside execute before this assignment, so the previous reply stays
                // in place.
                lastReceivedFrame = execute(cmd);
                return;
            }

            // Each write clears the flag, so it is true only right after the write that flushed a
            // template.
            blockSent = false;
            // Only a non-empty buffer is flushed, so an order larger than the whole template still
            // goes alone into an empty buffer. Example: a template size of 512 leaves 507 data
            // bytes; with 500 buffered, a 10-byte order (510 > 507) flushes the 500 and starts the
            // next buffer.
            if ((block.size() > 0) && (block.size() + data.length > apw.getTemplateFrameSize() - TEMPLATE_OVERHEAD))
            {
                blockSent = sendTemplate();
                // The buffer is reset even after a refusal, so it never holds orders already
                // tried.
                block.reset();
            }
            // After a refusal, later orders are dropped; sendBlock then throws, and the caller
            // sends them again without blocks.
            if (!blockRefused)
                block.write(data);
        }
        catch (InterruptedException e)
        {
            throw new InterruptedIOException("Operation is interrupted");
        }
    }

    public synchronized void readMessage(Persistent msg)
        throws IOException
    {
        // This is null only before any reply, as right after creation or after a restore without a
        // saved reply.
        if (lastReceivedFrame == null)
            throw new ProtocolException("No reply has been received from the terminal");
        // Reading the reply ends the flushed-template state that isBlockSent reports.
        blockSent = false;
        msg.load(new ByteArrayInputStream(lastReceivedFrame.getData()));
    }

    public boolean supportsCommandBlocks()
    {
        return useCommandBlock;
    }

    public boolean isBlockSent()
        throws CommandBlocksException
    {
        return blockSent;
    }

    public synchronized void startBlock()
        throws CommandBlocksException
    {
        checkCommandBlocks();
        // Starting again drops any orders of a previous block that were not sent.
        block = new ByteArrayOutputStream();
        blockSent = false;
        blockRefused = false;
    }

    public synchronized void stopBlock()
        throws CommandBlocksException
    {
        checkCommandBlocks();
        // A refusal seen during the block turns blocks off for the rest of the session, as
        // sendBlock does.
        if (blockRefused)
            useCommandBlock = false;
        block = null;
        blockSent = false;
        blockRefused = false;
    }

    public synchronized void sendBlock()
        throws CommandBlocksException,
               IOException
    {
        checkCommandBlocks();
        if (block == null)
            throw new CommandBlocksException("No command block is started");

        try
        {
            // The refusal is taken before the state is cleared, so the block is ended even when
            // this method then throws.
            boolean refused = blockRefused;
            // An empty buffer sends no template.
            if (!refused && (block.size() > 0))
                refused = !sendTemplate();
            block = null;
            blockSent = false;
            blockRefused = false;
            if (refused)
            {
                // From here on, supportsCommandBlocks is false and every block call throws
                // CommandBlocksException.
                useCommandBlock = false;
                throw new UnsupportedCommandException("Command blocks are refused by the terminal");
            }
        }
        catch (InterruptedException e)
        {
            throw new InterruptedIOException("Operation is interrupted");
        }
    }

    /**
     * Closes the APW session with the exit code "no error".
     */
    public synchronized void disconnect()
        throws IOException,
               InterruptedException
    {
        apw.disconnect();
    }

    /**
     * Closes the APW session with the given exit code (10 asks the terminal to call again).
     */
    public synchronized void disconnect(int exitCode)
        throws IOException,
               InterruptedException
    {
        apw.disconnect(exitCode);
    }

    public synchronized TerminalFirmwares getFirmwares()
        throws IOException,
               InterruptedException
    {
        connectIfNeeded();
        return apw.getFirmwares();
    }

    public synchronized Calendar getTerminalDateTime()
        throws IOException,
               InterruptedException
    {
        // The clock is the first 12 bytes of the ACK data.
        return decodeDate(execute(new CmdDateTime(0, processorId, false, false, null)).getData(), 0);
    }

    public synchronized void setTerminalDateTime(Calendar date)
        throws IOException,
               InterruptedException
    {
        execute(new CmdDateTime(0, processorId, true, false, encodeDate(date)));
    }

    public synchronized Calendar getCallSchedulingDateTime()
        throws IOException,
               InterruptedException
    {
        // The ACK to 'G' 2 holds the clock first, so the scheduling date starts at byte 12; twelve
        // '0' give null.
        return decodeDate(execute(new CmdDateTime(0, processorId, false, true, null)).getData(), DATE_LENGTH);
    }

    public synchronized void setCallSchedulingDateTime(Calendar date)
        throws IOException,
               InterruptedException
    {
        // A null date is sent as twelve '0', which clears the scheduling date.
        execute(new CmdDateTime(0, processorId, true, true, encodeDate(date)));
    }

    /**
     * Turns the terminal's maintenance (debug) display on or off.
     */
    public synchronized void setMaintenanceDisplay(boolean on)
        throws IOException,
               InterruptedException
    {
        if (on)
            execute(new CmdEnableMaintenanceDisplay(0, processorId));
        else
            execute(new CmdDisableMaintenanceDisplay(0, processorId));
    }

    public synchronized void clearScreen()
        throws IOException,
               InterruptedException
    {
        execute(new CmdClearScreen(0, processorId));
    }

    public synchronized void displayString(String text, int line, int column)
        throws IOException,
               InterruptedException
    {
        execute(new CmdDisplay(0, processorId, text, line, column));
    }

    public synchronized void printString(String text)
        throws IOException,
               InterruptedException
    {
        execute(new CmdPrint(0, processorId, text));
    }

    public synchronized void feedLines(int lines)
        throws IOException,
               InterruptedException
    {
        execute(new CmdLinefeed(0, processorId, lines));
    }

    public synchronized void sendOCSPResponseToTerminal(byte[] response)
        throws IOException,
               InterruptedException
    {
        execute(new CmdOCSP(0, processorId, response));
    }

    private void connectIfNeeded()
        throws IOException,
               InterruptedException
    {
        // When APW is not logged on yet, this waits for the terminal's LOGON.
        if (!apw.isLoggedOn())
            apw.connect();
    }

    /**
     * U16 when the terminal logged on as "HSCMS", U32 otherwise; known once LOGON is received.
     */
    private int getCommandType()
        throws IOException,
               InterruptedException
    {
        connectIfNeeded();
        // The type is computed once from the LOGON data, then kept; it also travels in the
        // snapshot.
        if (commandType == 0)
        {
            if (LogonData.MAINTAPPSIG_HSC.equals(apw.getLogonData().getLogonInfo()))
                commandType = Frame.FRAMETYPE_U16CMD;
            else
                commandType = Frame.FRAMETYPE_U32CMD;
        }
        return commandType;
    }

    /**
     * Sends a command and returns the ACK; a NACK that APW hands back is thrown.
     */
    private FrameImpl execute(CommandFrame cmd)
        throws IOException,
               InterruptedException
    {
        connectIfNeeded();
        ReplyFrame reply = apw.executeCommand(cmd);
        if (reply instanceof ReplyNack)
        {
            int code = ((ReplyNack) reply).getReturnCode();
            // NACK 255 gets its own exception, so callers can tell an unknown command from a
            // refused one.
            if (code == ReplyNack.RETCODE_UNSUPPORTEDCOMMAND)
                throw new UnsupportedCommandException("Command " + cmd + " is not supported by the terminal");
            throw new ProtocolException(code, "Command " + cmd + " is refused by the terminal (NACK " + code + ")");
        }
        // Any reply that is not a NACK is cast to FrameImpl and taken as the ACK.
        return (FrameImpl) reply;
    }

    /**
     * Sends the buffer as a TEMPLATE frame and keeps the reply.
     *
     * @return false if the terminal refuses templates.
     */
    private boolean sendTemplate()
        throws IOException,
               InterruptedException
    {
        connectIfNeeded();
        // The number is saved so that the one taken for this template can be given back if APW
        // refuses the template before sending it.
        int previousNumber = apw.getFrameNumber();
        CmdTemplate cmd = new CmdTemplate(apw.getNextFrameNumber(), processorId, block.toByteArray());
        ReplyFrame reply;
        try
        {
            reply = apw.executeCommand(cmd);
        }
        catch (UnsupportedCommandException e)
        {
            // Refused by revision before sending: the number is not used.
            apw.setFrameNumber(previousNumber);
            reply = null;
        }
        // A refusal by revision (null reply) and NACK 255 both mean templates are refused;
        // blockRefused then drops later orders.
        if ((reply == null)
                || ((reply instanceof ReplyNack) && (((ReplyNack) reply).getReturnCode() == ReplyNack.RETCODE_UNSUPPORTEDCOMMAND)))
        {
            logger.info("The terminal refuses command blocks");
            blockRefused = true;
            return false;
        }
        // Any other NACK concerns the orders, not blocks, so it is thrown and blocks stay on.
        if (reply instanceof ReplyNack)
        {
            int code = ((ReplyNack) reply).getReturnCode();
            throw new ProtocolException(code, "Command " + cmd + " is refused by the terminal (NACK " + code + ")");
        }
        // This ACK answers the last order of the template; the next readMessage reads it.
        lastReceivedFrame = (FrameImpl) reply;
        return true;
    }

    private void checkCommandBlocks()
        throws CommandBlocksException
    {
        // A refusal clears this flag, so after one, every block call throws.
        if (!useCommandBlock)
            throw new CommandBlocksException("Command blocks not supported");
    }

    private static byte[] encodeDate(Calendar date)
    {
        if (date == null)
            return NO_DATE.getBytes(StandardCharsets.US_ASCII);
        // Fields are taken from the calendar in its own time zone, giving the 4+2+2+2+2 = 12
        // digits.
        return String.format("%1$tY%1$tm%1$td%1$tH%1$tM", date).getBytes(StandardCharsets.US_ASCII);
    }

    private static Calendar decodeDate(byte[] data, int offset)
        throws InvalidDataException
    {
        // For the scheduling date (offset 12), the reply needs at least 24 bytes.
        if ((data == null) || (data.length < offset + DATE_LENGTH))
            throw new InvalidDataException("DATETIME reply is too short: " + ((data == null) ? 0 : data.length) + " bytes");
        String text = new String(data, offset, DATE_LENGTH, StandardCharsets.US_ASCII);
        if (text.equals(NO_DATE))
            return null;
        // A new formatter is made per call because SimpleDateFormat is not thread-safe;
        // non-lenient parsing rejects month 13 or hour 24 instead of rolling them over.
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        format.setLenient(false);
        try
        {
            // The text is parsed in the default time zone, and the returned calendar uses it too.
            Calendar date = Calendar.getInstance();
            date.setTime(format.parse(text));
            return date;
        }
        catch (ParseException e)
        {
            throw new InvalidDataException("Invalid date in DATETIME reply: " + text);
        }
    }

    protected static final Logger logger = Logger.getLogger("Millennium.MaintenanceServiceProtocol");

    private ApplicativeProtocolWrapper apw;

    /**
     * Frame.FRAMETYPE_U32CMD or FRAMETYPE_U16CMD; 0 until the LOGON is known.
     */
    private int commandType;
    private int processorId;
    private FrameImpl lastReceivedFrame;
    private boolean useCommandBlock;

    /**
     * Orders of the current command block; null outside a block.
     */
    private ByteArrayOutputStream block;
    private boolean blockSent;
    /**
     * Set once a template of this block is refused; startBlock, stopBlock and sendBlock reset it.
     */
    private boolean blockRefused;
}
