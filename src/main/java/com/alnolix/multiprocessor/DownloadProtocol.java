package com.alnolix.multiprocessor;

import com.alnolix.naming.u32.RevisionData;
import com.alnolix.util.descriptor.MultipleTypeDescriptor;

import java.util.Properties;

/**
 * This interface provides service download methods.
 */
public interface DownloadProtocol
{
    /**
     * Returns the complete type of download protocol. <br>
     * The protocol type descriptor may be made of several type items (for instance, vendor name, common protocol name,
     * system version, typical use definition, etc...).
     * @return protocol type descriptor
     */
    MultipleTypeDescriptor getTypeDescriptor();


    /**
     * Returns the revision data of the implemented protocol.
     * @return revision data
     */
    RevisionData getRevision();

    /**
     * Returns the specific parameters of this download protocol attached to a remote processor.
     * @return specific parameters  
     */
    Properties getParameters();
    
    
    /**
     * Returns the download protocol implementation object.
     * @return download protocol implementation object
     */
    Object getProtocolImpl();
}
