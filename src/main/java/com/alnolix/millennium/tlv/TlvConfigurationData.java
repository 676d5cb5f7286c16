package com.alnolix.millennium.tlv;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Terminal configuration data (FF8172), read only.<br>
 * Layout: FF8172 { ... {@link Tlv#TAG_FUM_BOARD_PARENT} (FF8176, one per slot) { ... FF817B (FUM
 * board) { DF8004 manufacturer id, DF8005 serial number, DF8006 reference id, DF8007 date } } }.
 * Only the reference ids of the FUM boards are kept; other children are skipped.
 */
public class TlvConfigurationData extends TlvComposite {

	private List<String> fumBoardList = new ArrayList<String>();

	public TlvConfigurationData() {
		// Read as a non-message-type composite.
		super(Tlv.TAG_CONFIGURATION_DATA, false);
	}

	@Override
	public void readObject(InputStream in) throws IOException {
		super.readObject(in);

		Collection<byte[]> parents = tlvTable.getAll(Tlv.TAG_FUM_BOARD_PARENT);
		// No slot parents leaves the list empty.
		if (parents == null) {
			return;
		}
		for (byte[] parent : parents) {
			TlvComposite tlvParent = new TlvComposite(Tlv.TAG_FUM_BOARD_PARENT, false);
			tlvParent.readObject(new ByteArrayInputStream(parent));

			Collection<byte[]> boards = tlvParent.tlvTable.getAll(Tlv.TAG_FUM_BOARD_DATA);
			if (boards == null) {
				continue;
			}
			for (byte[] board : boards) {
				TlvComposite tlvBoard = new TlvComposite(Tlv.TAG_FUM_BOARD_DATA, false);
				// The reference id child is registered before reading, so the read fills it. The
				// other board children are not kept.
				TlvString tlvRefId = (TlvString) tlvBoard.add(new TlvString(Tlv.TAG_REF_ID));
				tlvBoard.readObject(new ByteArrayInputStream(board));
				// A board without a reference id is left out, so the list can be shorter than the
				// number of boards.
				if (tlvRefId.getValue() != null) {
					fumBoardList.add(tlvRefId.getString().trim());
				}
			}
		}
	}

	/**
	 * @return the trimmed reference id (SAP code) of every FUM board, in the order read.
	 */
	public List<String> getFumBoardList() {
		// The live list is returned. A second readObject appends to it rather than replacing it.
		return fumBoardList;
	}
}
