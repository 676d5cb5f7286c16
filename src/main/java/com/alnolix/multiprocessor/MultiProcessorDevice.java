package com.alnolix.multiprocessor;

import java.io.IOException;
import java.util.Properties;

/**
 * This interface provides methods to operate with a generic multiprocessor device.
 *
 */
public interface MultiProcessorDevice
{
    /**
     * Connects to the multiprocessor device. This method must be called prior any other method call.
     * @throws IOException Connection failure or unresponsive remote device error
     */
    void connect() throws IOException;
    

    /**
     * Disconnects from the device.
     * @throws IOException Connection failure or unresponsive remote device error
     */
    void disconnect() throws IOException;


    /**
     * Returns the multiprocessor device signature.
     * @return signature of the device software (logical name + revision)
     */
    String getSignature();

    /**
     * Returns the processors of the multiprocessor device.
     * @return processors
     */
    Processor[] getProcessors();


    /**
     * Returns the parameters of multiprocessor device. <br>
     * These may be the specific hardware characteristics, the flags describing the system configuration, etc...
     * @return device parameters
     */
    Properties getParameters();
}
