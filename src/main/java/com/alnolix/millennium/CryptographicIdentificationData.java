package com.alnolix.millennium;

import com.alnolix.millennium.tlv.TlvCryptographicIdentification;

import java.io.Serializable;

/**
 * Cryptographic identification data structure.
 * <br>Used to identify the cryptographic mechanism used in the signature process.
 * 
 */
public class CryptographicIdentificationData implements Serializable
{
	/** Public key algorithm indicator: RSA. */
	public static final int PUBLICKEYALGINDICATOR_RSA = 0x0000;
	
	/** Integrity algorithm indicator: hash. */
	public static final int INTEGRITYALGINDICATOR_HASH = 0x0000;
	
	/**
	 * All four fields start at -1 or null, but both constructors overwrite them, so those defaults
	 * are never seen through this class.
	 */
	private int keyIndex = -1;									// certificate authority identifier
	private int publicKeyAlgorithmIndicator = -1;				// public key algorithm indicator
	private int integrityAlgorithmIndicator = -1;				// integrity algorithm indicator
	private String signatureGenerationDeviceId;					// signature generation device Id
	
	

	/**
	 * Constructs a new object with specified parameters.
	 * 
	 * @param keyIndex certificate authority identifier
	 * @param publicKeyAlgorithmIndicator public key algorithm indicator
	 * @param integrityAlgorithmIndicator integrity algorithm indicator
	 * @param signatureGenerationDeviceId signature generation device id
	 */
	public CryptographicIdentificationData(final int keyIndex, final int publicKeyAlgorithmIndicator, final int integrityAlgorithmIndicator, final String signatureGenerationDeviceId)
	{
		this.keyIndex = keyIndex;
		this.publicKeyAlgorithmIndicator = publicKeyAlgorithmIndicator;
		this.integrityAlgorithmIndicator = integrityAlgorithmIndicator;
		this.signatureGenerationDeviceId = signatureGenerationDeviceId;
	}

	/**
	 * Constructs a new object from tlv object.
	 * 
	 * @param tlv TlvCryptographicIdentification object
	 */
	public CryptographicIdentificationData(final TlvCryptographicIdentification tlv)
	{
		// Each nested TLV element is read with no null check, so the TLV object must carry all
		// four elements or this constructor throws NullPointerException.
		this(	tlv.getTlvKeyIndex().getValue(),
				tlv.getTlvPublicKeyAlgorithmIndicator().getValue(),
				tlv.getTlvIntegrityAlgorithmIndicator().getValue(),
				tlv.getTlvSignatureGenerationDeviceId().getString() );
	}		
	
	
	/**
	 * Retrieves the certificate authority identifier.
	 * 
	 * @return the certificate authority identifier
	 */
	public int getKeyIndex() 
	{
		return keyIndex;
	}
	
	/**
	 * Sets certificate authority identifier.
	 * 
	 * @param index the certificate authority identifier
	 */
	public void setKeyIndex(final int index)
	{
		keyIndex = index;
	}

	/**
	 * Retrieves the key algorithm indicator.
	 * 
	 * @return the key algorithm indicator
	 */
	public int getPublicKeyAlgorithmIndicator()
	{
		return publicKeyAlgorithmIndicator;
	}
	
	/**
	 * Sets the public key algorithm indicator.
	 * 
	 * @param indicator the public key algorithm indicator
	 */
	public void setPublicKeyAlgorithmIndicator(final int indicator)
	{
		publicKeyAlgorithmIndicator = indicator;
	}

	/**
	 * Retrieves the integrity algorithm indicator.
	 * 
	 * @return the integrity algorithm indicator
	 */
	public int getIntegrityAlgorithmIndicator()
	{
		return integrityAlgorithmIndicator;
	}
	
	/**
	 * Sets the integrity algorithm indicator.
	 * 
	 * @param indicator the integrity algorithm indicator
	 */
	public void setIntegrityAlgorithmIndicator(final int indicator)
	{
		integrityAlgorithmIndicator = indicator;
	}

	/**
	 * Retrieves signature generation device id.
	 * 
	 * @return signature generation device id
	 */
	public String getSignatureGenerationDeviceId()
	{
		return signatureGenerationDeviceId;
	}
	
	/**
	 * Sets the signature generation device id.
	 * 
	 * @param deviceId accepted signature generation device id
	 */
	public void setSignatureGenerationDeviceId(final String deviceId)
	{
		signatureGenerationDeviceId = deviceId;
	}	
	
}
