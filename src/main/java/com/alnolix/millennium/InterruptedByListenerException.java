package com.alnolix.millennium;

/**
 * Thrown when an operation is interrupted by a listener.
 */
public class InterruptedByListenerException extends Exception {
    
    /**
    * Construcs an <code>InterruptedByListenerException</code> with no detail  message.
    * 
    */
    public InterruptedByListenerException() {
        // Checked exception: callers must catch it or declare it.
        super();
    }
    
    /**
    * Constructs an <code>InterruptedByListenerException</code> with the specified detail message.
    *
    * @param   s   the detail message.
    */
    public InterruptedByListenerException(String s) {
        super(s);
    }
    
    /**
    * Constructs an <code>InterruptedByListenerException</code> with the specified detail message, and causing exception.
    *
    * @param   message   the detail message.
    * @param   cause     the causing exception
    */
    public InterruptedByListenerException(String message, Throwable cause) {
        // The cause is kept so the listener's original failure can be traced.
        super(message, cause);
    }
    
    /**
    * Constructs an <code>InterruptedByListenerException</code> with the specified causing exception.
    *
    * @param   cause   the causing exception
    */
    public InterruptedByListenerException(Throwable cause) {
        // The detail message is taken from the cause, as Exception does.
        super(cause);
    }
    
}
