package com.alnolix.millennium.tlv;

import com.alnolix.millennium.ConfigurationTemplateData;
import com.alnolix.millennium.MaintenanceFileConfigurationTemplateData;
import com.alnolix.millennium.communicator.DecodeException;

import java.util.Vector;

/**
 * Tlv configuration template of a maintenance file.
 *
 */
public class TlvMaintenanceFileConfigurationTemplate extends TlvConfigurationTemplate {

    /**
     * Constructs a TlvMaintenanceFileConfigurationTemplate from the names of code files.
     * The configuration template will only contains a vector of TlvString.
     * @param codefileNames Names of code files contained in the associated maintenance file. 
     * @throws DecodeException If a Tlv could not be created.
     */
    public TlvMaintenanceFileConfigurationTemplate(String[] codefileNames) throws DecodeException {
	// A null array leaves codefileNames null and adds no children. An empty array gives an empty
	// vector. getConfigurationTemplate treats these two cases differently.
	if(codefileNames != null) {
	    this.codefileNames = new Vector<TlvString>();
	    for (int i = 0; i < codefileNames.length; ++i) {
		// Each name becomes a TAG_FILE_NAME child in array order, so the vector mirrors the order
		// of the children.
		this.codefileNames.add((TlvString)add(new TlvString(Tlv.TAG_FILE_NAME, codefileNames[i])));
	    }	    	    
	}
    }
    
    /**
     * Constructs an empty TlvMaintenanceFileConfigurationTemplate.
     * @param tlvForStatic Indicates if the TLV will be used for static data.
     * @throws DecodeException If a Tlv could not be created.
     */
    public TlvMaintenanceFileConfigurationTemplate(boolean tlvForStatic) throws DecodeException {
	super(tlvForStatic);
	
	// Clears the children created by the superclass constructor so the template starts empty.
	removeAll();
    }

    public TlvMaintenanceFileConfigurationTemplate(TlvConfigurationTemplate tlvConfigurationTemplate) throws DecodeException {
	if(tlvConfigurationTemplate.codefileNames != null) {
	    codefileNames = new Vector<TlvString>();
	    int nb = tlvConfigurationTemplate.codefileNames.size();
	    for (int i = 0; i < nb; ++i) {
		// Builds new TlvString children from the names instead of sharing the source's child
		// objects.
		codefileNames.add((TlvString)add(new TlvString(Tlv.TAG_FILE_NAME, tlvConfigurationTemplate.codefileNames.get(i).getString())));
	    }	    	    
	}

    }

    @Override
    public ConfigurationTemplateData getConfigurationTemplate(){
	// A null vector yields data built without names, not an empty name array.
	if(codefileNames != null) {
	    int nb = codefileNames.size();
            String[] names = new String[nb];
            for (int i = 0; i < nb; ++i) {
                names[i] = codefileNames.get(i).getString();
            }
            return new MaintenanceFileConfigurationTemplateData(names);
	} else {
	    return new MaintenanceFileConfigurationTemplateData();
	}
    }
}
