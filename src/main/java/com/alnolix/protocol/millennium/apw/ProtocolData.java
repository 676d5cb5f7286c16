package com.alnolix.protocol.millennium.apw;

import com.alnolix.naming.u32.RevisionData;

import java.io.Serializable;

/**
 * Wrapper to send protocol data and type.
 */
public class ProtocolData implements Serializable
{
    /**
     * Both fields are set once in the constructor and never changed.
     */
    private String type;            /// Transport type used.
    private RevisionData revision;  /// Protocol revision used.

    /**
     * Class constructor.
     */    
    public ProtocolData(String type, RevisionData revision)
    {
        this.type = type;
        this.revision = revision;
    }

    /**
     * Return the type of protocol used.
     * @return
     *         The protocol used.
     */
    public String getType()
    {
        return type;
    }

    /**
     * Return the revision of protocol used.
     * @return
     *         The revision used.
     */
    public RevisionData getRevision()
    {
        return revision;
    }
}
