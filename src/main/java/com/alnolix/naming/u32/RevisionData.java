package com.alnolix.naming.u32;

import java.io.Serializable;

/**
 * A revision: an int version and a release text, written "version.release" (for example 5.10).
 * <p>
 * Order: the versions are compared first, as numbers. Then the releases: as numbers when both
 * are made of digits only ("00" &lt; "10", "5" equals "05"), otherwise as texts (so protocol
 * revisions J &lt; K &lt; M &lt; P). {@link #compareTo} returns exactly -1, 0 or 1, and 1 against
 * null.
 */
public class RevisionData implements Comparable<RevisionData>, Serializable
{
    private static final long serialVersionUID = 1L;

    private final int version;
    private final String release;

    /**
     * @param release written with at least two digits (5, 0 gives "5.00")
     */
    public RevisionData(int version, int release)
    {
        // Pads to two digits: 5 gives "05" and 123 gives "123".
        this(version, String.format("%02d", release));
    }

    public RevisionData(int version, String release)
    {
        this.version = version;
        // A null release is stored as "", which is compared as text.
        this.release = (release == null) ? "" : release;
    }

    /**
     * Reads "version.release", split at the first '.' ("9.1.2" gives 9 and "1.2"). Without a dot
     * the release is "0".
     *
     * @throws IllegalArgumentException if the text is null or the version is not a number
     */
    public static RevisionData createRevision(String revision)
    {
        if (revision == null)
        {
            throw new IllegalArgumentException("Revision is null");
        }
        // Only the whole text and the version are trimmed. "5. 10" keeps the release " 10", which
        // is not all digits.
        String text = revision.trim();
        int dot = text.indexOf('.');
        String versionText = (dot == -1) ? text : text.substring(0, dot);
        // "7" gives release "0", equal to "7.00" by the numeric comparison.
        String releaseText = (dot == -1) ? "0" : text.substring(dot + 1);
        try
        {
            return new RevisionData(Integer.parseInt(versionText.trim()), releaseText);
        }
        catch (NumberFormatException e)
        {
            // Any version part that is not an int, including empty text as in ".5", ends here.
            throw new IllegalArgumentException("Invalid revision: " + revision);
        }
    }

    public int getVersion()
    {
        return version;
    }

    public String getRelease()
    {
        return release;
    }

    public int compareTo(RevisionData other)
    {
        if (other == null)
        {
            return 1;
        }
        if (version != other.version)
        {
            return (version < other.version) ? -1 : 1;
        }
        int result;
        if (isDigits(release) && isDigits(other.release))
        {
            String a = stripZeros(release);
            String b = stripZeros(other.release);
            // Without leading zeros a longer digit string is the larger number, and equal lengths
            // compare in digit order. So "10" > "9" and "007" equals "7", with no overflow on long
            // releases.
            result = (a.length() != b.length()) ? a.length() - b.length() : a.compareTo(b);
        }
        else
        {
            // Mixed releases compare as texts: "10a" < "9" because '1' < '9'.
            result = release.compareTo(other.release);
        }
        // Reduced to exactly -1, 0 or 1.
        return Integer.signum(result);
    }

    @Override
    public boolean equals(Object obj)
    {
        return (obj instanceof RevisionData) && compareTo((RevisionData) obj) == 0;
    }

    @Override
    public int hashCode()
    {
        // Equal releases such as "05" and "5" hash alike after stripping, as equals requires.
        return 31 * version + (isDigits(release) ? stripZeros(release) : release).hashCode();
    }

    /**
     * @return "version.release"
     */
    @Override
    public String toString()
    {
        // The release is printed as stored, so equal revisions can print differently ("5.05" and
        // "5.5").
        return version + "." + release;
    }

    private static boolean isDigits(String text)
    {
        // Empty text is not digits, so an empty release is compared as text.
        if (text.length() == 0)
        {
            return false;
        }
        for (int i = 0; i < text.length(); i++)
        {
            if (text.charAt(i) < '0' || text.charAt(i) > '9')
            {
                return false;
            }
        }
        return true;
    }

    private static String stripZeros(String digits)
    {
        int i = 0;
        // Stops before the last character, so "000" becomes "0", not "".
        while (i < digits.length() - 1 && digits.charAt(i) == '0')
        {
            i++;
        }
        return digits.substring(i);
    }
}
