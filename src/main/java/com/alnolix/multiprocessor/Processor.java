package com.alnolix.multiprocessor;

import com.alnolix.util.descriptor.TypeDescriptor;

import java.util.Properties;

/**
 * This interface is used by an agent/server that controls a multiprocessor device.<br>
 * Each processor of the server supports one or several protocols provided by the Service Download module.
 * <br>
 */
public interface Processor
{
    /**
     * Returns the specified type of processor
     * @return type descriptor
     */
    TypeDescriptor getType();


    /**
     * Returns the specified signature of the processor software (logical name + revision)
     * @return signature of the processor software (logical name + revision)
     */
    String getSignature();


    /**
     * Returns the array of download protocols registered for this processor or null if no protocol has been registered
     * @return download protocols
     */
    DownloadProtocol[] getDownloadProtocols();


    /**
     * Returns all qualifications or configuration flags associated to an ordering of the multiprocessor device.
     * @return qualifications or configuration flags
     */
    Properties getParameters();
}
