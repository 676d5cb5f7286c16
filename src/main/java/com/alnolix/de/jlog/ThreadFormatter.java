package com.alnolix.de.jlog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formats a record on one line: time, level, thread id, logger and message, followed by the stack
 * trace of the thrown exception if there is one.
 */
public class ThreadFormatter extends Formatter
{
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public ThreadFormatter()
    {
    }

    @Override
    public String format(LogRecord record)
    {
        StringBuilder sb = new StringBuilder();
        // A new SimpleDateFormat for each record, since that class is not thread-safe and none is
        // shared.
        sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(record.getMillis())));
        sb.append(' ').append(record.getLevel().getName());
        sb.append(" [thread ").append(record.getThreadID()).append(']');
        sb.append(' ').append(record.getLoggerName());
        // formatMessage applies the record's resource bundle and parameters.
        sb.append(": ").append(formatMessage(record));
        // Uses the platform line separator, so output differs between systems.
        sb.append(LINE_SEPARATOR);
        if (record.getThrown() != null)
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // The trace includes the causes and ends with its own line break, so nothing is
            // appended after it.
            record.getThrown().printStackTrace(pw);
            pw.flush();
            sb.append(sw);
        }
        return sb.toString();
    }
}
