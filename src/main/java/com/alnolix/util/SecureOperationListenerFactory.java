package com.alnolix.util;

import java.util.Properties;

/**
 * Creates the {@link SecureOperationListener} named by the property
 * {@value #PROPERTYNAME_LISTENER_CLASS}: a class implementing the interface with a public
 * constructor without arguments.
 */
public final class SecureOperationListenerFactory
{
    /** Property holding the class name of the listener. */
    public static final String PROPERTYNAME_LISTENER_CLASS = "millennium.secureOperationListener";

    private SecureOperationListenerFactory()
    {
    }

    /**
     * @param properties the configuration; may be null
     * @return a new listener, or null if the property is absent or blank
     * @throws Exception if the class cannot be loaded or instantiated, or is not a listener
     */
    public static SecureOperationListener createOperationListener(Properties properties) throws Exception
    {
        String className = (properties == null) ? null : properties.getProperty(PROPERTYNAME_LISTENER_CLASS);
        // An absent or blank property turns the feature off rather than failing.
        if (className == null || className.trim().length() == 0)
        {
            return null;
        }
        // This loads the class with the class loader of this factory, so the listener must be
        // visible to it.
        Class<?> listenerClass = Class.forName(className.trim());
        // asSubclass throws ClassCastException for a class that is not a listener. Every call
        // makes a new instance, which the caller owns and must close.
        return listenerClass.asSubclass(SecureOperationListener.class).getDeclaredConstructor().newInstance();
    }
}
