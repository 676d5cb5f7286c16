package com.alnolix.util.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

/**
 * Per-thread log files. After {@link #addThread}, the records that the calling thread emits on
 * the named loggers (and on their child loggers) are also written, in append mode, to the given
 * file, until the thread calls {@link #removeThread}. Calls may nest; each removeThread undoes the
 * latest addThread of the thread. A file is closed when no thread writes to it any more.
 */
public class LoggerFileHandler extends Handler
{
    /**
     * A single handler instance is added to every logger. The per-thread routing happens in
     * publish.
     */
    private static final LoggerFileHandler instance = new LoggerFileHandler();

    /** Loggers the handler is installed on; kept so that they are not collected with it. */
    private static final List<Logger> installedLoggers = new ArrayList<Logger>();
    private static final Set<String> installedNames = new HashSet<String>();

    /** Open files by canonical path. */
    private static final Map<String, LogFile> files = new HashMap<String, LogFile>();

    /** Registrations of each thread, latest first. */
    private static final Map<Thread, Deque<Registration>> threads = new HashMap<Thread, Deque<Registration>>();

    private LoggerFileHandler()
    {
    }

    /**
     * Starts writing the current thread's records of the named loggers to a file.
     *
     * @param logFile the file path; its directory is created if needed
     * @param loggerNames the names of the loggers to write
     * @throws IOException if the file cannot be opened
     */
    public static void addThread(String logFile, List<String> loggerNames) throws IOException
    {
        File file = new File(logFile);
        // The canonical path makes different spellings of one file share one LogFile and one
        // stream.
        String path = file.getCanonicalPath();
        synchronized (LoggerFileHandler.class)
        {
            LogFile target = files.get(path);
            if (target == null)
            {
                // getAbsoluteFile() gives a bare file name a parent directory, so that
                // getParentFile() does not return null for it.
                File dir = file.getAbsoluteFile().getParentFile();
                if (dir != null && !dir.isDirectory() && !dir.mkdirs())
                {
                    throw new IOException("Cannot create log directory " + dir);
                }
                // If the open fails, nothing has been counted or registered yet, so the maps stay
                // consistent.
                target = new LogFile(path, new FileOutputStream(file, true));
                files.put(path, target);
            }
            // users counts the registrations, across all threads, that still write to this file.
            target.users++;

            // Duplicate names are removed here. Each logger receives the handler at most once,
            // because installedNames remembers it, and the handler is never removed.
            Set<String> names = new HashSet<String>(loggerNames);
            for (String name : names)
            {
                if (installedNames.add(name))
                {
                    Logger logger = Logger.getLogger(name);
                    logger.addHandler(instance);
                    installedLoggers.add(logger);
                }
            }

            Thread thread = Thread.currentThread();
            Deque<Registration> stack = threads.get(thread);
            if (stack == null)
            {
                stack = new ArrayDeque<Registration>();
                threads.put(thread, stack);
            }
            // Only the top registration is used in publish. A nested addThread therefore replaces
            // the outer one until its removeThread.
            stack.push(new Registration(target, names));
        }
    }

    /**
     * Stops the latest {@link #addThread} of the current thread; does nothing if there is none.
     */
    public static void removeThread()
    {
        synchronized (LoggerFileHandler.class)
        {
            Thread thread = Thread.currentThread();
            Deque<Registration> stack = threads.get(thread);
            if (stack == null)
            {
                return;
            }
            Registration registration = stack.pop();
            if (stack.isEmpty())
            {
                // The empty stack is removed so that the map does not keep a finished Thread
                // reachable.
                threads.remove(thread);
            }
            LogFile target = registration.file;
            // The file is closed only when its last registration, from any thread, is popped.
            if (--target.users == 0)
            {
                files.remove(target.path);
                target.handler.close();
            }
        }
    }

    @Override
    public void publish(LogRecord record)
    {
        Registration registration;
        synchronized (LoggerFileHandler.class)
        {
            Deque<Registration> stack = threads.get(Thread.currentThread());
            registration = (stack == null) ? null : stack.peek();
            // A record reaches this handler once per installed logger on its way up the logger
            // tree; it is written once.
            if (registration == null || registration.lastRecord == record || !registration.covers(record.getLoggerName()))
            {
                return;
            }
            registration.lastRecord = record;
        }
        // The write happens outside the lock, so a slow write does not block other threads. The
        // file cannot close meanwhile, because this thread's registration still counts as one of
        // its users, and only this thread can pop it.
        registration.file.handler.publish(record);
        // Flushing after each record keeps the file current while the stream stays open.
        registration.file.handler.flush();
    }

    @Override
    public void flush()
    {
    }

    @Override
    public void close()
    {
    }

    private static final class LogFile
    {
        final String path;
        final StreamHandler handler;
        int users;

        LogFile(String path, FileOutputStream out)
        {
            this.path = path;
            this.handler = new StreamHandler(out, new SimpleFormatter());
            this.handler.setErrorManager(new ErrorManager());
            // A StreamHandler is limited to INFO by default. ALL leaves the filtering to the
            // loggers' levels.
            this.handler.setLevel(java.util.logging.Level.ALL);
        }
    }

    private static final class Registration
    {
        final LogFile file;
        final Set<String> loggerNames;
        LogRecord lastRecord;

        Registration(LogFile file, Set<String> loggerNames)
        {
            this.file = file;
            this.loggerNames = loggerNames;
        }

        /** True for a listed logger or a child of one. */
        boolean covers(String loggerName)
        {
            // "a.b.c" checks "a.b.c", then "a.b", then "a". A record from a logger without a name
            // is never covered.
            for (String name = loggerName; name != null; )
            {
                if (loggerNames.contains(name))
                {
                    return true;
                }
                int dot = name.lastIndexOf('.');
                name = (dot == -1) ? null : name.substring(0, dot);
            }
            return false;
        }
    }
}
