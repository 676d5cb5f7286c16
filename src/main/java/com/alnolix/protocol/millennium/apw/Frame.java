/*
 * Declares the one-byte type code of each frame kind and the contract every frame keeps. A frame
 * exposes its length, number, type and data, fills itself from an input stream under a receive
 * timeout, and writes itself to an output stream, with or without logging.
 */
package com.alnolix.protocol.millennium.apw;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *	This interface defines methods of the Frames of the Applicative Protocol Wrapper layer.
 */
public interface Frame {
/*-----------------------------------------------------------------*/
/*	Class	   	    public constants									*/
/*-----------------------------------------------------------------*/
	public final static int FRAMETYPE_CLOSE			= 0x01;
	public final static int FRAMETYPE_U32CMD			= 0x02;
	public final static int FRAMETYPE_U16CMD			= 0x03;
	public final static int FRAMETYPE_ACK				= 0x04;
	public final static int FRAMETYPE_NACK				= 0x05;
	public final static int FRAMETYPE_GETCONF			= 0x06;
	public final static int FRAMETYPE_CHECKCONF		= 0x07;
	public final static int FRAMETYPE_LOGON			= 0x08;
	public final static int FRAMETYPE_TEMPLATE		= 0x09;
	public final static int FRAMETYPE_WRITEPARAM		= 0x0A;
	public final static int FRAMETYPE_READPARAM		= 0x0B;
	public final static int FRAMETYPE_DISPLAY			= 0x0C;
	public final static int FRAMETYPE_PRINT			= 0x0D;
	public final static int FRAMETYPE_LINEFEED		= 0x0E;
	public final static int FRAMETYPE_CLEARSCREEN		= 0x0F;
	public final static int FRAMETYPE_DISABLEMAINTENANCEDISPLAY = 0x10;
	public final static int FRAMETYPE_ENABLEMAINTENANCEDISPLAY	= 0x11;
	public final static int FRAMETYPE_DATETIME		= 0x12;
	public final static int FRAMETYPE_FIRMWARE		= 0x13;
	/**
	 * The OCSP code lies apart from the contiguous range 0x01 to 0x13 above. FrameImpl accepts a
	 * type only when it is listed in its TYPES array, so a code added here must be listed there
	 * too.
	 */
	public final static int FRAMETYPE_OCSP		= 0x70;
/*-----------------------------------------------------------------*/
/*	Interface		 public methods										*/
/*-----------------------------------------------------------------*/
	public int getLength();
	public int getNumber();
	public int getType();
	public byte[] getData();
/**
 *	Reads an object from a data stream.
 */
	public void readObject(InputStream in, int receiveTimeout) throws IOException, InterruptedException;
/**
 *	Writes this object to a data stream.
 */
	public void writeObject(OutputStream out) throws IOException;

	/**
	 * In FrameImpl the flag decides whether the sent bytes are printed as hex; the one-argument
	 * form passes true.
	 */
	public void writeObject(OutputStream out, boolean logging) throws IOException;
}
