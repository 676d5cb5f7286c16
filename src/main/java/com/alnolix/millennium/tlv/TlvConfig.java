/*
 * Loads a terminal configuration for a fixed number of processors from a stream and turns it into
 * ProcessorData records. load must run before getProcessorData for the records to carry the values
 * that were read; save writes nothing.
 */
package com.alnolix.millennium.tlv;

import com.alnolix.protocol.Persistent;
import com.alnolix.protocol.millennium.apw.ProcessorData;
import com.alnolix.protocol.millennium.apw.ProtocolData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TlvConfig implements Persistent
{
	private int nbProcessor = 0;

	private TlvTerminalConfig tlvTerminalConfig;

	public TlvConfig(int _nbProcessor)
	{
		nbProcessor = _nbProcessor;
		tlvTerminalConfig = new TlvTerminalConfig(nbProcessor);
	}

	public void save(OutputStream out) throws IOException
	{
		// nothing todo
	}

	public void load(InputStream in) throws IOException
	{
		tlvTerminalConfig.readObject(in);
	}

	public ProcessorData[] getProcessorData()
	{
		int indProcessor = 0;

		ProcessorData[] listProcessor = new ProcessorData[nbProcessor];

		// Takes the first nbProcessor entries of the terminal config's processor list, in order,
		// building one record per processor, with its protocol type and revision wrapped in a
		// ProtocolData.
		for (int ii = 0; ii < nbProcessor; ii++)
		{
			TlvProcessor tlvProcessor = tlvTerminalConfig.getListProcessor()[ii];
			listProcessor[indProcessor++] = new ProcessorData(tlvProcessor.getProcessorId(), tlvProcessor
					.getProcessorType(), tlvProcessor.getSerialNumber(), new ProtocolData(tlvProcessor.getProtocolType(), tlvProcessor
					.getRevision()), tlvProcessor.getSapCode());
		}
		return (listProcessor);
	}
}
