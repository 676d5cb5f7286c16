package com.alnolix.util;

import java.util.List;

/**
 * Told of the software operations of a package installation or deletion, so that it can secure
 * them (for example with tokens). The library calls {@link #createOperation} for each operation,
 * then {@link #beforeCommit} before changing the terminal and {@link #afterCommit} after.
 */
public interface SecureOperationListener
{
    /**
     * @param operation "CREATE", "UPDATE" or "DELETE"
     * @param name the application id, or "OS"
     * @param revision the revision of the software
     * @return the operation object that the later calls receive in their list
     */
    public Object createOperation(String operation, String name, String revision) throws Exception;

    /**
     * operations holds the objects that createOperation returned for this installation or
     * deletion.
     */
    public void beforeCommit(List<Object> operations) throws Exception;

    /**
     * operations is the same list that beforeCommit received.
     */
    public void afterCommit(List<Object> operations) throws Exception;

    /**
     * Releases the listener's resources.
     */
    public void close();
}
