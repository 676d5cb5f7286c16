/*
 * Loads the terminal's firmware list through the Persistent interface: load parses the stream into
 * the held TlvFirmwaresTerminal. getListFirmwares then maps each parsed firmware, in order, to a
 * FirmwareInfo built from its name and info strings. save writes nothing, so the object is
 * read-only.
 */
package com.alnolix.millennium.tlv;

import com.alnolix.protocol.Persistent;
import com.alnolix.protocol.millennium.apw.FirmwareInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Persistent wrapper that loads the terminal firmwares TLV (FC) and turns each firmware into
 * FirmwareInfo.
 */
public final class TlvFirmwaresInfo implements Persistent
{
	private TlvFirmwaresTerminal tlvFirmwaresTerminal = new TlvFirmwaresTerminal();

	public void save(OutputStream out) throws IOException
	{
		// nothing todo
	}

	public void load(InputStream in) throws IOException
	{
		// Every load parses into the same instance created with the field.
		tlvFirmwaresTerminal.readObject(in);
	}

	public FirmwareInfo[] getListFirmwares()
	{
		TlvFirmware[] tlvFirmwares = tlvFirmwaresTerminal.getListFirmware();
		FirmwareInfo[] listFirmwares = new FirmwareInfo[tlvFirmwares.length];

		for (int ii = 0; ii < tlvFirmwares.length; ii++)
		{
			listFirmwares[ii] = new FirmwareInfo(tlvFirmwares[ii].getTlvFirmwareName().getString(), tlvFirmwares[ii]
					.getTlvFirmwareInfo().getString());
		}
		return (listFirmwares);
	}
}
