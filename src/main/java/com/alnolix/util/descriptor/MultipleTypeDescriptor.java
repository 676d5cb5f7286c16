package com.alnolix.util.descriptor;

import java.util.Arrays;

/**
 * A type descriptor known by several ids; {@link #getId()} returns the first. Two descriptors are
 * equal when they have the same ids and name.
 */
public class MultipleTypeDescriptor extends TypeDescriptor
{
    private static final long serialVersionUID = 1L;

    private final Object[] ids;

    /**
     * @param shortName the type's short name and <code>description</code> its description: no caller
     *            reads them, so they are not kept
     */
    public MultipleTypeDescriptor(String[] ids, String name, String shortName, String description)
    {
        // An empty or null id array gives a descriptor whose getId() is null and which contains
        // nothing.
        super((ids == null || ids.length == 0) ? null : ids[0], name);
        // The array is cloned, so later changes to the caller's array do not change this
        // descriptor's ids.
        this.ids = (ids == null) ? new Object[0] : ids.clone();
    }

    /**
     * @return true if <code>id</code> equals one of the ids
     */
    public boolean contains(Object id)
    {
        for (Object each : ids)
        {
            // contains(null) is true only if one of the ids is null.
            if (each == null ? id == null : each.equals(id))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the first descriptor of <code>types</code> that contains <code>id</code>, or null
     */
    public static MultipleTypeDescriptor getTypeDescriptor(MultipleTypeDescriptor[] types, Object id)
    {
        if (types != null)
        {
            // When ids appear in several descriptors, the order of the array decides which
            // descriptor is returned.
            for (MultipleTypeDescriptor type : types)
            {
                if (type != null && type.contains(id))
                {
                    return type;
                }
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object obj)
    {
        // same class and first id, then every id and the name
        if (!super.equals(obj))
        {
            return false;
        }
        // The cast holds because super.equals already required the same class.
        MultipleTypeDescriptor other = (MultipleTypeDescriptor) obj;
        return Arrays.equals(ids, other.ids)
            && (getName() == null ? other.getName() == null : getName().equals(other.getName()));
    }

    @Override
    public int hashCode()
    {
        // Equal descriptors have equal id arrays, so equal descriptors give equal hashes. The name
        // is left out.
        return Arrays.hashCode(ids);
    }
}
