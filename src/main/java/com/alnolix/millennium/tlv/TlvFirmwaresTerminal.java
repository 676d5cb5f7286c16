/*
 * Reads a constructed TLV that holds the terminal's firmware entries. readObject checks the tag
 * bytes, decodes the length in short or long form, then parses child TlvFirmware objects one after
 * another until their combined encoded sizes cover that length. The parsed children are kept in a
 * list, and getListFirmware hands them out as a new array, so callers cannot change the list
 * through it.
 */
package com.alnolix.millennium.tlv;

import com.alnolix.millennium.MillenniumInternalException;
import com.alnolix.millennium.util.ByteUtils;
import com.alnolix.util.StreamUtils;
import com.alnolix.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 
 * This class represents a set of firmwares for the terminal.
 * This set cannot be modified. It is a read-only container object.
 *
 */
public class TlvFirmwaresTerminal extends TlvComposite {

	private ArrayList<TlvFirmware> tlvListFirmware;

	//-------------------------------------------------------------------------------------------------------------------    
	// Reader

	@Override
	public void readObject(InputStream in) throws IOException {
		 byte[] buf = new byte[10]; 
         int lengthOfLength; 
         int readLen; 
         readLen = 0; 
         StreamUtils.readData(in, buf, readLen, tag.length);
         // Each received tag byte must equal the expected tag byte, otherwise parsing stops with
         // an exception naming both values.
         for (int i = 0; i < tag.length; i++) { 
                 if (buf[i] != tag[i]) { 
                         throw new MillenniumInternalException("TLV Parsing Error - expected value="+StringUtils.toHexString(tag)+", received="+StringUtils.toHexString(buf, 0, tag.length)); 
                 } 
         } 
         readLen = tag.length; 
 
         // A first length byte below 128 is the length itself; otherwise its low seven bits say
         // how many following bytes, one to three, hold the length. At end of stream read() gives
         // -1, which masks to 0xFF, takes the long form with 127 length bytes and ends in the
         // invalid-length exception.
         lengthOfLength = in.read(); 
         lengthOfLength &= 0xFF; 
         buf[0] = (byte) lengthOfLength; 
         readLen++; 
         if (lengthOfLength < 128) { 
                 // short form
                 lengthOfValue = buf[0];
         } else { 
                 // long form
                 lengthOfLength &= 0x7F; 
                 if (lengthOfLength <= 3) {
                         StreamUtils.readData(in, buf, readLen, lengthOfLength);
                 }
          
                 switch (lengthOfLength) { 
                 case 1: 
                         lengthOfValue = buf[readLen] & 0xFF; 
                         break; 
                         
                 case 2: 
                         // For example 0x82 0x01 0x2C announces two length bytes read in
                         // big-endian order, giving 300.
                         lengthOfValue = ByteUtils.read2(buf, readLen, false); 
                         break; 
                         
                 case 3: 
                         // it can contain a 3 octets length ! 
                         lengthOfValue = ByteUtils.read3(buf, readLen, false); 
                         break; 
                         
                 default: 
                         throw new MillenniumInternalException("TLV Parsing Error - Invalid length of field LENGTH"); 
                 } 
         } 
 
         int bytesToRead = lengthOfValue; 
         TlvFirmware tlvFirmware = null; 
    	// create a TLVFirmware and read son
         while(bytesToRead > 0){
        	 tlvFirmware = new TlvFirmware();
        	 tlvFirmware.readObject(in);
        	 tlvListFirmware.add(tlvFirmware);
        	 bytesToRead -= tlvFirmware.getLengthOfTlv();
         }
		
	}
	
	public TlvFirmwaresTerminal() {		
		super(Tlv.TAG_TERMINAL_FIRMWARE, true);		
		tlvListFirmware = new ArrayList<TlvFirmware>();
	}	
	
	public TlvFirmware[] getListFirmware(){
		TlvFirmware[] tlvFirmware = new TlvFirmware[tlvListFirmware.size()];
		tlvListFirmware.toArray(tlvFirmware);
		return tlvFirmware;
	}	
}
