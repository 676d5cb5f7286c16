package com.alnolix.millennium.tlv;

import com.alnolix.util.ByteUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

/** 
 * Stores encoded TLVs by tag, keeping every occurrence of a repeated tag.
 */
public class TlvBinaryCollection
{
	/**
	 * Tags seen once live here; on the second occurrence the entry moves to collectionMap, so a
	 * tag is never in both maps.
	 */
	Map<String, byte []> tlvMap = new Hashtable<String, byte []>();
	Map<String, ArrayList<byte []>> collectionMap = new Hashtable<String, ArrayList<byte []>>();
	
	/**
	 * Adds the TLV.
	 * @param tlvString TLV to be added.
	 */
	public void put(TlvString tlvString)
	{
		// Key is the lowercase hex tag without zero padding, so two different tags could share a
		// key, e.g. 01 1F and 11 F both give "11f".
		String tag = createTlvKey(tlvString);
		if (this.collectionMap.containsKey(tag)){
			this.collectionMap.get(tag).add(tlvString.format());
		} else if (this.tlvMap.containsKey(tag)){
			ArrayList<byte []> list= new ArrayList<byte []>();
			list.add(tlvMap.remove(tag));
			list.add(tlvString.format());
			this.collectionMap.put(tag, list);
		} else {
			this.tlvMap.put(tag, tlvString.format());
		}
	}
	
	/**
	 * Returns the encoded TLV when its tag occurs only once.
	 * @param tlv TLV to be retrieved
	 * @return encoded TLV, or null if absent or repeated
	 */
	public byte [] get(Tlv tlv){
		return get(createTlvKey(tlv));
	}

	/**
	 * Returns the encoded TLV when its tag occurs only once.
	 * @param tag tag of the TLV
	 * @return encoded TLV, or null if absent or repeated
	 */
	public byte [] get(byte [] tag)
	{
		return get(createTlvKey(tag));
	}
	
	/**
	 * Returns the encoded TLV when its tag occurs only once.
	 * @param tag tag of the TLV
	 * @return encoded TLV, or null if absent or repeated
	 */
	public byte [] get(String tag)
	{
		// Repeated tags live only in collectionMap, so this returns null for them.
		return this.tlvMap.get(tag);
	}
	
	/**
	 * returns all entries for the TLV's tag.
	 * @param tlv TLV to match
	 * @return list with all encoded TLVs for the tag, or null if none
	 */
	public Collection<byte []> getAll(Tlv tlv){
		return getAll(createTlvKey(tlv));
	}
	
	/**
	 * returns all entries for the TLV's tag.
	 * @param tag tag of the TLV
	 * @return list with all encoded TLVs for the tag, or null if none
	 */
	public Collection<byte []> getAll(byte [] tag){
		return getAll(createTlvKey(tag));
	}
	
	/**
	 * returns all entries for the TLV's tag.
	 * @param tag tag of the TLV
	 * @return list with all encoded TLVs for the tag, or null if none
	 */
	public Collection<byte []> getAll(String tag){
		if (this.collectionMap.containsKey(tag)){
			// Returns the stored list itself, so changes made by the caller show in later calls.
			return this.collectionMap.get(tag);
		} else if (this.tlvMap.containsKey(tag)){
			ArrayList<byte []> col = new ArrayList<byte []>();
			col.add(this.tlvMap.get(tag));
			// A fresh single-element list is built for a tag seen once; changes to it are not
			// kept.
			return col;
		} else {
			return null;
		}
	}
	
	private static String createTlvKey(Tlv tlv) {
		return createTlvKey(tlv.getTag());
	}

	private static String createTlvKey(byte[] tag) {
		StringBuffer sBuf = new StringBuffer();

		for (int i = 0; i < tag.length; i++) {
			sBuf.append(Integer.toHexString(ByteUtils.toUnsignedInt(tag[i])));
		}

		return sBuf.toString();
	}
}
