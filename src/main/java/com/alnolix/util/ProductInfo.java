package com.alnolix.util;

/**
 * Name and version of the library, as given by the manifest of its jar.
 */
public final class ProductInfo
{
    private ProductInfo()
    {
    }

    /**
     * @param verbose false for "title version"; true adds the Java runtime and operating system
     * @return the text, or null if the manifest gives neither a title nor a version
     */
    public static String getServerString(boolean verbose)
    {
        // getPackage() can return null, and the title and version are null when the classes are
        // not loaded from a jar whose manifest names them.
        Package pkg = ProductInfo.class.getPackage();
        String title = (pkg == null) ? null : pkg.getImplementationTitle();
        String version = (pkg == null) ? null : pkg.getImplementationVersion();
        if (title == null && version == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // If the manifest gives only a version, "com.alnolix" stands in for the title.
        sb.append(title == null ? "com.alnolix" : title);
        if (version != null)
        {
            sb.append(' ').append(version);
        }
        if (verbose)
        {
            sb.append(" (Java ").append(System.getProperty("java.version"))
              .append(", ").append(System.getProperty("os.name")).append(')');
        }
        return sb.toString();
    }
}
