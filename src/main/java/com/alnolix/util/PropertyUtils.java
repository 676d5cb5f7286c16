package com.alnolix.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Property helpers.
 */
public final class PropertyUtils
{
    private PropertyUtils()
    {
    }

    /**
     * Reads a property holding a list of values separated by ',', ';' or blanks.
     *
     * @param properties the properties; may be null
     * @param name the property name
     * @param max the largest number of values returned
     * @return the values (at most <code>max</code>), or null if the property is absent or blank
     */
    public static String[] getPropertyValueArray(Properties properties, String name, int max)
    {
        String value = (properties == null) ? null : properties.getProperty(name);
        if (value == null)
        {
            return null;
        }
        List<String> values = new ArrayList<String>();
        // A value that starts with a separator gives an empty first item, and a blank value gives
        // only empty items. Both are skipped, so a blank property returns null.
        for (String item : value.split("[,;\\s]+"))
        {
            // Values after the first max are dropped without error. If max is zero or less,
            // nothing is added and null is returned.
            if (item.length() > 0 && values.size() < max)
            {
                values.add(item);
            }
        }
        return values.isEmpty() ? null : values.toArray(new String[values.size()]);
    }
}
