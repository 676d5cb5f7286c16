/*
 * Sending side of the LDP escaping: with DLE mode on, each DLE byte written goes out twice, and
 * every byte sent is printed as sent and, with LRC mode on, added to the digest. The digest
 * therefore covers the escaped wire bytes. onDLE and onLRC switch the modes and both start off.
 * Timeout, buffer size and byte count calls go to the wrapped stream.
 */
package com.alnolix.protocol.millennium.LDP;

import com.alnolix.connectionservices.connector.AbstractConnectorOutputStream;
import com.alnolix.connectionservices.util.SerializableStreamException;
import com.alnolix.millennium.tlv.ControlChars;
import com.alnolix.millennium.util.LrcDigest;
import com.alnolix.util.StringUtils;

import java.io.IOException;

public class LDPOutputStream extends AbstractConnectorOutputStream {
	/**
     * Value for initialization LRC.
     */
    public static final byte LRC_INIT_VALUE = 0;
	private boolean onDle;
	private boolean onLrc;
	private LrcDigest lrcDigest;
	private AbstractConnectorOutputStream acout;
	protected LDPOutputStream(AbstractConnectorOutputStream acout,LrcDigest lrcDigest)
			throws SerializableStreamException {
		super(acout);
		this.acout = acout;
		this.lrcDigest = lrcDigest;
		this.onDle = false;
		this.onLrc = false;
	}
	public void onDLE(boolean on) {
        this.onDle = on;
    }
	public void onLRC(boolean on) {
        this.onLrc = on;
    }
	public void write(int b) throws IOException {
		byte[] prnBuf=new byte[1];
		// An escaping DLE is sent and digested before the byte itself.
		if (this.onDle && b== ControlChars.DLE) {
			prnBuf[0]=ControlChars.DLE;
			StringUtils.printBuffer(prnBuf, 0,1, StringUtils.DIRECTION_SENT);
           this.acout.write(ControlChars.DLE);
           if (this.onLrc) {
               this.lrcDigest.update(ControlChars.DLE);
           }        
		}
		// The byte itself is sent in every case, after any escape.
		prnBuf[0]=(byte)b;
		StringUtils.printBuffer(prnBuf,0,1, StringUtils.DIRECTION_SENT);
        this.acout.write(b);
        if (this.onLrc) {
            this.lrcDigest.update((byte) b);
        }
	}
	public void write(byte[] buffer, int offset, int length) throws IOException {
		byte[] prnBuff=new byte[1];
    // Byte-by-byte writing lets the extra DLE be placed in the stream: buffer A, DLE, B sends A
    // DLE DLE B, four writes and four digest updates.
    if(this.onDle){
	 for (int i = 0; i < length; i++) {
         //a DLE byte is sent twice
         if (buffer[i+offset] == ControlChars.DLE) {
         	prnBuff[0]=ControlChars.DLE;
         	StringUtils.printBuffer(prnBuff,0,1, StringUtils.DIRECTION_SENT);
        
             this.acout.write(ControlChars.DLE);
             if (this.onLrc) {
                 this.lrcDigest.update(ControlChars.DLE);
             }
         }
         prnBuff[0]=buffer[i+offset];
         StringUtils.printBuffer(prnBuff, 0,1, StringUtils.DIRECTION_SENT);
         this.acout.write(buffer[i+offset]);
         if (this.onLrc) {
             this.lrcDigest.update(buffer[i+offset]);
         }
	}}else{
	    // Without DLE the whole range is printed, written and digested in one call each.
	    StringUtils.printBuffer(buffer, offset,length, StringUtils.DIRECTION_SENT);
		this.acout.write(buffer, offset, length);
		if (this.onLrc) {
        this.lrcDigest.update(buffer, offset, length);
    }
    }
	}
	 /**
     * Get the LRC digest interface.
     *
     * @return The LRC digest interface.
     */
    public LrcDigest getLrcDigest() {
        return this.lrcDigest;
    }
	/**
	 * With a factory-made wrapper underneath, this throws IOException.
	 */
	public void setTransmitTimeout(int timeout) throws IOException {
		this.acout.setTransmitTimeout(timeout);
	}
	public void setBufferSize(int size) throws IOException {
		this.acout.setBufferSize(size);
	}
	public long getBytesTransmitted() {
		return this.acout.getBytesTransmitted();
	}
	/**
	 * Goes through the same escaping and digest path as the ranged write.
	 */
	public void write(byte[] b) throws IOException {
			this.write(b,0,b.length);
	}

}
