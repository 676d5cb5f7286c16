package com.alnolix.de.jlog;

/**
 * Version of the jlog logging component.
 */
public final class JXXVersions
{
    private JXXVersions()
    {
    }

    /**
     * @return "jlog " followed by the version given by the jar manifest ("dev" without one), on
     *         one line
     */
    public static String getVersions()
    {
        // Both getPackage() and getImplementationVersion() can give null, for example when running
        // without a jar manifest.
        Package pkg = JXXVersions.class.getPackage();
        String version = (pkg == null) ? null : pkg.getImplementationVersion();
        return "jlog " + (version == null ? "dev" : version);
    }
}
