package com.alnolix.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A directory given by a '/'-separated path, with its size and date. A null or empty path is the
 * root.
 */
public class Directory implements Serializable
{
    private static final long serialVersionUID = 1L;

    protected String path;
    protected long size;
    protected long dateTime;

    /**
     * The fields are set directly: subclasses may not be ready for {@link #setPath} yet.
     */
    public Directory(String path, long size, long dateTime)
    {
        this.path = path;
        this.size = size;
        this.dateTime = dateTime;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public long getSize()
    {
        return size;
    }

    public long getDateTime()
    {
        return dateTime;
    }

    /**
     * @return the last segment of the path (the whole path if it has no '/'), or null for the
     *         root
     */
    public String getDirectoryName()
    {
        if (path == null || path.length() == 0)
        {
            return null;
        }
        // A trailing '/' gives "": "a/b/" has the name "", and "a/b" has "b".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * @return the text before the last '/', or null if there is none ("a/b" gives "a", "a" gives
     *         null)
     */
    public static String extractPathName(String path)
    {
        if (path == null)
        {
            return null;
        }
        int index = path.lastIndexOf('/');
        // "/a" gives "", not null, because the '/' is at index 0.
        return (index == -1) ? null : path.substring(0, index);
    }

    /**
     * @return the segments of the path, empty segments left out
     */
    public static String[] parsePath(String path)
    {
        List<String> segments = new ArrayList<String>();
        if (path != null)
        {
            // Leading, doubled and trailing '/' give empty strings here, which are dropped:
            // "//a//b/" gives ["a", "b"].
            for (String segment : path.split("/"))
            {
                if (segment.length() > 0)
                {
                    segments.add(segment);
                }
            }
        }
        return segments.toArray(new String[segments.size()]);
    }

    /**
     * @return "" for the root, otherwise "/" followed by the path without its leading '/'
     */
    public String toString()
    {
        if (path == null || path.length() == 0)
        {
            return "";
        }
        // Only one leading '/' is removed, so "a" and "/a" both give "/a", but "//a" gives "//a".
        return "/" + (path.startsWith("/") ? path.substring(1) : path);
    }
}
