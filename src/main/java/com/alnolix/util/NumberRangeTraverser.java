package com.alnolix.util;

import java.util.StringTokenizer;

/**
 * Walks through the numbers of a list such as "2005-2010,3000;3005-3006": items are separated by
 * any of the delimiter characters, and an item is a number or an inclusive range "a-b".
 */
public class NumberRangeTraverser
{
    private final StringTokenizer items;
    private int next;
    private int last;

    /**
     * @param spec the list
     * @param delimiters the characters that separate items
     */
    public NumberRangeTraverser(String spec, String delimiters)
    {
        items = new StringTokenizer(spec == null ? "" : spec, delimiters);
        next = 0;
        last = -1;
    }

    /**
     * @return the next number of the list, or -1 when the list is exhausted
     * @throws IllegalArgumentException if an item is not a number or a range
     */
    public int getNextNumber()
    {
        // Each pass takes the next item. A range whose end is below its start, such as "5-3", sets
        // next above last, so the loop moves on and the range gives no numbers.
        while (next > last)
        {
            if (!items.hasMoreTokens())
            {
                return -1;
            }
            String item = items.nextToken().trim();
            if (item.length() == 0)
            {
                continue;
            }
            // The search starts at index 1, so a leading minus sign belongs to the number: "-5" is
            // the single number -5, and "-5-2" is the range -5 to 2.
            int dash = item.indexOf('-', 1);
            try
            {
                if (dash == -1)
                {
                    next = Integer.parseInt(item);
                    last = next;
                }
                else
                {
                    next = Integer.parseInt(item.substring(0, dash).trim());
                    last = Integer.parseInt(item.substring(dash + 1).trim());
                }
            }
            catch (NumberFormatException e)
            {
                throw new IllegalArgumentException("Invalid number or range: " + item);
            }
        }
        // Returns the current number, then moves on, so a range "3-5" gives 3, 4 and 5 over three
        // calls.
        return next++;
    }
}
