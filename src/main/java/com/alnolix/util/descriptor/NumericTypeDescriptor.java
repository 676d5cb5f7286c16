package com.alnolix.util.descriptor;

/**
 * A type descriptor whose id is an int; {@link #getId()} returns it boxed.
 */
public class NumericTypeDescriptor extends TypeDescriptor
{
    private static final long serialVersionUID = 1L;

    private final String shortName;

    /**
     * @param shortName the type's short name, as a terminal's configuration names it
     */
    public NumericTypeDescriptor(int id, String name, String shortName)
    {
        // The id is always a boxed int, never null.
        super(Integer.valueOf(id), name);
        this.shortName = shortName;
    }

    public String getShortName()
    {
        return shortName;
    }

    public int getNumericId()
    {
        // The cast cannot fail, because the constructor only ever stores an Integer.
        return ((Integer) getId()).intValue();
    }
}
