package com.alnolix.millennium;

/**
 * Exception class used by IngeTrust class.
 */
public class IngeTrustException extends TerminalManagementException {
    
    /**
     * <code>IngeTrustException</code> contructor
     */
    public IngeTrustException() {
        super();
    }
    
    /**
     * Exception <code>IngeTrustException</code>
     * 
     * @param  s the Exception string.
     * 
     */
    public IngeTrustException(String s) {
        // The message is passed unchanged to TerminalManagementException.
        super(s);
    }
    
}
