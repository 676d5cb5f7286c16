package com.alnolix.millennium.tlv;

import com.alnolix.millennium.MillenniumInternalException;
import com.alnolix.millennium.util.ByteUtils;
import com.alnolix.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

/**
 * 
 * Class used to define a timestamp TLV.
 */
public final class TlvTimestamp extends Tlv 
{
    // Values given to LV formatting.
    private int day;
    private int month;
    private int year;
    private int hour;
    private int minute;
    
    /**
     * Constructor for a timestamp TLV from the different time information.
     * @param tag Tlvtag.
     * @param day The day of month value.
     * @param month The month of year value (0-11).
     * @param year The year value.
     * @param hour The hour of day value (0-23).
     * @param minute The minute value (0-59).
     */
    public TlvTimestamp(byte[] tag, int day, int month, int year, int hour, int minute)
    {
        super(tag);
        this.day = day;
        this.month = month;
        this.year = year;
        this.hour = hour;
        this.minute = minute;
        lengthOfValue = 6;
    }
    
    /**
     * Constructor for a timestamp TLV from a calendar.
     * @param tag Tlvtag.
     * @param calendar The calendar value.
     */
    public TlvTimestamp(byte[] tag, Calendar calendar)
    {
        this(tag, 
             calendar.get(Calendar.DAY_OF_MONTH), 
             calendar.get(Calendar.MONTH), 
             calendar.get(Calendar.YEAR), 
             calendar.get(Calendar.HOUR_OF_DAY), 
             calendar.get(Calendar.MINUTE));
    }
    
    /**
     * Constructor for an empty timestamp TLV.
     * @param tag Tlvtag.
     */
    public TlvTimestamp(byte[] tag)
    {
        // All fields zero, to be filled by readObject.
        this(tag, 0, 0, 0, 0, 0);
    }

    /**
     * {@inheritDoc}
     */
    public int format(byte[] buffer, int offset)
    {
        offset = super.format(buffer, offset);        

        // The value is six BCD bytes: the year takes two, then one byte each for month, day, hour
        // and minute.
        ByteUtils.integerToBcd(buffer, offset, year);
        offset += 2;
        // Month is written as the Calendar value, 0 to 11, not 1 to 12.
        ByteUtils.shortToBcd(buffer, offset++, month);
        ByteUtils.shortToBcd(buffer, offset++, day);
        ByteUtils.shortToBcd(buffer, offset++, hour);
        ByteUtils.shortToBcd(buffer, offset++, minute);

        return offset;
    }

    /**
     * {@inheritDoc}
     */
    public void writeObject(OutputStream out) throws IOException 
    {
        super.writeObject(out);

        byte[] buffer = new byte[6];
        ByteUtils.integerToBcd(buffer, 0, year);
        ByteUtils.shortToBcd(buffer, 2, month);
        ByteUtils.shortToBcd(buffer, 3, day);
        ByteUtils.shortToBcd(buffer, 4, hour);
        ByteUtils.shortToBcd(buffer, 5, minute);            
        out.write(buffer, 0, 6);
    }

    /**
     * {@inheritDoc}
     */
    public void readObject(InputStream in) throws IOException 
    {
        super.readObject(in);
        
        byte[] buffer = new byte[6];

        if(lengthOfValue == 6)
        {
            StreamUtils.readData(in, buffer, 0, 6);
            year = ByteUtils.bcdToInteger(buffer, 0);
            month = ByteUtils.bcdToShort(buffer, 2);
            day = ByteUtils.bcdToShort(buffer, 3);
            hour = ByteUtils.bcdToShort(buffer, 4);
            minute = ByteUtils.bcdToShort(buffer, 5);
        }
        else
        {
            throw new MillenniumInternalException("TLV Parsing Error - " + "TlvTimestamp: Invalid length of TLV value: " + lengthOfValue );
        }
    }
    
    /**
     * Get the timestamp value.
     * @return The timestamp value.
     */    
    public Calendar getValue()
    {
        // Seconds and milliseconds keep the current time's values, since only the fields up to
        // minute are set.
        Calendar date = Calendar.getInstance();
        date.set(year, month, day, hour, minute);
        
        return date;
    }
}
