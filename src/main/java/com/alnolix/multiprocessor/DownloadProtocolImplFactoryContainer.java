package com.alnolix.multiprocessor;

import com.alnolix.protocol.MessageTransmitable;
import com.alnolix.util.PropertyUtils;

import java.lang.reflect.Method;
import java.util.Properties;
import java.util.Vector;

/**
 * This class is the factory for download protocol implementations.<br>
 * Download protocol implementations is a layer of the Service Download System.<br>
 * This factory supports a container of factories for download protocol implementations. <br>
 * For instance, it it is possible to register a factory for MNT protocol and a factory for HSC-Lite protocol.
 * This class keeps a vector of registered factories and is able to call the specific factory matching the specific protocol type.
 */
public class DownloadProtocolImplFactoryContainer extends DownloadProtocolImplAbstractFactory implements DownloadProtocolImplFactory
{
	/**
	 * Singleton
	 **/
	protected static DownloadProtocolImplFactoryContainer instance = null;
	
	/**
	 * Vector of supported download protocol factories
	 */
	private static Vector factories = new Vector();


	/**
	 * Default maximum number of download protocol factory can register to this container
	 * @see #factoryMaxNumber
	 */
	public static final int DEFAULT_MAX_FACTORIES = 10;

	/**
	 * Download protocol factory maximum instances limit
	 */
	private static int factoryMaxNumber = DEFAULT_MAX_FACTORIES;

	/**
	 * Property name that specifies a download protocol factory instanciated by the parent factory.
	 */
	public static final String PROPERTYNAME_FACTORY = "multiprocessor.downloadProtocolFactory";

	
	/**
	 * Boolean set to true after the factory has been initialized with the initialize method.
	 */
	private boolean initialised = false;


	
	// Class methods
	
	/**
	 * Returns the factory. <br>
	 * If there is not existing instance, a new one will be created. Otherwise, the existing instance is returned as singleton.
	 * @return DownloadProtocolImplFactoryContainer The factory for download protocol implementations
	 */
	public static DownloadProtocolImplFactoryContainer getInstance()
	{
		// Not synchronized; if a subclass getInstance ran first, this returns that subclass
		// object, because both write the same static field.
		if (instance == null)
		{
			instance = new DownloadProtocolImplFactoryContainer();
		}

		return instance;
	}


	/**
	 * Returns the download protocol factories maximum number <br>
	 * This maximum is the limit number of factories that can be registered to this parent factory.
	 * @return download protocol factories maximum number
	 */
	public static int getFactoryMaxNumber()
	{
		return factoryMaxNumber;
	}


	/**
	 * Specifies the mximum number of download protocol factories that can be registered to this container.
	 * @param number maximum number of download protocol factories
	 */
	public static void setFactoryMaxNumber(int number)
	{
		// No check is made here; lowering the limit below the current count does not remove
		// anything but blocks further registration.
		factoryMaxNumber = number;
	}

	
	/**
	 * Called by the Factory to register a new download protocol factory to the parent factory, so that it can be used.<br>
	 * It returns true if it has been successfully added to the parent factory, or false if not.
	 * @param factory download protocol factory to instanciate.
	 * @return boolean that indicates the success of the method
	 */
	public static boolean registerDownloadProtocolImplFactory(DownloadProtocolImplAbstractFactory factory)
	{
		// When the list is full the factory is refused even if it is already registered.
		if (factories.size() < factoryMaxNumber)
		{
			// Registering the same factory twice still returns true but adds only one entry, so
			// the list never holds duplicates as judged by equals.
			if (!(factories.contains(factory)))
			{
				factories.add(factory);
			}
			return true;
		}

		return false;
	}
	
	
	/**
	 * Called by the Factory to register a new download protocol factory to the parent factory, so that it can be used.<br>
	 * It returns true if it has been successfully added to the parent factory, or false if not.
	 * @param classname full classname of download protocol factory to instanciate.
	 */
	protected static boolean registerDownloadProtocolImplFactory(String classname)
		throws Exception
	{
		// The named class must have a public static no-argument getInstance returning a
		// DownloadProtocolImplAbstractFactory; otherwise a reflection or ClassCastException is
		// thrown to the caller.
		Class c = Class.forName(classname);
		Method method = c.getMethod("getInstance");
		DownloadProtocolImplAbstractFactory factory = (DownloadProtocolImplAbstractFactory) method.invoke(null);
		return registerDownloadProtocolImplFactory(factory);
	}
	
	
	/**
	 * Called by the Factory to unregister a new download protocol factory from the parent factory, so that it cannot use it.<br>
	 * It returns true if it has been successfully removed from the parent factory, or false if not.
	 * @param factory factory of downoad protocols
	 * @return factory unregistered
	 */
	public static boolean unregisterDownloadProtocolImplFactory(DownloadProtocolImplAbstractFactory factory)
	{
		// Returns false when the factory was never registered.
		return factories.remove(factory);
	}


