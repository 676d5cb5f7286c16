package com.alnolix.millennium.tlv;

import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * One firmware of the terminal: FFA1 { DF80 name, DF81 info }.
 * It is a read-only container object.
 *
 */
public class TlvFirmware extends TlvComposite {

	private TlvString tlvFirmwareName;
	private TlvString tlvFirmwareInfo;

	public TlvFirmware() {
		super(Tlv.TAG_FIRMWARE, false);
		// The order of these adds is the order in which readObject reads the children: name, then
		// info.
		tlvFirmwareName = (TlvString) add(new TlvString(Tlv.TAG_FIRMWARE_NAME));
		tlvFirmwareInfo = (TlvString) add(new TlvString(Tlv.TAG_FIRMWARE_INFO));
	}

	/**
	 * FFA1, DF80 and DF81 do not delimit themselves as BER tags, so the tag is checked against the
	 * preset one and the children are read one after another, in list order, as TlvProcessor does.
	 */
	@Override
	public void readObject(InputStream in) throws IOException {
		// Plain Tlv parsing of the preset TAG and of the LENGTH, without the generic child loop.
		Tlv header = new Tlv(tag) {};
		header.readObject(in);
		// Only the tag and length are taken from the header. The value is read by the children
		// below.
		lengthOfValue = header.getLengthOfValue();

		// Exactly these two children are read, in list order. Any other layout is misread.
		for (Tlv tlv : tlvList) {
			tlv.readObject(in);
		}
	}

	public TlvString getTlvFirmwareName() {
		return tlvFirmwareName;
	}

	public TlvString getTlvFirmwareInfo() {
		return tlvFirmwareInfo;
	}
}
