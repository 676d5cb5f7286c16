package com.alnolix.millennium.communicator;

/**
 * SecurityOptions describes the various options of blowfish encryption &
 * unencryption data packets as well as Terminal / Merchant authentification
 * signatures.
 */
public interface SecurityOptions {
	/**
	 * Length of a Blowfish cipher block. 128 bytes.
	 */
	public final static int CIPHERBLOCK_LEN = 0x80;

	/**
	 * Blowfish cipher block start byte value. '@' character..
	 */
	public final static byte CIPHERBLOCK_STARTBYTE = (byte) '@';

	/**
	 * Length of Pkl Key of a RSA Key Pair. 8 bytes.
	 */
	public final static int PKl_LEN = 0x08;

	/**
	 * Length of Pkr Key of a RSA Key Pair. 8 bytes.
	 */
	public final static int PKr_LEN = 0x08;

	/**
	 * Value of stuffing byte in a cipher block. '6' character.
	 */
	public final static byte CIPHERBLOCK_STAFFINGBYTE = (byte) '6';

	/**
	 * Length of a Merchant signature a Terminal authentication. 128 bytes.
	 */
	public final static int SIGNATURE_LEN = 0x80;

	/**
	 * Server signture control character. 'K' character.
	 */
	public final static byte SERVERSIGNATURE_STARTBYTE = (byte) 'K';

	/**
	 * Length of the padding in Merchant signature for authentification
	 * (right-justified from 'bb' to 'ba' bytes value). 40 bytes.
	 */
	public final static int SERVERSIGNATUREPADDING_LEN = 0x28;

	/**
	 * Value of stuffing byte in server signature. 'bb' byte value.
	 */
	public final static byte SERVERSIGNATURE_PADDINGBYTE = (byte) 0xBB;

	/**
	 * Value of stuffing byte in server signature. 'ba' byte value.
	 */
	public final static byte SERVERSIGNATURE_LASTPADDINGBYTE = (byte) 0xBA;

	/**
	 * Server signture trailing byte value. 'bc' byte value.
	 */
	public final static byte SERVERSIGNATURE_TRAILINGBYTE = (byte) 0xBC;

	/**
	 * Terminal signture control character. '@' character.
	 */
	public final static byte TERMINALSIGNATURE_STARTBYTE = (byte) '@';

	/**
	 * Value of stuffing byte in terminal signature. '17' byte value.
	 */
	public final static byte TERMINALSIGNATURE_STUFFINGBYTE = (byte) 0x17;

	/**
	 * Length of S-Random value. 16 bytes.
	 */
	public final static int SRANDOM_LEN = 0x10;

	/**
	 * Length of T-Random value. 16 bytes.
	 */
	public final static int TRANDOM_LEN = 0x10;

	/**
	 * Length of Hash value. 20 bytes.
	 */
	public final static int HASH_LEN = 0x14;

	/**
	 * Cyphering mask for Ciphered options. 0x80.
	 */
	public final static int CRYPTOSET_MASK = 0x80;
}
