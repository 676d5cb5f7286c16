package com.alnolix.millennium.communicator;

import com.alnolix.connectionservices.connector.AbstractConnectorInputStream;
import com.alnolix.millennium.MillenniumInternalException;
import com.alnolix.millennium.tlv.ControlChars;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Logger;

/**
 * Class acts as a separate thread initiating Millennium handshake protocol.
 * 
 * 
 */
public class LinkDaemon extends Thread {
	/** Default handshake protocol step timeout. */
	public static final int DEFAULT_CONNECTION_ACK_TIMEOUT = 200;

	/** Handshake protocol step timeout. */
	private static int connectionAckTimeout = DEFAULT_CONNECTION_ACK_TIMEOUT;

	/** Input stream. */
	private InputStream is;

	/** Output stream. */
	private OutputStream os;

	/** Logging stuff. */
	private static final Logger logger = Logger
			.getLogger("Millennium.Communicator");

	/**
	 * Constructor.
	 * 
	 * @param is
	 *            input stream
	 * @param os
	 *            output stream
	 */
	public LinkDaemon(InputStream is, OutputStream os) {

		super("MillenniumNegotiationDaemon");
		// Null streams are rejected at construction so that run never fails on them later.
		if (is == null || os == null)
			throw new MillenniumInternalException(
					"I/O streams must not be null");
		this.is = is;
		this.os = os;
	}

	/**
	 * Run method.
	 */
	public void run() {
		logger.info("Millennium handshake is started...");
		byte b[] = { ControlChars.SOH, ControlChars.ENQ };
		try {
			// The receive timeout is set only on connector streams; other streams keep their own
			// blocking behaviour.
			if (is instanceof AbstractConnectorInputStream) {
				((AbstractConnectorInputStream) is)
						.setReceiveTimeout(connectionAckTimeout);
			}
			os.write(b[0]);
			logger.info("SOH control character is sent");
			// Each control byte is followed by one timeout period, 200 ms by default, so the whole
			// handshake takes at least twice that.
			Thread.sleep(connectionAckTimeout);

			os.write(b[1]);
			logger.info("ENQ control character is sent");
			Thread.sleep(connectionAckTimeout);

		}

		catch (Exception e) {

			e.printStackTrace();
		}
	}
}
