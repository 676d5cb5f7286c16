package com.alnolix.millennium;

import com.alnolix.util.ConfigProperties;

/**
 * Interface to be implemented by vendors wishing to provide their own security provider implementations.
 * 
 */
public interface CustomSecurityProvider
{
	/**
	 * Initialises the security service.
	 * @param config configuration properties
	 * @param terminal the terminal the security service is used with
	 * @param state previously saved state of the security service
	 */
	public void initialise(ConfigProperties config, Millennium terminal, StateSnapshot state) throws SecurityException;

	/**
	 * Returns the state that a later initialise call can accept as its saved-state argument.
	 */
	public StateSnapshot getStateSnapshot();

	/**
	 * This method should only be used when the security service is configured 
	 * before it can be used.
	 * The security service should authenticate itself or the current application 
	 * with the security service.
	 */
	public void authenticate() throws SecurityException;
	
	/**
	 * Produce a cryptographic signature for the provided data.
	 * @param securityServiceId the security service identifier
	 * @param securityPath the security path
	 * @param securityCredentials the security credentials
	 * @param dataToSign the data to be signed
	 * @return the signed data
	 */
	public byte[] computeSignature(int securityServiceId, String securityPath, String securityCredentials, byte[] dataToSign) throws SecurityException;

	/**
	 * Frees all associated resources with the security service.
	 *		Called when the security service is no longer required.
	 * 
	 */
	public void close() throws SecurityException;
}
