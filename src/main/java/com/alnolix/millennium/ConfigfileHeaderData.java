package com.alnolix.millennium;

import com.alnolix.millennium.tlv.TlvConfigfileAdditionalData;
import com.alnolix.millennium.tlv.TlvConfigfileHeader;

/**
 * Specifies overall header of configfile for {@link Application}
 */

public class ConfigfileHeaderData extends ProgramFileHeaderData {

	/**
	 * Creates instance of configfile header
	 * @param versionData program header data
	 * @param signatureData Digital Signature instance
	 * @param hashData hash instance
	 * @param additionalData properties of file
	 */
	public ConfigfileHeaderData(ProgramHeaderData versionData, DigitalSignatureData signatureData, HashData hashData, ConfigfileAdditionalData additionalData) {
		super(versionData, signatureData, hashData, additionalData);
	}

	public ConfigfileHeaderData(ProgramHeaderData versionData) {
		super(versionData);
	}

	/**
	 * Assumes the additional-data tag is the configfile kind; any other kind fails the cast with
	 * ClassCastException.
	 */
	public ConfigfileHeaderData(TlvConfigfileHeader tlv) {
		this(new ProgramHeaderData(tlv.getTlvProgramHeader()),
			new DigitalSignatureData(tlv.getTlvDigitalSignature()),
			new HashData(tlv.getTlvHash()),
			new ConfigfileAdditionalData((TlvConfigfileAdditionalData)tlv.getTlvProgramFileAdditionalData())
		);
	}

}
