/*
 * Lazily created singleton that builds LDPInputStream instances. A plain InputStream is adapted by
 * createSerializableInputStream and wrapped in LDPWrapperInputStream to give it the connector
 * type; the one-argument form uses a stream that is already a connector stream directly. Each
 * stream gets a new digest seeded with LRC_INIT_VALUE unless the caller passes one.
 */
package com.alnolix.protocol.millennium.LDP;

import com.alnolix.connectionservices.connector.AbstractConnectorInputStream;
import com.alnolix.connectionservices.connector.AbstractConnectorInputStreamFactory;
import com.alnolix.connectionservices.util.SerializableInputStream;
import com.alnolix.connectionservices.util.SerializableStreamException;
import com.alnolix.millennium.util.LrcDigest;

import java.io.IOException;
import java.io.InputStream;

public class LDPInputStreamFactoryImpl extends AbstractConnectorInputStreamFactory {

	/**
     * Value for initialization LRC.
     */
    public static final byte LRC_INIT_VALUE = 0;
    private static LDPInputStreamFactoryImpl instance;
    private LDPInputStreamFactoryImpl() {
	}
	public static LDPInputStreamFactoryImpl getInstance() {
	    // The instance is created on the first call and reused afterwards.
	    if (instance == null) {
	    	instance = new LDPInputStreamFactoryImpl();
	    }
	    return instance;
	}
	

	/**
	 * This form wraps the input even when it is already a connector stream, and uses the caller's
	 * digest.
	 */
	public LDPInputStream createStream(InputStream in,LrcDigest lrcDigest) throws IOException {
		return new LDPInputStream(new LDPWrapperInputStream(createSerializableInputStream(in)),
				lrcDigest);
	}
	public LDPInputStream createStream(InputStream in) throws IOException {
		// An existing connector stream is used as is, without another wrapper layer.
		if (in instanceof AbstractConnectorInputStream) {
        	return new LDPInputStream((AbstractConnectorInputStream)in,new LrcDigest(LRC_INIT_VALUE));
        }
		return new LDPInputStream(new LDPWrapperInputStream(createSerializableInputStream(in)),
				new LrcDigest(LRC_INIT_VALUE));
	}
	/**
	 * Adds nothing to the base class; it only lets the serializable stream be passed where
	 * LDPInputStream needs a connector stream.
	 */
	private class LDPWrapperInputStream extends AbstractConnectorInputStream {

        public LDPWrapperInputStream(SerializableInputStream in) throws SerializableStreamException {
            super(in);
        }

        
    }

}
