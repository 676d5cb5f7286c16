package com.alnolix.millennium.tlv;

import com.alnolix.millennium.ConfigurationTemplateData;
import com.alnolix.millennium.SWConfigConfigurationTemplateData;
import com.alnolix.millennium.communicator.DecodeException;

import java.util.Calendar;

/**
 * Class used to define a SW Configuration template responsible to parse a TLV response 
 * coming from the terminal. Contains the basic information: starting date, expiration date, 
 * and names of the maintenance files which the software configuration shall contain.
 */
public class TlvSWConfigConfigurationTemplate extends TlvMaintenanceFileConfigurationTemplate 
{
    public TlvSWConfigConfigurationTemplate(Calendar startingDate, Calendar expirationDate, String[] codefileNames) throws DecodeException
    {
        super(codefileNames);
        // Inserted at index 0 so the starting date precedes the maintenance file names the
        // superclass added; the month is the Calendar value, 0 to 11.
        tlvStartingDate = (TlvDate)add(0, new TlvDate(Tlv.TAG_DF6C, startingDate.get(Calendar.DAY_OF_MONTH), startingDate.get(Calendar.MONTH), startingDate.get(Calendar.YEAR)) );
        // Index 1 places the expiration date right after the starting date and before the file
        // names.
        tlvExpirationDate = (TlvDate)add(1, new TlvDate(Tlv.TAG_DF6D, expirationDate.get(Calendar.DAY_OF_MONTH), expirationDate.get(Calendar.MONTH), expirationDate.get(Calendar.YEAR)) );
    }

    public TlvSWConfigConfigurationTemplate(boolean messageType) throws DecodeException
    {
        super(messageType);
        // Empty dates at the same positions 0 and 1 as the other constructor, so a parsed response
        // fills them in that order.
        tlvStartingDate = (TlvDate)add(0, new TlvDate(Tlv.TAG_DF6C));
        tlvExpirationDate = (TlvDate)add(1, new TlvDate(Tlv.TAG_DF6D));
    }
    
    /**
     * {@inheritDoc}
     */
    public TlvDate getTlvStartingDate()
    {
        return tlvStartingDate;
    }

    /**
     * {@inheritDoc}
     */
    public TlvDate getTlvExpirationDate()
    {
        return tlvExpirationDate;
    }
    
    /**
     * Get a specific representation of the parsed data.
     * @return The template data.
     */
    public ConfigurationTemplateData getConfigurationTemplate()
    {
        Calendar startingDate = tlvStartingDate.getValue();
        Calendar expirationDate = tlvExpirationDate.getValue();
        
        // With no file names the data object is built from the two dates only.
        if (codefileNames != null)
        {
            int size = codefileNames.size();
            String[] names = new String[size];
            for (int i = 0; i < size; i++)
            {
                names[i] = codefileNames.get(i).getString();
            }
            return new SWConfigConfigurationTemplateData(startingDate, expirationDate, names);
        }
        else
        {
            return new SWConfigConfigurationTemplateData(startingDate, expirationDate);
        }
    }
}
