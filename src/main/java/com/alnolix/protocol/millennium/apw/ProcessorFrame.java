package com.alnolix.protocol.millennium.apw;

/**
 *	This interface defines methods of the Frames that deal with processors, i.e. 
 * communicate with (external) processors.
 */
public interface ProcessorFrame {
/**
 *	Returns the number of the processor that this command is addressed to.
 */
	public int getProcessorId();
}
