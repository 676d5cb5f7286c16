/*
 * Lazily created singleton that builds LDPOutputStream instances. A plain OutputStream is adapted
 * by createSerializableOutputStream and wrapped in LDPWrapperOutputStream; the one-argument form
 * uses a stream that is already a connector stream directly, keeping its own timeout handling.
 * Each stream gets a new digest seeded with LRC_INIT_VALUE unless the caller passes one. Streams
 * built on the wrapper refuse setTransmitTimeout.
 */
package com.alnolix.protocol.millennium.LDP;

import com.alnolix.connectionservices.connector.AbstractConnectorOutputStream;
import com.alnolix.connectionservices.connector.AbstractConnectorOutputStreamFactory;
import com.alnolix.connectionservices.util.SerializableOutputStream;
import com.alnolix.connectionservices.util.SerializableStreamException;
import com.alnolix.millennium.util.LrcDigest;

import java.io.IOException;
import java.io.OutputStream;

public class LDPOutputStreamFactoryImpl extends AbstractConnectorOutputStreamFactory {
	/**
     * Value for initialization LRC.
     */
    public static final byte LRC_INIT_VALUE = 0;
	 /**
		 * The instance for this singleton class.
		 */
	    private static LDPOutputStreamFactoryImpl instance;
	  
    private LDPOutputStreamFactoryImpl() {
	}
    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static LDPOutputStreamFactoryImpl getInstance() {
        if (instance == null) {
        	instance = new LDPOutputStreamFactoryImpl();
        }
        return instance;
    }

	/**
	 * This form wraps the output even when it is already a connector stream, and uses the caller's
	 * digest.
	 */
	public LDPOutputStream createStream(OutputStream out,LrcDigest lrcDigest) throws IOException {
		return new LDPOutputStream(new LDPWrapperOutputStream(createSerializableOutputStream(out)),
				lrcDigest);
	}
	public LDPOutputStream createStream(OutputStream out) throws IOException {
		 // An existing connector stream is used as is, so its own transmit timeout support stays
		 // available.
		 if (out instanceof AbstractConnectorOutputStream) {
	        	return new LDPOutputStream((AbstractConnectorOutputStream)out,new LrcDigest(LRC_INIT_VALUE));
	        }
		return new LDPOutputStream(new LDPWrapperOutputStream(createSerializableOutputStream(out)),
				new LrcDigest(LRC_INIT_VALUE));
	}
	

    /**
     * Gives the serializable stream the connector type LDPOutputStream requires.
     */
    private class LDPWrapperOutputStream extends AbstractConnectorOutputStream {

        public LDPWrapperOutputStream(SerializableOutputStream out) throws SerializableStreamException {
            super(out);
        }
        /**
         * Always fails, so LDPOutputStream.setTransmitTimeout on a wrapped stream reports the
         * timeout as unsupported.
         */
        public void setTransmitTimeout(int timeout) throws IOException {
            throw new IOException("Transmit timeout is not supported by original output stream");
        }

        
    }
}
