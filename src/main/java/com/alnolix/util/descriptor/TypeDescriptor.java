package com.alnolix.util.descriptor;

import java.io.Serializable;

/**
 * Describes a type by an id and a name. Two descriptors of the same class are equal when their
 * ids are equal.
 */
public class TypeDescriptor implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final Object id;
    private final String name;

    public TypeDescriptor(Object id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public Object getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // Comparing classes rather than using instanceof keeps equals symmetric: a TypeDescriptor
        // never equals a NumericTypeDescriptor with the same id.
        if (obj == null || obj.getClass() != getClass())
        {
            return false;
        }
        Object otherId = ((TypeDescriptor) obj).id;
        // The name plays no part here.
        return (id == null) ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode()
    {
        return (id == null) ? 0 : id.hashCode();
    }

    @Override
    public String toString()
    {
        // This returns null when the descriptor has no name.
        return name;
    }
}