	// Methods defined by the DownloadProtocolImplFactory interface

	/**
	 * This method returns the specific download protocol implementation which supports the specified protocol type.
	 * @param protocolType protocol type
	 * @param messagingProtocol messaging protocol that protocl implementation uses as communication system
	 * @param parameters specific parameters
	 * @exception IllegalArgumentException if the download protocol type is not supported
	 * @return download protocol implementation
	 */
	public Object createProtocolImpl(Object protocolType, MessageTransmitable messagingProtocol, Properties parameters)
		throws Exception
	{
		DownloadProtocolImplFactory aFactory = null;

		// With no registered factories the loop body never runs and the call always ends in the
		// IllegalArgumentException below.
		for (int i = 0; i < factories.size(); i++)
		{
			try
			{
				// Checks if the factory can create the protocol from the specified type
				((DownloadProtocolImplAbstractFactory) factories.get(i)).validateType(protocolType);
				
				aFactory = (DownloadProtocolImplFactory) factories.get(i);
				
				// Tries to create the protocol implementation with the current resolved factory
				return aFactory.createProtocolImpl(protocolType, messagingProtocol, parameters);
			}
			catch (IllegalArgumentException e)
			{
				// Falls through
			}
		}

		// Also reached when every factory threw IllegalArgumentException, including one thrown
		// from inside a factory's own createProtocolImpl.
		throw new IllegalArgumentException("Unknown type of protocol implementation: " + protocolType);
	}

	
	/**
	 * Initializes the parent download protocol factory.
	 * @param parameters overidden by individual children download protocol factories
	 * @exception Exception if downloadProtocolFactory property value cannot be parsed or if a child cannot be instanciated
	 */
	public void initialise(Properties parameters)
		throws Exception
	{
		// Only one initialisation is allowed per instance; a second call throws instead of
		// replacing the list.
		if (initialised)
		{
			throw new Exception("DownloadProtocolImplFactoryContainer is already initialised");
		}

		// Registers the factory of individual abstract protocol implementations
		factories.removeAllElements();

		// At most factoryMaxNumber class names are read, matching the number the list can take.
		String[] classnames = PropertyUtils.getPropertyValueArray(parameters,
																 PROPERTYNAME_FACTORY,
																 factoryMaxNumber);

		if (classnames != null)
		{
			for (int i = 0; i < classnames.length; i++)
			{
				// An exception here stops the loop and leaves initialised false, with the
				// factories before it still registered and the default ones already cleared.
				registerDownloadProtocolImplFactory(classnames[i]);
			}
		}

		initialised = true;
	}
	

	/**
	 * Returns a boolean set to true after the factory has been initialized with the initialize method.
	 * @return boolean set to true after the factory has been initialized with the initialize method
	 */
	public boolean isInitialised()
	{
		return initialised;
	}


	/**
	 * Validates the protocol type available to each download protocol factory registered in this parent container.
	 * @exception IllegalArgumentException if a valid factory for the protocol type cannot be found
	 */
	protected void validateType(Object protocolType)
	{
		// One registered factory accepting the type is enough; with an empty list no factory is
		// found.
		DownloadProtocolImplAbstractFactory aFactory = null;

		for (int i = 0; i < factories.size(); i++)
		{
			aFactory = (DownloadProtocolImplAbstractFactory) factories.get(i);
			try
			{
				aFactory.validateType(protocolType);
				return;
			}
			catch (IllegalArgumentException e)
			{
				// Tries the next factory
			}
		}
		throw new IllegalArgumentException("Invalid type of download protocol: " + protocolType);
	}
}
