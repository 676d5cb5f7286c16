/*
 * Keeps a set of values given to the constructor and returns them through getters only, with
 * nothing settable afterwards. The values are a digest string, random parts, a cryptographic
 * identification, a TLV byte buffer, a sequence number and properties.
 */
package com.alnolix.millennium.tlv;

import com.alnolix.millennium.StateSnapshot;
import com.alnolix.millennium.util.CryptographicIdentification;
import com.alnolix.millennium.util.RandomNumber;

import java.util.Properties;

public class TlvManagerStateSnapshot implements StateSnapshot {

    private String messageDigest;
    private RandomNumber randomParts;
    private CryptographicIdentification cryptoId;
    private byte[] manufactTermCtrlsTlvBuf;
    private int sequenceNumber;
    private Properties properties;

    public TlvManagerStateSnapshot(String messageDigest, RandomNumber randomParts, CryptographicIdentification cryptoId, byte[] manufactTermCtrlsTlvBuf, int sequenceNumber, Properties properties) {
	this.messageDigest = messageDigest;
	this.randomParts = randomParts;
	this.cryptoId = cryptoId;
	// The byte buffer and the Properties are stored and returned as the same objects, not copied,
	// so a caller's later changes to them show in the snapshot.
	this.manufactTermCtrlsTlvBuf = manufactTermCtrlsTlvBuf;
	this.sequenceNumber = sequenceNumber;
	this.properties = properties;
    }

    public String getMessageDigest() { return messageDigest; }
    public RandomNumber getRandomParts() { return randomParts; }
    public CryptographicIdentification getCryptoId() { return cryptoId; }
    public byte[] getManufactTermCtrlsTlvBuf() { return manufactTermCtrlsTlvBuf; }
    public int getSequenceNumber() { return sequenceNumber; }
    public Properties getProperties() { return properties; }
}
