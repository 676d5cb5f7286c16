package com.alnolix.millennium;

import com.alnolix.millennium.tlv.TlvProgramFileAdditionalData;

import java.io.Serializable;

/**
 * Defines the program file-specific data such 
 * as program flags and controls. 
 */
public class ProgramFileAdditionalData implements Serializable {

	/**
	 * Defines program flags and controls.
	 * @see ProgramFlagsAndControlsData
	 */
    protected ProgramFlagsAndControlsData flagsAndControls;

	/**
     * Constructs the additional program data out of flags 
     * and controls data. 
     * @param flagsAndControls flags and controls data
     */
    public ProgramFileAdditionalData(ProgramFlagsAndControlsData flagsAndControls) {
        this.flagsAndControls = flagsAndControls;
    }

	/**
     * Constructs the program file-specific data from TLV data. 
     * @param tlv the TLV data structure being wrapped
     */
	public ProgramFileAdditionalData(TlvProgramFileAdditionalData tlv) {
		// The TLV flags and controls are wrapped in a new object, so the TLV argument must not be
		// null.
		this(new ProgramFlagsAndControlsData(tlv.getTlvProgramFlagsAndControls()));
	}

	/**
     * Returns the program flags and control data.
     * @return object which wraps program flags and controls 
     */
    public ProgramFlagsAndControlsData getFlagsAndControls() {
        return flagsAndControls ;
    }
    
}
