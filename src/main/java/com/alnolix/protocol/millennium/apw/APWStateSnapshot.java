package com.alnolix.protocol.millennium.apw;

import com.alnolix.millennium.StateSnapshot;
import com.alnolix.naming.u32.RevisionData;

import java.util.Properties;

/**
 * APW state snapshot.
 *
 * <b>Immutable<b>
 *
 */
public class APWStateSnapshot implements StateSnapshot {

    /**
     * Fields are only set in the constructor, but object references, including Properties, are
     * held as passed, so changes to those objects show through this snapshot.
     */
    private int frameNumber;
    private int receiveTimeout;
    private LogonData logonData;
    private ConfigData configData;
    private TerminalFirmwares terminalFirmwares;
    private boolean loggedOn;
    private boolean closed;
    private boolean autoSetCommandFrameNumber;
    private boolean frameAcked;
    private Properties properties;
    private RevisionData revision;

    /**
     * Create the snapshot.
     */
    public APWStateSnapshot(int frameNumber, int receiveTimeout,
            LogonData logonData, ConfigData configData,
            TerminalFirmwares terminalFirmwares, boolean loggedOn,
            boolean closed,
            boolean autoSetCommandFrameNumber, boolean frameAcked, RevisionData revision,
            Properties properties) {

        // Null arguments are accepted and stored, so the getters can return null.
        this.frameNumber = frameNumber;
        this.receiveTimeout = receiveTimeout;
        this.logonData = logonData;
        this.configData = configData;
        this.terminalFirmwares = terminalFirmwares;
        this.loggedOn = loggedOn;
        this.closed = closed;
        this.autoSetCommandFrameNumber = autoSetCommandFrameNumber;
        this.frameAcked = frameAcked;
        this.revision = revision;
        this.properties = properties;
     }

    /**
     * Return the frame number. 
     */
    public int getFrameNumber() {
        return frameNumber;
    }

    /**
     * Return the receive timeout.
     */
    public int getReceiveTimeout() {
        return receiveTimeout;
    }

    /**
     * Return the saved login information.
     */
    public LogonData getLogonData() {
        return logonData;
    }

    /**
     * Return the configuration data.
     */
    public ConfigData getConfigData() {
        return configData;
    }

    /**
     * Return the firmare data.
     */
    public TerminalFirmwares getTerminalFirmwares() {
        return terminalFirmwares;
    }

    /**
     * Indicates that the state machine has been logged on to a terminal.
     */
    public boolean isLoggedOn() {
        return loggedOn;
    }
    
   
    /**
     * Indicates if the state machine was closed.
     */
    public boolean isClosed() {
        return closed;
    }
    
    /**
     * Indicates if the command frame number is set automatically.
     */
    public boolean isAutoSetCommandFrameNumber() {
        return autoSetCommandFrameNumber;
    }
    
    /**
     * Indicates if frame was acknowledged.
     */
    public boolean isFrameAcked() {
        return frameAcked;
    }
    
    
    /**
     * Return the revision data.
     */
    public RevisionData getRevision() {
		return revision;
	}
    
    /**
     * Return arbitrary properties.
     */
    public Properties getProperties() {
        // Returns the stored Properties object itself, so a caller can change it.
        return properties;
    }
}
