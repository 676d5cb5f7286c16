package com.alnolix.util.descriptor;

/**
 * A type descriptor whose id is an int; {@link #getId()} returns it boxed.
 */
public class NumericTypeDescriptor extends TypeDescriptor
{
    private static final long serialVersionUID = 1L;

    /**
     * @param shortName the type's short name: no caller reads it, so it is not kept
     */
    public NumericTypeDescriptor(int id, String name, String shortName)
    {
        super(Integer.valueOf(id), name);
    }

    public int getNumericId()
    {
        return ((Integer) getId()).intValue();
    }
}
