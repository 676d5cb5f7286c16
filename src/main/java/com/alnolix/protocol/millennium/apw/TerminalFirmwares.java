package com.alnolix.protocol.millennium.apw;

import com.alnolix.millennium.MillenniumInternalException;
import com.alnolix.millennium.tlv.TlvFirmwaresInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.logging.Logger;

/**
 * This class contains the firmwares info from terminal.
 */
public class TerminalFirmwares implements Serializable
{
	protected static final Logger logger = Logger.getLogger("Millennium.ApplicativeProtocolWrapper");
	
	private FirmwareInfo[] firmwaresInfo;	/// Firmwares info.

	/**
	 * Constructor.
	 * @param	firmwaresInfo   Infos for each firmware.
	 */
	protected TerminalFirmwares(FirmwareInfo[] firmwaresInfo)
	{
		this.firmwaresInfo = firmwaresInfo;
	}

	/**
	 * Return the firmwares info.
	 * @return
	 * 		The firmwares info.
	 */
	public FirmwareInfo[] getFirmwaresInfo()
	{
		return firmwaresInfo;
	}

	/**
	 * Parse firmwares info data and returns a TerminalFirmwares object.
	 * @param	data	The firmwares info content.
	 * @return	The parsed firmwares, or null if the data could not be parsed.
	 */
	public static TerminalFirmwares parseData(byte[] data)
	throws IOException
	{
		TerminalFirmwares terminalFirmwares = null;
		try
		{
			TlvFirmwaresInfo tlvFirmwaresInfo = new TlvFirmwaresInfo();
			// A null data array is not checked here; what load does with it depends on
			// TlvFirmwaresInfo.
			tlvFirmwaresInfo.load(new ByteArrayInputStream(data));
    
			terminalFirmwares = new TerminalFirmwares(tlvFirmwaresInfo.getListFirmwares());
		}
		catch (MillenniumInternalException e)
		{
			// A parse failure is only logged at info level and null is returned, so callers must
			// check for null; IOException still propagates.
			logger.info("TerminalFirmwares parseData error : " + e.getMessage());
		}
		return terminalFirmwares;
	}
}
