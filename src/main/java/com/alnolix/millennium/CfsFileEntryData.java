/*
 * Decodes one 20-byte CFS file entry: a 12-byte name padded with zero bytes, then a 4-byte size
 * and a 4-byte address, each read by read4 with flag true. Entries can also be built directly from
 * values.
 */
package com.alnolix.millennium;

import com.alnolix.millennium.util.ByteUtils;

import java.io.Serializable;

/**
 * Contains serialized data of file entry data from directory record.
 */
public class CfsFileEntryData implements Serializable {

	public static final int DATALENGTH = 20;
	public static final int FILENAME_LEN = 12;
	public static final byte PADDING_BYTE = 0x00;
	public static final int FILESIZE_LEN = 4;
	public static final int FILEADDRESS_LEN = 4;
	
	private String name;
	private int size;
	private int address;
	
	/**
	 * Only the 20 bytes from offset are read and any later bytes are ignored, so callers step by
	 * DATALENGTH. Example: eight name bytes followed by four zero bytes give a name length of 8.
	 * The name is decoded with the platform default charset.
	 */
	public CfsFileEntryData(byte buffer[], int offset) {
		if(buffer == null || buffer.length-offset<DATALENGTH){
			throw new MillenniumInternalException("Illegal size of buffer passed");
		}else{
			int length = FILENAME_LEN;
			for(int i=0;i<FILENAME_LEN;i++){
				// The name ends before the first padding byte, or fills all 12 bytes.
				if(buffer[offset+i] == PADDING_BYTE){
					length = i;
					break;
				}
			}
			name = new String(buffer,offset,length);
			size = ByteUtils.read4(buffer, offset+FILENAME_LEN,true);
			address = ByteUtils.read4(buffer, offset+FILENAME_LEN+FILESIZE_LEN,true);
		}
	}

	public CfsFileEntryData(byte buffer[]) {
		this(buffer,0);
	}

	public CfsFileEntryData(String name, int size, int address) {
		this.name = name;
		this.size = size;
		this.address = address;
	}
	
	public String getName() {
		return name;
	}
	
	public int getSize() {
		return size;
	}
	
	public int getAddress() {
		return address;
	}
	
	@Override
	public String toString() {
		return "name=" + name + ", size=" + size + ", address=" + Integer.toHexString(address);
	}
}
