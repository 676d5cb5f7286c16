package com.alnolix.protocol.millennium.apw;

import java.io.Serializable;

/**
 * Name and information text of one firmware installed on the terminal.
 */
public class FirmwareInfo implements Serializable
{
    private String name;    /// Firmware name.
    private String info;    /// Firmware information.

    /**
     * Class constructor.
     */    
    public FirmwareInfo(String name, String info)
    {
        // Neither value is checked; the getters return them as stored.
        this.name = name;
        this.info = info;
    }

    /**
     * Return the firmware name.
     * @return
     *         The firmware name.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Return the firmware information.
     * @return
     *         The firmware information.
     */
    public String getInfo()
    {
        return info;
    }
}
