package com.alnolix.naming.u32;

/**
 * Reads a terminal file name laid out as described in {@link U32File}.
 */
public final class NamingParser
{
    private final String name;

    /**
     * Instances come only from getParser, so the held name is always normalized and non-null.
     */
    private NamingParser(String name)
    {
        this.name = name;
    }

    /**
     * @param name a terminal file name
     * @return the parser of the name, or null if the name is null or not valid
     */
    public static NamingParser getParser(String name)
    {
        // Validity is decided by U32File.normalize. The normalized form, not the given text, is
        // kept.
        String normalized = U32File.normalize(name);
        return (normalized == null) ? null : new NamingParser(normalized);
    }

    /**
     * @return the revision written in the name
     */
    public RevisionData getRevisionData()
    {
        return U32File.revisionOf(name);
    }
}
