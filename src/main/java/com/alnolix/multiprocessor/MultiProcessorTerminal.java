package com.alnolix.multiprocessor;

import com.alnolix.protocol.MessageTransmitable;
import com.alnolix.protocol.millennium.MessagingProtocolFactory;
import com.alnolix.protocol.millennium.apw.ApplicativeProtocolWrapper;
import com.alnolix.protocol.millennium.apw.LogonData;
import com.alnolix.protocol.millennium.apw.ProcessorData;
import com.alnolix.protocol.millennium.apw.SessionAlreadyOpenedException;
import com.alnolix.util.descriptor.MultipleTypeDescriptor;
import com.alnolix.util.descriptor.NumericTypeDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * This class is a specific implementation of the MultiProcessorDevice interface.<br> 
 * It connects to a multiprocessor terminal and then it reads the configuration to affect processors and download protocols.
 *
 */
public class MultiProcessorTerminal implements MultiProcessorDevice, Serializable
{
	/**
	 * Global download protocol factory
	 */
	private static DownloadProtocolImplFactory downloadProtocolImplFactory = DefaultDownloadProtocolImplFactory.getInstance();


	/**
	 * Parameters of this connection
	 */
	private Properties properties;


	/**
	 * Messaging Protocol implementation linked to this terminal
	 */
	private ApplicativeProtocolWrapper messagingProtocolImpl;


	/**
	 * Device connection status
	 */
	private boolean connected = false;


	/**
	 * Processors list
	 */
	private Processor[] processors;
	
	
	/**
	 * Signature of the processor software (logical name + revision) 
	 */
	private String signature;
	
	
	/**
	 * All qualifications or configuration flags associated to an ordering of the multiprocessor terminal
	 */
	private Properties parameters;


	/**
	 * Device logger
	 */
	protected static Logger logger = Logger.getLogger("MultiProcessorTerminal");






	/**
	 * Creates a new multiprocessor terminal linked to the specified streams
	 * @param in an InputStream
	 * @param out an OutputStream
	 * @param autoConnect flag to establish immediately a link to the device
	 * @param properties parameters related to the device communication protocol
	 */
	public MultiProcessorTerminal(InputStream in, OutputStream out, boolean autoConnect, Properties properties)
		throws IOException
	{
		// The wrapper is created from the incoming properties before the null check below, so it
		// may be given null.
		messagingProtocolImpl = new ApplicativeProtocolWrapper(in, out, properties);

		if (properties == null)
		{
			this.properties = new Properties();
		}
		else
		{
			this.properties = properties;
		}

		if (autoConnect)
		{
			connect();
		}
	}


	/**
	 * Returns the global download protocol factory
	 * @return download protocol factory
	 */
	public static DownloadProtocolImplFactory getDownloadProtocolImplFactory()
	{
		return downloadProtocolImplFactory;
	}


	/**
	 * Sets the global download protocol factory
	 * @param factory download protocol factory
	 */
	public static void setDownloadProtocolImplFactory(DownloadProtocolImplFactory factory)
	{
		downloadProtocolImplFactory = factory;
	}

	
	/**
	 * Returns the applicative protocol implementation object linked to the multiprocessor terminal
	 * @return messaging protocol implementation
	 */
	public Object getMessagingProtocolImpl()
	{
		return messagingProtocolImpl;
	}

	
	
	// Methods defined by the MultiProcessorDevice interface
	
