package com.alnolix.protocol.millennium.apw;

import com.alnolix.millennium.MillenniumInternalException;
import com.alnolix.millennium.tlv.TlvConfig;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.logging.Logger;

/**
 *	This class represents the data returned and expected by the <i>GET_CONF</i> and
 * <i>CHECK_CONF</i> commands.
 *	An instance of this class holds descripton of the terminal's (possible attached)
 * processors, one processor description per {@link ProcessorData} instance. 
 */
public class ConfigData
	implements Serializable {
	protected static final Logger logger = Logger.getLogger("Millennium.ApplicativeProtocolWrapper");
/*---------------------------------------------------------------*/
/*	Class	   	    Private instance variables	        			*/
/*---------------------------------------------------------------*/
	private ProcessorData[] processors;
/*---------------------------------------------------------------*/
/*	Class	   	    Constructors                                */
/*---------------------------------------------------------------*/
	protected ConfigData() {
	}
/**
 *	Constructor of the class ConfigData.
 *	@param processors the array of {@link ProcessorData} objects to construct from
 */
	public ConfigData(ProcessorData[] processors) {
		// The array is stored as given and getProcessors returns the same reference, so callers
		// share it.
		this.processors = processors;
	}
/*---------------------------------------------------------------*/
/*	Class	   	    Public accessors                            */
/*---------------------------------------------------------------*/
	public ProcessorData[] getProcessors() {
		return this.processors;
	}
/*---------------------------------------------------------------*/
/*	Class	   	    Utilities                                   */
/*---------------------------------------------------------------*/
/**
 *	Creates an instance of this class from the given data buffer.
 *	@param nbProcessor the number of descriptions contained in the given data buffer
 *	@param data the buffer with 0 or more descriptions, in TLV format
 *	@return an instance of this class, or null if the configuration cannot be parsed
 */
	public static ConfigData parseData(int nbProcessor, byte[] data) throws IOException {
		ConfigData configData = null;
		try {
			// nbProcessor tells the TLV loader how many processor descriptions to expect in data.
			TlvConfig tlvConfig = new TlvConfig(nbProcessor);

			tlvConfig.load(new ByteArrayInputStream(data));
			// The array is passed through to ConfigData as returned, with no check on its length
			// against nbProcessor.
			configData = new ConfigData(tlvConfig.getProcessorData());
		}
		catch (MillenniumInternalException e) {
			// Parse failures from the TLV layer are logged and turned into a null result rather
			// than thrown; only IOException reaches the caller.
			logger.warning("Could not retrieve the processor configuration : " + e.getMessage());
			return null;
		}
		return configData;
	}
}
