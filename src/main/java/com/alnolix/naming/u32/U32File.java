package com.alnolix.naming.u32;

/**
 * Rules of the names of terminal (CFS) files.
 * <p>
 * A name has exactly 12 characters from [0-9A-Z_] (lower-case letters are read as upper-case).
 * Positions count from 0:
 * <table border="1">
 * <caption>Positions</caption>
 * <tr><th>positions</th><th>meaning</th></tr>
 * <tr><td>c0</td><td>class (table below)</td></tr>
 * <tr><td>c1</td><td>owner letter, part of the component identity</td></tr>
 * <tr><td>c2-c5</td><td>revision "VVRR", decimal digits: version VV, release RR
 *     ("0510" is 5.10)</td></tr>
 * <tr><td>c6-c10</td><td>component id; unique among the components of one platform, since
 *     c6-c11 is the sort key of a platform's files</td></tr>
 * <tr><td>c11</td><td>file index in the component: '0' is the configuration file of a program
 *     (classes P, L, W, B, U), '1'-'9', 'A'-'Z', '_' its code files. Free in the other
 *     classes.</td></tr>
 * </table>
 * <table border="1">
 * <caption>Classes (c0)</caption>
 * <tr><th>c0</th><th>class</th><th>OS file</th></tr>
 * <tr><td>K</td><td>kernel (one file)</td><td>yes</td></tr>
 * <tr><td>P</td><td>peripheral component</td><td>yes</td></tr>
 * <tr><td>L</td><td>shared library; component id "LDBG?" is the debug shared library</td><td>yes</td></tr>
 * <tr><td>A</td><td>OS additional configuration (one file)</td><td>yes</td></tr>
 * <tr><td>D</td><td>OS add-on (one file)</td><td>yes</td></tr>
 * <tr><td>F</td><td>firmware (one file)</td><td>yes</td></tr>
 * <tr><td>T</td><td>font (one file)</td><td>yes</td></tr>
 * <tr><td>W</td><td>system application; owner 'W' (names starting "WW") is the SSA core, whose
 *     revision is the SSA revision</td><td>no</td></tr>
 * <tr><td>B</td><td>system business application</td><td>no</td></tr>
 * <tr><td>U</td><td>user application</td><td>no</td></tr>
 * <tr><td>M</td><td>common module (code file shared by applications)</td><td>no</td></tr>
 * <tr><td>0</td><td>system maintenance: only "0DWNLD" + 6 characters (download scripts, such as
 *     0DWNLD90ING1/2/3) and "0SWCFG" + 6 characters (software configuration, 0SWCFG10INGS).
 *     These names carry no revision (read as 0.00).</td><td>no</td></tr>
 * </table>
 * Examples: "KA0512KERNL0" kernel 5.12; "PA0512PRNTR0" and "PA0512PRNTR1" configuration and
 * code file of a peripheral; "WW0510CORE_0" the SSA core 5.10; "UA0100SHOP_0" a user
 * application 1.00.
 * <p>
 * Every method returns false for null or invalid names.
 */
public final class U32File
{
    /** Length of every name. */
    public static final int NAME_LENGTH = 12;

    /**
     * These strings are only tested for membership, so the order of the letters has no meaning.
     * OS_CLASSES and PROGRAM_CLASSES are subsets of CLASSES, so any name that passes normalize can
     * be checked against them.
     */
    private static final String CLASSES = "KPLADFTWBUM0";
    private static final String OS_CLASSES = "KPLADFT";
    private static final String PROGRAM_CLASSES = "PLWBU";

    private U32File()
    {
    }