	/**
	 * Connects to the multiprocessor device.<br> This method must be called prior any other method call.
	 * @exception IOException Connection failure or unresponsive remote device error
	 */
	public void connect()
		throws IOException
	{
		// A second call while connected does nothing, so it is neither an error nor a new logon.
		if (connected)
		{
			return;
		}

		LogonData logonData = null;
		try
		{
			logonData = messagingProtocolImpl.connect();
		}
		catch (InterruptedException ie)
		{
			// The interruption is turned into IOException; the thread's interrupt flag is not
			// restored.
			throw new IOException("Connecting has been interrupted");
		}
		catch (SessionAlreadyOpenedException she)
		{
			logger.info("Connection session is already opened");
			// An already open session is reused by reading its logon data instead of failing.
			logonData = messagingProtocolImpl.getLogonData();
		}
		
		// A processor count of zero leaves an empty array and the device still counts as
		// connected.
		processors = new Processor[logonData.getProcessorNumber()];
		signature = logonData.getLogonInfo();
		setParameters(logonData);
		
		
		if (processors.length == 1)
		{
			// Extract type of processor to associate to this unique processor in the multiprocessor device
			int processorType = 0;
			// Any other signature leaves the type at 0, for which getTypeDescriptor returns null,
			// so the processor gets a null type.
			if (signature.equals("U32MS"))
			{
				processorType = GenericProcessor.TYPE_U32;
			}
			else if (signature.equals("HSCMS"))
			{
				processorType = GenericProcessor.TYPE_HSCLITE;
			}
			
			// The signature string itself is used as the protocol type key; processor id 0 is the
			// only processor, and the terminal id from the logon data is its signature.
			processors[0] = createProcessor(0, GenericProcessor.getTypeDescriptor(processorType),
											logonData.getTerminalId(), signature);
		}
		else if (processors.length > 1)
		{
				// Ask configuration to perform the associations "protocol" <=> "processor"
				ProcessorData[] configuration;
				try
				{
					configuration = messagingProtocolImpl.getConfig().getProcessors();
				}
				catch (InterruptedException ie)
				{
					throw new IOException("Obtaining configuration has been interrupted");
				}
				for (int i = 0; i < processors.length; i++)
				{
					// The configuration names the type by the short name of GenericProcessor.TYPES
					NumericTypeDescriptor type = null;
					for (NumericTypeDescriptor t : GenericProcessor.TYPES)
					{
						if (t.getShortName().equals(configuration[i].getType()))
						{
							type = t;
						}
					}
					processors[i] = createProcessor(configuration[i].getId(), type, configuration[i].getSerialNumber(),
													configuration[i].getProtocol().getType());
				}
		}
		
		
		connected = true;
	}
	
	
	/**
	 * Creates a processor with the download protocol of the given protocol type.
	 * @exception IOException If the protocol cannot be created
	 */
	private Processor createProcessor(int id, NumericTypeDescriptor type, String signature, String protocolType)
		throws IOException
	{
		GenericProcessor processor = new GenericProcessor(id, type, signature);
		// Tries to instantiate a protocol implementation for this processor
		try
		{
			processor.addDownloadProtocol(createDownloadProtocol(protocolType, messagingProtocolImpl, id));
		}
		catch (Exception e)
		{
			logger.warning("Cannot create instance of protocol with signature: " + protocolType);
			// Any failure, including an unknown protocol type, aborts connect with connected
			// still false.
			throw new IOException(e.getMessage());
		}
		return processor;
	}


	private void setParameters(LogonData logonData)
	{
		parameters = logonData.toProperties();
	}
	

	/**
	 * Disconnects from the device.
	 * @exception IOException Disconnection failure or unresponsive remote device error
	 */
	public void disconnect()
		throws IOException
	{
		if (!connected)
		{
			throw new IllegalStateException("Device is not connected");
		}

		try
		{
			messagingProtocolImpl.disconnect();
			// connected is cleared only when the disconnect succeeds, so after a failure the
			// device still counts as connected.
			connected = false;
		}
		catch (InterruptedException ie)
		{
			throw new IOException("Disconnecting has been interrupted");
		}
	}
	

	/**
	 * Returns the multiprocessor device signature.
	 * @return the multiprocessor device signature
	 * @exception IllegalStateException If the device is not connected
	 */
	public String getSignature()
	{
		if (!connected)
		{
			throw new IllegalStateException("Device is not connected");
		}
		
		return signature;
	}
	

