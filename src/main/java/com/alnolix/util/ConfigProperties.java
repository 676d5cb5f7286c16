package com.alnolix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Configuration properties of the library. The entries given to the constructor are copied into
 * this object (not kept as defaults), so that <code>containsKey</code> sees them.
 */
public class ConfigProperties extends Properties
{
    private static final long serialVersionUID = 1L;

    /** Files already read by {@link #loadCachedProperties}, by canonical path. */
    private static final Map<String, CachedFile> fileCache = new HashMap<String, CachedFile>();

    public ConfigProperties()
    {
        super();
    }

    /**
     * Copies the entries of <code>properties</code>, its defaults included.
     *
     * @param properties the entries to copy; may be null (empty result).
     */
    public ConfigProperties(Properties properties)
    {
        super();
        if (properties != null)
        {
            // putAll copies only the table's own entries, not the defaults of properties.
            putAll(properties);
            // stringPropertyNames also lists defaults, so this loop adds the ones putAll missed;
            // own entries win since they are already present. Non-String keys or values are
            // skipped here.
            for (String name : properties.stringPropertyNames())
            {
                if (!containsKey(name))
                {
                    put(name, properties.getProperty(name));
                }
            }
        }
    }

    /**
     * Returns the boolean value of a property: "true" or "false" in any case, blanks trimmed.
     *
     * @param key the property name
     * @param defaultValue returned when the property is absent or holds another value
     */
    public boolean getBooleanProperty(String key, boolean defaultValue)
    {
        String value = getProperty(key);
        if (value != null)
        {
            // Blanks are trimmed, so " TRUE " counts as true; values such as "yes" or "1" give the
            // default.
            value = value.trim();
            if (value.equalsIgnoreCase("true"))
            {
                return true;
            }
            if (value.equalsIgnoreCase("false"))
            {
                return false;
            }
        }
        return defaultValue;
    }

    /**
     * Loads a properties file through a cache: the file is read once per canonical path, and
     * read again only when its modification time changes. Each call returns a new object holding
     * the entries of <code>defaults</code> overlaid by those of the file.
     *
     * @param file the properties file
     * @param defaults entries used where the file has none; may be null
     * @throws IOException if the file cannot be read
     */
    public static Properties loadCachedProperties(File file, Properties defaults) throws IOException
    {
        // The canonical path lets different spellings of one file share one cache entry.
        String path = file.getCanonicalPath();
        Properties fileProperties;
        // The check and load run under the cache lock, so one file is never read twice at once;
        // calls for other files wait meanwhile.
        synchronized (fileCache)
        {
            CachedFile cached = fileCache.get(path);
            // A deleted file reports 0, so it is read again and the read throws instead of
            // returning stale entries.
            long lastModified = file.lastModified();
            if (cached == null || cached.lastModified != lastModified)
            {
                Properties loaded = new Properties();
                InputStream in = new FileInputStream(file);
                try
                {
                    loaded.load(in);
                }
                finally
                {
                    in.close();
                }
                // The entry is stored only after a full load; a failed read leaves the earlier
                // entry in place.
                cached = new CachedFile(loaded, lastModified);
                fileCache.put(path, cached);
            }
            fileProperties = cached.properties;
        }

        // Each call gets a fresh object, so callers can change it without touching the cache; file
        // entries go in last and override defaults, and the defaults' own defaults are not copied.
        Properties result = new Properties();
        if (defaults != null)
        {
            result.putAll(defaults);
        }
        result.putAll(fileProperties);
        return result;
    }

    private static final class CachedFile
    {
        final Properties properties;
        final long lastModified;

        CachedFile(Properties properties, long lastModified)
        {
            this.properties = properties;
            this.lastModified = lastModified;
        }
    }
}