    /**
     * @return the name upper-cased if it is valid, otherwise null
     */
    static String normalize(String name)
    {
        // Null and wrong-length names are rejected before any character is read.
        if (name == null || name.length() != NAME_LENGTH)
        {
            return null;
        }
        String n = name.toUpperCase();
        for (int i = 0; i < NAME_LENGTH; i++)
        {
            char c = n.charAt(i);
            if (!((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || c == '_'))
            {
                return null;
            }
        }
        char kind = n.charAt(0);
        if (CLASSES.indexOf(kind) == -1)
        {
            return null;
        }
        // Class '0' names return here, before the revision check, so their c2-c5 need not be
        // digits. Only the two prefixes are accepted.
        if (kind == '0')
        {
            return (n.startsWith("0DWNLD") || n.startsWith("0SWCFG")) ? n : null;
        }
        // Every other class needs digits in c2-c5. c1 and c6-c11 may be any allowed character.
        for (int i = 2; i < 6; i++)
        {
            if (n.charAt(i) < '0' || n.charAt(i) > '9')
            {
                return null;
            }
        }
        return n;
    }

    /**
     * @return the revision of a valid name (see the class comment)
     */
    static RevisionData revisionOf(String normalizedName)
    {
        // The name must already have passed normalize, or charAt or parseInt may throw. Class '0'
        // names carry no revision and give 0.00.
        if (normalizedName.charAt(0) == '0')
        {
            return new RevisionData(0, 0);
        }
        // Example: "KA0512KERNL0" gives "05" and "12", so version 5, release 12. Leading zeros
        // parse as decimal.
        return new RevisionData(Integer.parseInt(normalizedName.substring(2, 4)), Integer.parseInt(normalizedName.substring(4, 6)));
    }

    /**
     * Normalizing first means null, invalid and lower-case names are treated here as in every
     * public check.
     */
    private static boolean isClass(String name, char kind)
    {
        String n = normalize(name);
        return n != null && n.charAt(0) == kind;
    }

    public static boolean isKernel(String name)
    {
        return isClass(name, 'K');
    }

    public static boolean isPeripheral(String name)
    {
        return isClass(name, 'P');
    }

    /**
     * @return true for the files of OS components: classes K, P, L, A, D, F, T
     */
    public static boolean isOsFile(String name)
    {
        String n = normalize(name);
        return n != null && OS_CLASSES.indexOf(n.charAt(0)) != -1;
    }

    /**
     * @return true for the configuration file of a program: class P, L, W, B or U with c11 '0'
     */
    public static boolean isConfigurationFile(String name)
    {
        String n = normalize(name);
        // c11 '0' counts only for program classes, since c11 is free elsewhere. So "KA0512KERNL0"
        // is not a configuration file.
        return n != null && PROGRAM_CLASSES.indexOf(n.charAt(0)) != -1 && n.charAt(11) == '0';
    }

    public static boolean isSWConfig(String name)
    {
        String n = normalize(name);
        // normalize already limits class '0' to the two prefixes, so the prefix alone identifies
        // the file.
        return n != null && n.startsWith("0SWCFG");
    }

    public static boolean isDownloadScript(String name)
    {
        String n = normalize(name);
        return n != null && n.startsWith("0DWNLD");
    }

    public static boolean isSystemApplication(String name)
    {
        return isClass(name, 'W');
    }

    public static boolean isSystemBusinessApplication(String name)
    {
        return isClass(name, 'B');
    }

    public static boolean isUserApplication(String name)
    {
        return isClass(name, 'U');
    }

    public static boolean isCommonModule(String name)
    {
        return isClass(name, 'M');
    }

    /**
     * @return true for every file of the debug shared library: class L, component id starting
     *         "LDBG"
     */
    public static boolean isDebugSharedLibrary(String name)
    {
        String n = normalize(name);
        // startsWith at offset 6 tests c6-c9, so any c10 and any file index of that component
        // matches.
        return n != null && n.charAt(0) == 'L' && n.startsWith("LDBG", 6);
    }

    public static boolean isFirmware(String name)
    {
        return isClass(name, 'F');
    }

    public static boolean isFont(String name)
    {
        return isClass(name, 'T');
    }

    public static boolean isAdditionalConfig(String name)
    {
        return isClass(name, 'A');
    }

    public static boolean isAddOn(String name)
    {
        return isClass(name, 'D');
    }

    /**
     * @return true if both names are files of one component: same class, owner and component id
     *         (c0, c1, c6-c10); revision and file index are ignored
     */
    public static boolean isSameSoftware(String name1, String name2)
    {
        String a = normalize(name1);
        String b = normalize(name2);
        // Compares c0-c1 and c6-c10. Example: "PA0512PRNTR0" and "PA0600PRNTR1" match, but
        // "PA0512PRNTR0" and "PB0512PRNTR0" do not.
        return a != null && b != null && a.regionMatches(0, b, 0, 2) && a.regionMatches(6, b, 6, 5);
    }

    /**
     * @return true if both names are the same file of a component in any revision: equal except
     *         for the revision (c2-c5)
     */
    public static boolean isSameSoftwarePattern(String name1, String name2)
    {
        String a = normalize(name1);
        String b = normalize(name2);
        // Like isSameSoftware, but the second region runs to c11, so the file index must match
        // too. "PA0512PRNTR0" matches "PA0600PRNTR0" but not "PA0512PRNTR1".
        return a != null && b != null && a.regionMatches(0, b, 0, 2) && a.regionMatches(6, b, 6, 6);
    }
}
