package com.alnolix.millennium.util;

import java.io.Serializable;

/**
 * The instance of this class manages LRC (Longitudinal Redundancy Check) calculation.
 * 
 */
public class LrcDigest implements Serializable {

	/**
	 *Variable used to save the LRC initial calculation value.
	 */
	private byte lrcInit;
	/**
	 * Variable used for LRC calculation.
	 */
	private byte lrc;

	/**
	 * LrcDigest constructor.
	 *
	 * @param initValue the LRC initial calculation value.
	 */
	public LrcDigest(byte initValue) {
		// The initial value is kept separately so digest() can restart the calculation from the
		// same seed.
		this.lrcInit = initValue;
		this.lrc = initValue;
	}

	/**
	 * Update the LRC with each next value.
	 *
	 * @param value The byte value for which LRC must be calculated.
	 */
	public void update(byte value) {
		lrc ^= value;
	}

	/**
	 * Compute LRC for each byte.
	 *
	 * @param buffer The byte array for which LRC must be calculated.
	 * @param offset The offset in <code>buffer</code> where to start using.
	 * @param length Length of array data after <a>offset</a>
	 */
	public void update(byte[] buffer, int offset, int length) {
		for (int i = 0; i < length; i++) {
			lrc ^= buffer[offset + i];
		}
	}

	/**
	 * This method <a>digest</a> computes final LRC value and resets the
	 * calculation to the initial value.
	 *
	 * @return The computed LRC value
	 */
	public byte digest() {
		// Reading the digest resets the state, so a second call without new updates returns
		// lrcInit. Each message therefore needs its own digest() call.
		byte lrcValue = lrc;
		lrc = lrcInit;
		return lrcValue;
	}
}
