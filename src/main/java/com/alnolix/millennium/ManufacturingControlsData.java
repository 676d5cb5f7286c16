package com.alnolix.millennium;

import java.io.Serializable;
import java.util.Calendar;

/**
 * ManufacturingControlsData encapsulates a set of manufacturing controls of a terminal.
 * 
 */
public final class ManufacturingControlsData implements Serializable {

    private String manufacturerId;

    private String serialNumber;

    private String referenceId;

    private Calendar manufacturingDate;

    /**
     * 
     * Creates a new <code>ManufacturingControlsData</code> instance.
     * 
     * @param manufacturerId is the identifier of the terminal manufacturer.
     * @param serialNumber is the serial number of the terminal.
     * @param referenceId is the reference identifier.
     * @param date is the date on which the terminal was manufactured.
     */
    public ManufacturingControlsData(String manufacturerId, String serialNumber, String referenceId, Calendar date) {
        super();
        this.manufacturerId = manufacturerId;
        this.serialNumber = serialNumber;
        this.referenceId = referenceId;
        this.manufacturingDate = date;
    }

    /**
     * This method returns the identifier of the terminal manufacturer.
     * 
     * @return a string containing the identifier of the terminal manufacturer
     */
    public String getManufacturerId() {
        return manufacturerId;
    }

    /**
     * This method returns the serial number of the terminal.
     * 
     * @return a string containing the serial number of the terminal
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * This method returns the reference id of the terminal.
     * 
     * @return a string containing the reference id of the terminal
     */
    public String getReferenceId() {
        return referenceId;
    }

    /**
     * Return the date of terminal manufacturing.
     * 
     * @return a {@link Calendar Calendar object} containing the date of terminal manufacturing.
     */
    public Calendar getManufacturingDate() {
        return manufacturingDate;
    }

    /**
     * This method returns all field contents in string format.
     * 
     * @return a string containing all field contents.
     */
    public String toString() {
        StringBuffer sBuf = new StringBuffer();
        sBuf.append("manufacturerId=" + manufacturerId);
        sBuf.append(", serialNumber=" + serialNumber);
        sBuf.append(", referenceId=" + referenceId);
        // Throws NullPointerException if the manufacturing date is null.
        sBuf.append(", manufacturingDate=" + manufacturingDate.getTime());
        return sBuf.toString();
    }

}
