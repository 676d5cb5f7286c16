package com.alnolix.millennium.communicator;

/**
 * ReplyOptions describes the various command response options send by the
 * terminal
 */
public interface ReplyOptions {
	/**
	 * Mask setting replied order response flag.
	 */
	public final static int REPLY_MASK = 0x8000;
}
