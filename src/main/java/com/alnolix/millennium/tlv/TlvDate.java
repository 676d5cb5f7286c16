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
 * Class used to define a date TLV.<br>
 * The value is four BCD bytes, YY YY MM DD: the year on two bytes (2024 is 0x20 0x24), then the
 * month and the day of month on one byte each. As in {@link TlvTimestamp}, the month is the
 * Calendar value, 0 to 11. Any other value length is rejected when reading.
 */
public final class TlvDate extends Tlv 
{
    // Values given to LV formatting.
    private int day;
    private int month;
    private int year;
    
    /**
     * Constructor for a date TLV from the different date information.
     * @param tag Tlvtag.
     * @param day The day of month value.
     * @param month The month of year value (0-11).
     * @param year The year value.
     */
    public TlvDate(byte[] tag, int day, int month, int year)
    {
        super(tag);
        this.day = day;
        this.month = month;
        this.year = year;
        // Every date has a 4-byte value, even before readObject fills the fields.
        lengthOfValue = 4;
    }
    
    /**
     * Constructor for an empty date TLV.
     * @param tag Tlvtag.
     */
    public TlvDate(byte[] tag)
    {
        // All fields zero, to be filled by readObject.
        this(tag, 0, 0, 0);
    }

    /**
     * {@inheritDoc}
     */
    public int format(byte[] buffer, int offset)
    {
        // The superclass writes the tag and length and returns the offset after them.
        offset = super.format(buffer, offset);        

        // The year takes two BCD bytes: 2024 gives 0x20 0x24. Then the month (0 to 11, so March is
        // 0x02) and the day take one byte each.
        ByteUtils.integerToBcd(buffer, offset, year);
        offset += 2;
        ByteUtils.shortToBcd(buffer, offset++, month);
        ByteUtils.shortToBcd(buffer, offset++, day);

        return offset;
    }

    /**
     * {@inheritDoc}
     */
    public void writeObject(OutputStream out) throws IOException 
    {
        super.writeObject(out);

        // Writes the same four value bytes as format, after the tag and length written by the
        // superclass.
        byte[] buffer = new byte[4];
        ByteUtils.integerToBcd(buffer, 0, year);
        ByteUtils.shortToBcd(buffer, 2, month);
        ByteUtils.shortToBcd(buffer, 3, day);
        out.write(buffer, 0, 4);
    }

    /**
     * {@inheritDoc}
     */
    public void readObject(InputStream in) throws IOException 
    {
        super.readObject(in);
        
        byte[] buffer = new byte[4];

        // Any length but 4 is rejected, and the fields keep their previous values.
        if(lengthOfValue == 4)
        {
            StreamUtils.readData(in, buffer, 0, 4);
            year = ByteUtils.bcdToInteger(buffer, 0);
            month = ByteUtils.bcdToShort(buffer, 2);
            day = ByteUtils.bcdToShort(buffer, 3);
        }
        else
        {
            throw new MillenniumInternalException("TLV Parsing Error - " + "TlvDate: Invalid length of TLV value: " + lengthOfValue );
        }
    }
    
    /**
     * Get the date value, at midnight.
     * @return The date value.
     */    
    public Calendar getValue()
    {
        Calendar date = Calendar.getInstance();
        // clear() zeroes the time fields, so the result is midnight in the default time zone.
        date.clear();
        // Calendar is lenient by default, so out-of-range fields roll over: day 32 of month 0
        // gives February 1.
        date.set(year, month, day);
        
        return date;
    }
}