	/**
	 * Returns the processors of the multiprocessor terminal.
	 * @return processors
	 * @exception IllegalStateException If the device is not connected
	 */
	public Processor[] getProcessors()
	{
		if (!connected)
		{
			throw new IllegalStateException("Device is not connected");
		}

		return processors;
	}
	
	
	/**
	 * Returns a subset of all processors of the multiprocessor terminal filtering the specified type expected.
	 * @param type expected type of processors
	 * @return processors filtered
	 * @exception IllegalStateException If the device is not connected
	 */
	public Processor[] getProcessors(Object type)
	{
		// This throws IllegalStateException when not connected, because it goes through
		// getProcessors.
		Processor[] processors = getProcessors();
		
		if (processors != null)
		{
			Vector v = new Vector();
			
			for (int i = 0; i < processors.length; i++)
			{
				if (processors[i].getType().getId().equals(type))
				{
					v.add(processors[i]);
				}
			}
			
			int size = v.size();
			if (size > 0)
			{
				processors = new Processor[size];
				v.toArray(processors);
			}
			else
			{
				// No match gives null, not an empty array.
				return null;
			}
		}
		
		return processors;
	}
	

	/**
	 * Returns a subset of all processors of the multiprocessor terminal filtering the specified type expected.
	 * @param type expected type of processors
	 * @return processors filtered
	 * @exception IllegalStateException If the device is not connected
	 */
	public Processor[] getProcessors(int type)
	{
		return getProcessors(new Integer(type));
	}
	
	
	/**
	 * Returns the parameters of multiprocessor device. <br>
	 * These may be the specific hardware characteristics, the flags describing the system configuration, etc...
	 * @return device parameters
	 * @exception IllegalStateException If the device is not connected
	 */
	public Properties getParameters()
	{
		if (!connected)
		{
			throw new IllegalStateException("Device is not connected");
		}

		return parameters;
	}



	protected DownloadProtocol createDownloadProtocol(String type, Object messagingProtocolImpl, int processorId)
		throws Exception
	{
		if (downloadProtocolImplFactory != null)
		{
			// Whether the messaging protocol uses command blocks; disabled by configuration or by a small frame buffer
			boolean useCommandBlock = true;

			if (properties != null)
			{
				// When the disableTemplate property is present it decides alone and the frame size
				// is ignored; for example "true" turns command blocks off.
				if (properties.getProperty("uc32core.disableTemplate") != null)
				{
					useCommandBlock = !Boolean.valueOf(properties.getProperty("uc32core.disableTemplate", "false"));
				}
				else
				{
					String maxFrameSize = properties.getProperty("connector.Max Frame Buffer Size");
					if (maxFrameSize != null)
					{
						// A value that is not a number throws NumberFormatException here. A size
						// from 1 to 2048, such as 1024, turns command blocks off, while 0, a
						// negative value or anything over 2048 leaves them on.
						int iMaxFrameSize = Integer.parseInt(maxFrameSize);
						if ((iMaxFrameSize > 0) && (iMaxFrameSize <= 2048))
						{
							useCommandBlock = false;
						}
					}
				}
			}
			
			// A messaging protocol must be created depending on the object link the controller can use
			MessageTransmitable messagingProtocol =
				MessagingProtocolFactory.getInstance().createProtocol(messagingProtocolImpl,
																	  processorId,
																	  useCommandBlock);
			// No parameters are passed to the factory.
			Object downloadProtocolImpl = downloadProtocolImplFactory.createProtocolImpl(type,
																						 messagingProtocol,
																						 null);

			MultipleTypeDescriptor typeDesc = null;
			// A type descriptor can only be looked up when the factory is an abstract-factory
			// subclass; otherwise it stays null.
			if (downloadProtocolImplFactory instanceof DownloadProtocolImplAbstractFactory)
			{
				typeDesc = ((DownloadProtocolImplAbstractFactory) downloadProtocolImplFactory).getProtocolTypeDescriptor(type);
			}

			// The revision is always null here.
			return new GenericDownloadProtocol(downloadProtocolImpl, typeDesc, null);
		}

		// With no global factory the result is null, and that null is then added to the processor
		// as its protocol.
		return null;
	}

}
