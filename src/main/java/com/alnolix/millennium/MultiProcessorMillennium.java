package com.alnolix.millennium;

import com.alnolix.multiprocessor.DefaultDownloadProtocolImplFactory;
import com.alnolix.multiprocessor.DownloadProtocolImplFactory;
import com.alnolix.multiprocessor.MultiProcessorTerminal;
import com.alnolix.util.ConfigProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Logger;

/**
 * This class derives from MultiProcessorTerminal to install the MNT download protocol factory and a dedicated logger.
 * 
 */
public class MultiProcessorMillennium extends MultiProcessorTerminal {

	/**
	 * Sets MNT factory if necessary and initializes logger.
	 */
	static {
		// The MNT factory replaces only a missing or default factory, so a custom factory stays in
		// place.
		DownloadProtocolImplFactory factory = MultiProcessorTerminal.getDownloadProtocolImplFactory();
		if (factory == null || factory instanceof DefaultDownloadProtocolImplFactory) {
			MultiProcessorTerminal.setDownloadProtocolImplFactory(MntProtocolImplFactory.getInstance()); 
		}
		
		// Assigns the logger inherited from MultiProcessorTerminal for every instance.
		logger = Logger.getLogger("MultiProcessorMillennium");
	}

	/**
	 * Instantiate MultiProcessorMillennium with the given input and output streams of an already established connection.<br>
	 * 
	 * @param in  A InputStream instance.<br>
	 * @param out  A OutputStream instance.<br>
	 * @param autoConnect indicates if the terminal connects automatically. <br>
	 * @param properties A {@link ConfigProperties ConfigProperties} instance corresponding to a property manifest.<br>
	 * 
	 * @throws IOException on connection failure.
	 * 
	 */
	public MultiProcessorMillennium(InputStream in, OutputStream out, boolean autoConnect, ConfigProperties properties) throws IOException {
		super(in, out, autoConnect, properties);
	}
	
}
