package com.alnolix.protocol.millennium.apw;

/**
 *	This interface defines methods of the Frames that are used for sending commands to 
 * a terminal.
 */
public interface CommandFrame {
}
