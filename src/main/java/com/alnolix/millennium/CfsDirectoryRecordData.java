/*
 * Parses a CFS directory record from bytes. The record is a 14-byte header holding revision,
 * status, CRC, length and a BCD last-update time, followed by zero or more 20-byte file entries.
 * The constructor reads the header and any entries after it. addCfsDirectoryRecordData appends
 * entries from further buffers to the same list, so entries from later buffers join those from the
 * first. getFileEntries and toString read the accumulated list.
 */
package com.alnolix.millennium;

import com.alnolix.millennium.util.ByteUtils;
import com.alnolix.naming.u32.RevisionData;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Contains structural data of directory record in CFS directory.
 */
public class CfsDirectoryRecordData implements Serializable {
	public static final int VERSION_LEN = 1;
	public static final int RELEASE_LEN = 1;
	public static final int STATUS_LEN = 2;
	public static final int CRC_LEN = 2;
	public static final int LENGTH_LEN = 2;
	public static final int LASTUPDATE_LEN = 6;
	/**
	 * The entry area after the header must be a whole multiple of this 20-byte size.
	 */
	public static final int FILEENTRY_LEN = CfsFileEntryData.DATALENGTH;
		
	private RevisionData revision;
	private short status;
	private int crc;
	private int length;
	private Date lastUpdate;
	private ArrayList<CfsFileEntryData> fileEntries;
		
	/**
	 * Every byte from the end of the header to the end of the buffer is treated as file entries.
	 * Example: a 54-byte buffer at offset 0 gives 14 header bytes and 40 entry bytes, so two
	 * entries; a 50-byte buffer leaves 36 bytes, not a multiple of 20, and throws.
	 */
	public CfsDirectoryRecordData(byte buffer[], int offset) {
		int bufLength = buffer.length;
		// buffer.length is read before the null test, so a null buffer throws NullPointerException
		// instead of this exception. The header needs 14 bytes.
		if(buffer == null || bufLength-offset<RELEASE_LEN+VERSION_LEN+STATUS_LEN+CRC_LEN+LENGTH_LEN+LASTUPDATE_LEN){
			throw new MillenniumInternalException("Illegal size of buffer passed");
		}else{
			int index = offset;
			// Each revision byte is read unsigned (0-255); the pre-increment moves index to
			// offset+1, and the next line steps it past the second byte.
			revision = new RevisionData(ByteUtils.toUnsignedInt(buffer[index]), ByteUtils.toUnsignedInt(buffer[++index]));
			index++;
			// Status, CRC and length are each two bytes read by read2 with flag true; status is
			// cast to short, so values above 0x7FFF become negative.
			status = (short)ByteUtils.read2(buffer, index,true);
			index+=STATUS_LEN;
			crc = ByteUtils.read2(buffer, index,true);
			index+=CRC_LEN;
			length = ByteUtils.read2(buffer, index,true);
			index+=LENGTH_LEN;
			// The year takes two BCD bytes at index; month, day, hour and minute take one byte
			// each at index+2 to index+5. No seconds are read, so lastUpdate has zero seconds.
			int year = ByteUtils.bcdToInteger(buffer, index);
			int month = ByteUtils.bcdToShort(buffer,index+2);
			int day = ByteUtils.bcdToShort(buffer,index+3);
			int hour = ByteUtils.bcdToShort(buffer,index+4);
			int minute = ByteUtils.bcdToShort(buffer,index+5);
			// The BCD month is stored 0-11, as in TlvTimestamp, so it goes straight to
			// GregorianCalendar, which counts months from 0.
			lastUpdate = new GregorianCalendar(year,month,day,hour,minute).getTime(); 
			index+=LASTUPDATE_LEN;
			// When nothing follows the header, fileEntries stays null rather than an empty list.
			if(bufLength-index>0){
				if((bufLength-index)%FILEENTRY_LEN != 0){
					throw new MillenniumInternalException("Invalid size of file entries");
				}else{
					int entryCount = (bufLength-index)/FILEENTRY_LEN;
					this.fileEntries = new ArrayList<CfsFileEntryData>();
					for(int i=0;i<entryCount;i++){
						fileEntries.add(new CfsFileEntryData(buffer, index));
						index+=FILEENTRY_LEN;
					}
				}
			}
		}
	}

	public CfsDirectoryRecordData(byte buffer[]) {
		this(buffer,0);
	}
	
	/**
	 * Works like the entry part of the constructor, with no header: every byte from offset on must
	 * form whole entries. An empty remainder throws, and the list is created if the record had no
	 * entries yet.
	 */
	public void addCfsDirectoryRecordData(byte buffer[], int offset) {
		int bufLength = buffer.length;
		if(buffer == null || bufLength-offset<=0){
			throw new MillenniumInternalException("Illegal size of buffer passed");
		}else{
			int index = offset;
			if((bufLength-index)%FILEENTRY_LEN != 0){
				throw new MillenniumInternalException("Invalid size of file entries");
			}else{
				int entryCount = (bufLength-index)/FILEENTRY_LEN;
				if(this.fileEntries == null){
					this.fileEntries = new ArrayList<CfsFileEntryData>();
				}
				for(int i=0;i<entryCount;i++){
					fileEntries.add(new CfsFileEntryData(buffer, index));
					index+=FILEENTRY_LEN;
				}
			}
		}
	}
	
	public void addCfsDirectoryRecordData(byte buffer[]) {
		addCfsDirectoryRecordData(buffer,0);
	}
	
	public RevisionData getRevision() {
		return revision;
	}
	
	public short getStatus() {
		return status;
	}
	
	public int getCrc() {
		return crc;
	}
	
	public int getLength() {
		return length;
	}
	
	public Date getLastUpdate() {
		return lastUpdate;
	}
	
	/**
	 * Returns a new array of the current entries, or null rather than an empty array when there
	 * are none.
	 */
	public CfsFileEntryData[] getFileEntries() {
		CfsFileEntryData[] returnList = null;
		if(fileEntries != null && fileEntries.size()>0){
			returnList = new CfsFileEntryData[fileEntries.size()];
			for(int ii=0;ii<fileEntries.size();ii++){
				returnList[ii] = fileEntries.get(ii);
			}
		}
		return returnList;
	}
	
	@Override
	public String toString() {
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, Locale.UK);
		
		StringBuffer sBuf = new StringBuffer();
		sBuf.append("revision={");
		sBuf.append(revision.toString());
		sBuf.append("}, status=");
		// Status widens from short before hex formatting, so a negative status prints as eight
		// digits; for example, (short)0x8000 prints ffff8000.
		sBuf.append(Integer.toHexString(status));
		sBuf.append(", crc=");
		sBuf.append(Integer.toHexString(crc));
		sBuf.append(", length=");
		sBuf.append(length);
		sBuf.append(", lastUpdate=");
		sBuf.append(df.format(lastUpdate));
		if(fileEntries != null){
			sBuf.append(", fileEntries("+fileEntries.size()+")={");
			for(int i=0;i<fileEntries.size();i++){
				if(i>0){
					sBuf.append(", ");
				}
				sBuf.append('{');
				sBuf.append(fileEntries.get(i).toString());
				sBuf.append('}');
			}
			sBuf.append("}");
		}
		
		return sBuf.toString();
	}
}
