package com.alnolix.millennium;

import com.alnolix.millennium.tlv.TlvConfigurationTemplate;
import com.alnolix.millennium.tlv.TlvString;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Vector;

/**
 * Specifies configuration template associated with codefile (application)
 */

public class ConfigurationTemplateData implements Serializable {

	public static final int APPTYPE_NOTASSIGNED = 0;
	public static final int APPTYPE_JAVA = 1;
	public static final int APPTYPE_MAINTENANCE = 2;
	public static final int APPTYPE_IDLE = 3;
	public static final int APPTYPE_SECURE = 4;
	public static final int APPTYPE_USER = 5;
	
	protected String systemName;
	protected Calendar startingDate;
	protected Calendar expirationDate;
	protected String applicationType;
	protected byte[] minConfiguration;
	protected int	programEntryPoint;
	protected int	heapDataLinkAddress;
	protected int	heapDataLength;
	protected int	peripheralJumpTableInitEntryPoint;
	protected long	mainTasksStackSize;

	/**
	 * Starts empty so that addCodefileName works even on instances made by the protected
	 * constructor.
	 */
	protected Vector<String> codefileNames = new Vector<String>();
	
	protected ConfigurationTemplateData() {}
	
	/**
	 * Creates new configuration template
	 * @param systemName setup system name
	 * @param applicationType type of application
	 */
	public ConfigurationTemplateData(String systemName, String applicationType) {
		this.systemName = systemName;
		this.applicationType = applicationType;
	}

	/**
	 * Creates new configuration template from TLV tag values
	 * @param tlv TLV configuration template
	 */
	public ConfigurationTemplateData(TlvConfigurationTemplate tlv) {
		// The system name, application type and both date tags are required; a missing one causes
		// a NullPointerException.
		this(	tlv.getTlvSystemName().getString(),
				tlv.getTlvApplicationType().getString()
		);
		startingDate = tlv.getTlvStartingDate().getValue();
		expirationDate = tlv.getTlvExpirationDate().getValue();
		// This sets the same value the constructor call above already set.
		applicationType = tlv.getTlvApplicationType().getString();
		TlvString[] tlvNames = tlv.getCodefileNames();
		if (tlvNames != null) {
			for (int i=0; i<tlvNames.length; i++) {
				codefileNames.add(tlvNames[i].getString());
			}
		}
	}
	
	/**
	 * Returns system name
	 */
	public String getSystemName() {
		return systemName;
	}
	
	/**
	 * Returns application type
	 */
	public String getApplicationType() {
		return applicationType;
	}
	
	/**
	 * Getter property 'startingDate'
	 * @return 'startingDate' Starting date of configuration
	 */
	public Calendar getStartingDate() {
		return startingDate;
	}

	/**
	 * Setter for property 'startingDate'
	 * @param startingDate New value Starting date of configuration
	 */
	public void setStartingDate(Calendar startingDate) {
		this.startingDate = startingDate;
	}
	
	/**
	 * Getter property 'expirationDate'
	 * @return 'expirationDate' Expiration date of configuration
	 */
	public Calendar getExpirationDate() {
		return expirationDate;
	}

	/**
	 * Setter for property 'expirationDate'
	 * @param expirationDate New value Expiration date of configuration
	 */
	public void setExpirationDate(Calendar expirationDate) {
		this.expirationDate = expirationDate;
	}
	
	/**
	 * Getter property 'minConfiguration'
	 * @return 'minConfiguration'
	 */
	public byte[] getMinConfiguration() {
		return minConfiguration;
	}

	/**
	 * Setter for property 'minConfiguration'
	 * @param minConfiguration 'minConfiguration'
	 */
	public void setMinConfiguration(byte[] minConfiguration) {
		this.minConfiguration = minConfiguration;
	}
	
	/**
	 * Getter property 'programEntryPoint'
	 * @return 'programEntryPoint'
	 */
	public int getProgramEntryPoint() {
		return programEntryPoint;
	}

	/**
	 * Setter for property 'programEntryPoint'
	 * @param programEntryPoint 'programEntryPoint'
	 */
	public void setProgramEntryPoint(int programEntryPoint) {
		this.programEntryPoint = programEntryPoint;
	}

	/**
	 * Getter property 'heapDataLinkAddress'
	 * @return 'heapDataLinkAddress'
	 */
	public int getHeapDataLinkAddress() {
		return heapDataLinkAddress;
	}

	/**
	 * Setter for property 'heapDataLinkAddress'
	 * @param heapDataLinkAddress 'heapDataLinkAddress'
	 */
	public void setHeapDataLinkAddress(int heapDataLinkAddress) {
		this.heapDataLinkAddress = heapDataLinkAddress;
	}

	/**
	 * Getter property 'heapDataLength'
	 * @return 'heapDataLength'
	 */
	public int getHeapDataLength() {
		return heapDataLength;
	}

	/**
	 * Setter for property 'heapDataLength'
	 * @param heapDataLength 'heapDataLength'
	 */
	public void setHeapDataLength(int heapDataLength) {
		this.heapDataLength = heapDataLength;
	}

	/**
	 * Getter property 'peripheralJumpTableInitEntryPoint'
	 * @return 'peripheralJumpTableInitEntryPoint'
	 */
	public int getPeripheralJumpTableInitEntryPoint() {
		return peripheralJumpTableInitEntryPoint;
	}

	/**
	 * Setter for property 'peripheralJumpTableInitEntryPoint'
	 * @param peripheralJumpTableInitEntryPoint 'peripheralJumpTableInitEntryPoint'
	 */
	public void setPeripheralJumpTableInitEntryPoint(int peripheralJumpTableInitEntryPoint) {
		this.peripheralJumpTableInitEntryPoint = peripheralJumpTableInitEntryPoint;
	}
	
	/**
	 * Getter property 'mainTasksStackSize'
	 * @return 'mainTasksStackSize'
	 */
	public long getMainTasksStackSize() {
		return mainTasksStackSize;
	}

	/**
	 * Setter for property 'mainTasksStackSize'
	 * @param mainTasksStackSize 'mainTasksStackSize'
	 */
	public void setMainTasksStackSize(long mainTasksStackSize) {
		this.mainTasksStackSize = mainTasksStackSize;
	}
	
	/**
	 * Returns a new array each time, so changes to it do not reach the stored names.
	 */
	public String[] getCodefileNames() {
		String[] names = new String[codefileNames.size()];
		codefileNames.toArray(names);
		return names; 
	}
	
	public void addCodefileName(String name) {
		codefileNames.add(name);
	}
}
