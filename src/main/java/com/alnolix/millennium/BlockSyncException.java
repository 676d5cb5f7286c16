/*
 * An IOException that holds either a message or a cause; getCause returns the stored cause field,
 * which is null for the message form.
 */
package com.alnolix.millennium;

import java.io.IOException;

@SuppressWarnings("serial")
public class BlockSyncException extends IOException{

	private Throwable cause = null;
		
	public BlockSyncException(String message){
		super(message);
	}

	public BlockSyncException(Throwable cause){
		this.cause = cause;
	}
	
	@Override
	public Throwable getCause(){
		return cause;
	}
	
}
