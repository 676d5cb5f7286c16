package com.alnolix.multiprocessor;

/**
 * This class is a singleton class which is the default factory for download protocol implementations.
 */
public class DefaultDownloadProtocolImplFactory extends DownloadProtocolImplFactoryContainer
{
	/**
	 * Full classnames of the default download protocol factories.
	 */
	public static final String[] DEFAULT_FACTORY_CLASSNAMES = { "com.alnolix.millennium.MntProtocolImplFactory",
																"com.alnolix.millennium.hsclite.HscliteProtocolImplFactory" };

	
	// Static Methods
	
	/**
	 * Returns the factory. <br>
	 * If there is not existing instance, a new one will be created. Otherwise, the existing instance is returned as singleton.
	 * @return DownloadProtocolImplFactoryContainer The factory for download protocol implementations
	 */
	public static DownloadProtocolImplFactoryContainer getInstance()
	{
		// Not synchronized, so two threads calling this at the same time can each build an
		// instance; the field is shared with the parent class, so whichever getInstance runs first
		// decides the concrete class of the singleton.
		if (instance == null)
		{
			instance = new DefaultDownloadProtocolImplFactory();
		}

		return instance;
	}

	
	
	// Static initialization bloc
	
	static
	{
		// Runs once when this class is loaded, before getInstance can return, so the default
		// factories are already in the shared static list that every container instance reads.
		for (int i = 0; i < DEFAULT_FACTORY_CLASSNAMES.length; i++)
		{
			try
			{
				// A missing class, a class without a static no-argument getInstance, or a full
				// list only skips that name; the remaining names are still tried.
				registerDownloadProtocolImplFactory(DEFAULT_FACTORY_CLASSNAMES[i]);
			}
			catch (Exception ignored)
			{
				// If a factory class cannot be instantiated, it is ignored
			}
		}
	}
}
