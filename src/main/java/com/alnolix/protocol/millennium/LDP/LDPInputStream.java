/*
 * Wraps a connector input stream and undoes DLE doubling on the receive side: with DLE mode on, an
 * escaped DLE arrives as two DLE bytes and is handed back as one. Every byte taken from the
 * wrapped stream is printed as received and, with LRC mode on, fed to the LrcDigest, so the digest
 * covers both halves of each pair. Callers switch setDle and setLrc between parts of a message,
 * and both start off. The other stream operations go straight to the wrapped stream.
 */
package com.alnolix.protocol.millennium.LDP;

import com.alnolix.connectionservices.connector.AbstractConnectorInputStream;
import com.alnolix.connectionservices.util.SerializableStreamException;
import com.alnolix.millennium.tlv.ControlChars;
import com.alnolix.millennium.util.LrcDigest;
import com.alnolix.util.StringUtils;

import java.io.IOException;
import java.io.OutputStream;

public class LDPInputStream  extends AbstractConnectorInputStream {
	/**
	 * When true, reads treat a DLE byte as the first half of a pair and consume the second.
	 */
	private boolean dleOn;
	 private boolean lrcOn;
    /**
     * Supplied by the creator and updated in place by every read while lrcOn is set; getLrcDigest
     * returns this same instance.
     */
    private LrcDigest lrcDigest;
    /**
     * Every read and pass-through call goes to this stream, which is also handed to the
     * superclass.
     */
    private AbstractConnectorInputStream acin;
	protected LDPInputStream(
  			AbstractConnectorInputStream acin,
  			LrcDigest lrcDigest) throws SerializableStreamException {
  		super(acin);
  		this.acin = acin;
  		this.lrcDigest = lrcDigest;
  		this.dleOn = false;
  		this.lrcOn = false;
	}
	public void setDle(boolean on) {
	        this.dleOn = on;
	}
	public void setLrc(boolean on) {
	        this.lrcOn = on;
	}
	/**
	 * Returns the byte as 0..255, or -1 at end of stream.
	 */
	public int read() throws IOException {
		int val = 0;
		byte [] prnBuf=new byte[1];
		// This result is returned unchanged unless it is a DLE and DLE mode is on.
		val = acin.read();
		prnBuf[0]=(byte)val;
		StringUtils.printBuffer(prnBuf, 0, 1, StringUtils.DIRECTION_RECEIVED);
		// The digest sees the wire byte before any unescaping.
		if (lrcOn) {
	        lrcDigest.update(prnBuf[0]);
	    }
	    if (dleOn) {
            // A DLE must be followed by a second DLE, whose value becomes the result, so two wire
            // bytes yield one returned byte.
            if (prnBuf[0] == ControlChars.DLE) {
            	val = (byte)acin.read();
            	prnBuf[0]=(byte)val;
            	StringUtils.printBuffer(prnBuf, 0, 1, StringUtils.DIRECTION_RECEIVED);
                // Any other byte after a DLE fails the read.
                if (prnBuf[0] != ControlChars.DLE) {
                    throw new IOException("Expected DLE");
                }
                if (lrcOn) {
                	lrcDigest.update(prnBuf[0]);                    
                }
            }
        }
        return val;
	}
//reads up to "len" bytes into the buffer "b" starting at "off"
	public int read(byte [] b,int off,int len)throws IOException{
		int val=0;
		byte [] prnBuf=new byte[1];
		// Without DLE the count from the underlying read is returned, and only the bytes that
		// arrived are printed and digested.
		if(!dleOn) {
			val=acin.read(b,off,len);
			StringUtils.printBuffer(b, off, val, StringUtils.DIRECTION_RECEIVED);
			 if (lrcOn) {
		            lrcDigest.update(b,off,val);
		        }
		} else {
		// Reads byte by byte so each DLE pair can be collapsed in place; val counts stored bytes,
		// so 0x10 0x10 adds 1. End of stream returns the count so far, or -1 if nothing was read.
		for(int i=0; i < len; i++){			
			int c=acin.read();
			if (c == -1) {
				return val == 0 ? -1 : val;
			}
			b[off+i]=(byte)c;
			prnBuf[0]=b[off+i];
			StringUtils.printBuffer(prnBuf, 0, 1, StringUtils.DIRECTION_RECEIVED);
			val++;
			if (lrcOn) {
	            lrcDigest.update(b[off+i]);
	        }
	        // The second byte of the pair overwrites the same slot, so i and val move by one for
	        // two wire bytes: with len 3, wire bytes A DLE DLE B store A, DLE, B and return 3. A
	        // DLE followed by ETX is reported as an IOException, not returned.
	        if (b[off+i]== ControlChars.DLE) {
	                b[off+i]=(byte)acin.read();
	                prnBuf[0]=b[off+i];
	                StringUtils.printBuffer(prnBuf,0,1,StringUtils.DIRECTION_RECEIVED);
	                if (b[off+i]==ControlChars.ETX) {
	                    throw new IOException("End of message is reached");
	                }
	                if (b[off+i] != ControlChars.DLE) {
	                    throw new IOException("Received byte deffers from DLE expected");
	                }
	                // The second DLE is digested as well, so the LRC matches what was on the wire.
	                if (lrcOn) {
	                    lrcDigest.update(ControlChars.DLE);                    
	                }
	            }

		}}
		return val;
		
	}
//reads bytes to the buffer "b"
    public int read(byte [] b)throws IOException{
    	// Fills the whole array through the same unescaping, printing and digest path.
    	return this.read(b,0,b.length);
   	}
    public LrcDigest getLrcDigest() {
        return this.lrcDigest;
    }
    /**
     * Skipped bytes bypass printing, DLE handling and the digest, as do the mark, reset and unread
     * calls below.
     */
    public long skip(long n) throws IOException {
		return this.acin.skip(n);
	}
	public int available() throws IOException {
		return this.acin.available();
	}
	public void close() throws IOException {
		this.acin.close();
	}
	public void mark(int readlimit) {
		this.acin.mark(readlimit);
	}
	public void reset() throws IOException {
		this.acin.reset();
	}
	public boolean markSupported() {
		return this.acin.markSupported();
	}
	public int getReceiveTimeout() throws IOException {
		return this.acin.getReceiveTimeout();
	}
	public void resetReceiveTimeout() throws IOException {
		this.acin.resetReceiveTimeout();
	}
	public void setReceiveTimeout(int timeout) throws IOException {
		this.acin.setReceiveTimeout(timeout);
	}
	public void setOutputStream(OutputStream out) {
		this.acin.setOutputStream(out);
	}
	public long getBytesTransmitted() {
		return this.acin.getBytesTransmitted();
	}
	public boolean isUnreadSupported() {
		return this.acin.isUnreadSupported();
	}
	public void unread(int b) throws IOException {
		this.acin.unread(b);
	}
	public void unread(byte[] b, int off, int len) throws IOException {
		this.acin.unread(b, off, len);
	}
	public void unread(byte[] b) throws IOException {
		this.acin.unread(b);
	}



}
