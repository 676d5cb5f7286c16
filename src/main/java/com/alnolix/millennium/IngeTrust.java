package com.alnolix.millennium;

import com.alnolix.millennium.communicator.DecodeException;
import com.alnolix.millennium.communicator.ErrorDescriptor;
import com.alnolix.millennium.communicator.IngProtocolException;
import com.alnolix.util.ConnectionDroppedException;
import com.alnolix.util.StringUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * This class is used to manage the IngeTrust service.
 */
public final class IngeTrust implements Serializable {
    
    /**
     * The terminal whose communicator is queried for the state and used to renew the connection.
     */
    private Millennium terminal;
    
    /**
     * The available server modes of IngeTrust.<br>
     */
    public static enum ServerMode {
        /**
         * ServerMode.DISABLE
         */
        DISABLE("DISABLE"),
        
        /**
         * ServerMode.ENABLE
         */
        ENABLE("ENABLE"),
        
        /**
         * ServerMode.ONLY
         */
        ONLY("ONLY");
        
        private String mode;
        
        ServerMode(String mode) {
            this.mode = mode;
        }
        
        /**
         * Gets the value
         * @return String value.
         */
        public String getModeValue() {
            return this.mode;
        }
        
        /**
         * Gets the mode from the value
         * @return ServerMode, or <code>null</code> if the value is unknown
         */
        public static ServerMode getEnumFromMode(String s) {
            for (ServerMode cv : values()) {
                if (cv.getModeValue().equals(s)) {
                    return cv;
                }
            }
            return null;
        }
        
    }
    
    /**
     * The IngeTrust state of terminal.
     */
    public static enum IngeTrustState {
        /**
         * IngeTrustState.NOT_AVAILABLE
         */
        NOT_AVAILABLE("NAVA", "N/A"),
        
        /**
         * IngeTrustState.REGULAR
         */
        REGULAR("", "REGULAR"),
        
        /**
         * IngeTrustState.CAPABLE
         */
        CAPABLE("CAPA", "CAPABLE"),
        
        /**
         * IngeTrustState.READY
         */
        READY("RCLR", "READY"),
        
        /**
         * IngeTrustState.READY_TLS
         */
        READY_TLS("RTLS", "READY TLS"),
        
        /**
         * IngeTrustState.LOCKED
         */
        LOCKED("LOCK", "LOCKED");
        
        private String state;
        private String info;
        IngeTrustState(String state, String info) {
            this.state = state;
            this.info = info;
        }
        
        /**
         * Gets the state value
         * @return String
         */
        public String getStateValue() {
            return this.state;
        }
        
        /**
         * Gets the information value
         * @return String
         */
        public String getInfoValue() {
            return this.info;
        }
        
        /**
         * Gets the state from a state value
         * @return IngeTrustState, or <code>null</code> if the value is unknown
         */
        public static IngeTrustState getEnumFromState(String s) {
            for (IngeTrustState cv : values()) {
                if (cv.getStateValue().equals(s)) {
                    return cv;
                }
            }
            return null;
        }
    }
    
    /**
     * The management of a server with IngeTrust implementation.
     */
    public static enum IngeTrustManagement {
        /**
         * IngeTrustManagement.VALID_CONNECTION
         */
        VALID_CONNECTION, 
        /**
         * IngeTrustManagement.TERMINAL_TO_SWITCH_RTLS
         */
        TERMINAL_TO_SWITCH_RTLS,
        /**
         * IngeTrustManagement.TERMINAL_TO_DISC_CONN
         */
        TERMINAL_TO_DISC_CONN
    }
    
    private static enum LoopIngeTrustManagement {
        TERMINAL_TO_SWITCH_RTLS,
        TERMINAL_TO_DISC_CONN,
        END_LOOP
    }
    
    /**
     * Created only for a TLS connection, so sendOCSPResponse does nothing on a clear connection.
     */
    private OCSP ocsp = null;
    /**
     * Null means the state must be read from the terminal again; resetCache sets it back to null.
     */
    IngeTrustState cacheState = null;
    private boolean tlsConnection = false;
    /**
     * This protocol class is always supported, whatever the property adds to the list.
     */
    private static String DEFAULT_SUPPORTED_PROTOCOL = "com.alnolix.protocol.millennium.MaintenanceServiceProtocol";
    private static String PROP_SUPPORTED_PROTOCOL = "ingetrust.protocol";
    /**
     * logger
     */
    protected static final Logger logger = Logger.getLogger("Millennium.IngeTrust");
    
    // Contructor
    IngeTrust(Millennium terminal, boolean tls) {
        this.terminal = terminal;
        this.tlsConnection = tls;
        //OCSP management for TLS connection only
        if (tlsConnection) {
            ocsp = new OCSP(terminal);
        }
    }
    
    /**
     * This method verifies if the protocol is supported or not under IngeTrust.
     * @return boolean.
     */
    public static boolean isProtocolSupported(String currentProtocolClassName, Properties properties) {
        boolean supportedProtocol = true;
        
        // The property lists extra protocol class names, which are appended after the default one.
        String value = properties.getProperty(PROP_SUPPORTED_PROTOCOL);
        if (value != null && value.trim().length() > 0)
        {
            value = DEFAULT_SUPPORTED_PROTOCOL + "," + value;
        }
        else
        {
            value = DEFAULT_SUPPORTED_PROTOCOL;
        }
        
        // Always true, because value was set to at least the default name above.
        if (value != null && value.trim().length() > 0) 
        {
            List internalServerNameList = StringUtils.parseList(value);
            if (internalServerNameList.size() > 0) {
                // Once the list is non-empty, the protocol is supported only if its class name
                // matches an entry exactly.
                supportedProtocol = false;
                for(int i=0; i<internalServerNameList.size(); i++) {
                    String className = (String)internalServerNameList.get(i);
                    if (className.equals(currentProtocolClassName)) {
                        supportedProtocol = true;
                        break;
                    }
                }
            }
        }
        return supportedProtocol;
    }
    
    
    /**
     * Gets IngeTrust status in short form or long form<br>
     * If required, the terminal is queried<br>
     * If a status has already been obtained, a cached value is returned.<br>
     *
     * @param shortStatus if <code>true</code>, return short status<br>
     *                    if <code>false</code>, return long status
     * @return the IngeTrust status.
     * @throws DecodeException on communication problem
     * @throws ConnectionDroppedException on comunication error
     * 
     */
    public String getStatus(boolean shortStatus) throws DecodeException, ConnectionDroppedException, IngProtocolException {
        //Optimit the number of generated logs
        boolean log = false;
        
        // The terminal is queried only once until resetCache is called; later calls reuse the
        // cached state.
        if (cacheState == null) {
            //default value
            IngeTrustState state = IngeTrustState.NOT_AVAILABLE;
            
            terminal.startLoggerMillenium();           
            try {
                // If the call throws, state stays NOT_AVAILABLE, so error code 0xFF is cached as
                // "N/A"; any other failure leaves the cache empty, and the next call asks again.
                state =  terminal.getCommunicator().getIngeTrustState();
            } catch (IngProtocolException e) {
                // Error code 0xFF means the terminal has no IngeTrust, so the exception is dropped
                // and NOT_AVAILABLE is kept.
                if (e.getErrorCode() == ErrorDescriptor.ERROR_UNKNOWNORDER) {
                    //IngeTrust not available, state is convert to NOT_AVAILABLE
                }
                else {
                    // For any other error the logger is stopped here and again in the finally
                    // block.
                    terminal.stopLoggerMillenium();
                    throw e;
                }
            } finally {
                terminal.stopLoggerMillenium();
            }
            cacheState = state;
            // Only a fresh query is logged, so repeated calls that hit the cache produce no log
            // line.
            log = true;
        }
        
        String status = null;
        if (shortStatus) {
            // REGULAR has an empty short value, so an empty string is returned for it.
            status = cacheState.getStateValue();
        } else {
            status = cacheState.getInfoValue();
        }
        if (log) {
            logger.info("IngeTrust state = \"" + status + "\"");
        }
        return status;
    }
    
    /**
     * Gets IngeTrust long status<br>
     * If required, the terminal is queried<br>
     * If a status has already been obtained, a cached value is returned.<br>
     * @return the IngeTrust long status.
     * @throws DecodeException on communication problem
     * @throws ConnectionDroppedException on comunication error
     * 
     */
    public String getStatus() throws DecodeException, ConnectionDroppedException, IngProtocolException {
        return getStatus(false);
    }

    /**
     * Gets IngeTrust short status<br>
     * If required, the terminal is queried<br>
     * If a status has already been obtained, a cached value is returned.<br>
     * @return the IngeTrust short status.
     * @throws DecodeException on communication problem
     * @throws ConnectionDroppedException on comunication error
     * 
     */
    public String getShortStatus() throws DecodeException, ConnectionDroppedException, IngProtocolException {
        return getStatus(true);
    }
    
    /**
     * This method is used to renew a connection under TLS socket level.<br>
     * It first tries to switch the terminal to RTLS. If the terminal answers with error code 0xFF,
     * the connection is renewed through a disconnection instead, and the terminal must be reset.<br>
     * @return <code>TRUE</code> - if the terminal switched to RTLS.<br>
     * <code>FALSE</code> - if the terminal disconnected. The terminal must be reset.
     * @throws DecodeException on communication problem
     * @throws ConnectionDroppedException on comunication error
     * 
     */
    public boolean renewConnectionUnderTLS() throws DecodeException, ConnectionDroppedException, IngProtocolException {       
        boolean switchToRTLS = false;
        // The switch changes the terminal state, so the cached state is cleared to force a new
        // query next time.
        resetCache();
        terminal.startLoggerMillenium();
        try {
            LoopIngeTrustManagement loop = LoopIngeTrustManagement.TERMINAL_TO_SWITCH_RTLS;        
            // At most two passes: a switch attempt, then a disconnection if the switch was refused
            // with 0xFF.
            while (loop != LoopIngeTrustManagement.END_LOOP) {
                try {

                    if (loop == LoopIngeTrustManagement.TERMINAL_TO_SWITCH_RTLS) {
                        //try to switch the terminal to RTLS connection under TLS socket level
                        terminal.getCommunicator().switchTerminalToRTLS();
                        switchToRTLS = true;
                    }
                    else if (loop == LoopIngeTrustManagement.TERMINAL_TO_DISC_CONN) {
                        //the terminal is disconnecting and enters a state of servicing. It must be reset.
                        terminal.getCommunicator().renewConnectionUnderTLS();
                        switchToRTLS = false;
                    }
                    loop = LoopIngeTrustManagement.END_LOOP;
                }
                catch (IngProtocolException d) {
                    // The fallback applies only to the first step; a failure during the
                    // disconnection step is rethrown.
                    if (loop == LoopIngeTrustManagement.TERMINAL_TO_SWITCH_RTLS && d.getErrorCode() == ErrorDescriptor.ERROR_UNKNOWNORDER) {
                        //Switch refused by the terminal, fall back to disconnection
                        loop = LoopIngeTrustManagement.TERMINAL_TO_DISC_CONN;
                    }
                    else {
                        throw d;
                    }
                }
            } 
        } finally {
            terminal.stopLoggerMillenium();
        }
        return switchToRTLS;
    }
    
    /**
     * This method is used to verify the terminal connection under IngeTrust.<br>
     * If the connection isn't valid, an IngeTrustException is thrown.<br>
     * If the connection is valid, the method isValidConnection returns VALID_CONNECTION, except when
     * the server mode is ENABLE or ONLY and the terminal is in RCLR state on a clear connection:
     * then the connection is renewed and TERMINAL_TO_SWITCH_RTLS or TERMINAL_TO_DISC_CONN is returned.<br>
     * 
     * @param mode there are: DISABLE, ENABLE or ONLY (IngeTrust.ServerMode).
     * @return IngeTrustManagement.VALID_CONNECTION, IngeTrustManagement.TERMINAL_TO_SWITCH_RTLS or
     *      IngeTrustManagement.TERMINAL_TO_DISC_CONN.
     * @throws IngeTrustException, a terminal state is incompatible with the IngeTrust mode.
     * @throws DecodeException
     * @throws ConnectionDroppedException
     * 
     */
    public IngeTrustManagement isValidConnection(String mode) throws IngeTrustException, ConnectionDroppedException, DecodeException, IngProtocolException {
        IngeTrustManagement validConnection = IngeTrustManagement.VALID_CONNECTION;
        // The mode must match "DISABLE", "ENABLE" or "ONLY" exactly, including case.
        ServerMode sMode = ServerMode.getEnumFromMode(mode);
        if (sMode == null) {
            throw new MillenniumInternalException("IngeTrust Server mode '" + mode + "' is unknown.");
        }
        
        // The state may come from the cache, so an earlier status call can decide the outcome
        // without a new query.
        IngeTrustState state = IngeTrustState.getEnumFromState(getShortStatus());
        if (state == null) { 
            // getShortStatus returns the cached value here, so the terminal is not queried a
            // second time.
            throw new MillenniumInternalException("IngeTrust terminal state '" + getShortStatus() + "' is unknown.");
        }
        
        if (sMode == ServerMode.DISABLE) {
            // DISABLE mode is expected only on a clear connection; a TLS connection in this mode
            // is rejected.
            if (tlsConnection) {
                //this case cannot happen
                throw new IngeTrustException("Impossible : No active TlsSocketConnector");
            } else {
                if (state == IngeTrustState.NOT_AVAILABLE || state == IngeTrustState.REGULAR
                    || state == IngeTrustState.CAPABLE || state == IngeTrustState.READY) {
                    validConnection = IngeTrustManagement.VALID_CONNECTION;
                }
                else if (state == IngeTrustState.READY_TLS || state == IngeTrustState.LOCKED) {
                    
                    throw new IngeTrustException("This terminal state can only establish TLS connections with an IngeTrust enabled server.");
                }
            }
        }
        else if (sMode == ServerMode.ENABLE) {
            // A clear connection: READY is moved to TLS, and TLS-only states are refused.
            if (!tlsConnection) {
                if (state == IngeTrustState.NOT_AVAILABLE || state == IngeTrustState.REGULAR
                    || state == IngeTrustState.CAPABLE) {
                    validConnection = IngeTrustManagement.VALID_CONNECTION;
                }
                else if (state == IngeTrustState.READY) {
                    //To switch to TLS connection
                    if (renewConnectionUnderTLS()) {
                        validConnection = IngeTrustManagement.TERMINAL_TO_SWITCH_RTLS;
                    }
                    else {
                        //the terminal must be reset
                        validConnection = IngeTrustManagement.TERMINAL_TO_DISC_CONN;
                    }
                }
                else if (state == IngeTrustState.READY_TLS || state == IngeTrustState.LOCKED) {
                    
                    throw new IngeTrustException("This terminal state can only establish TLS connections.");
                }
            } else {
                // A TLS connection must come from a terminal already in READY_TLS or LOCKED.
                if (state == IngeTrustState.NOT_AVAILABLE || state == IngeTrustState.REGULAR
                    || state == IngeTrustState.CAPABLE || state == IngeTrustState.READY) {
                    
                    throw new IngeTrustException("This terminal state must establish a clear connection.");
                }
                else if (state == IngeTrustState.READY_TLS || state == IngeTrustState.LOCKED) {
                    validConnection = IngeTrustManagement.VALID_CONNECTION;
                }
            }
        }
        else if (sMode == ServerMode.ONLY) {
            // ONLY mode refuses terminals that cannot use IngeTrust on either connection type.
            if (!tlsConnection) {
                if (state == IngeTrustState.NOT_AVAILABLE || state == IngeTrustState.REGULAR
                    || state == IngeTrustState.CAPABLE) {
                    
                    throw new IngeTrustException("This terminal state is not authorized in ONLY server mode.");
                }
                else if (state == IngeTrustState.READY) {
                    if (renewConnectionUnderTLS()) {
                        validConnection = IngeTrustManagement.TERMINAL_TO_SWITCH_RTLS;
                    }
                    else {
                        //the terminal must be reset
                        validConnection = IngeTrustManagement.TERMINAL_TO_DISC_CONN;
                    }
                }
                else if (state == IngeTrustState.READY_TLS || state == IngeTrustState.LOCKED) {
                    
                    throw new IngeTrustException("This terminal state can only establish TLS connections.");
                }
            } else {
                if (state == IngeTrustState.NOT_AVAILABLE || state == IngeTrustState.REGULAR
                    || state == IngeTrustState.CAPABLE) {
                    
                    throw new IngeTrustException("This terminal state is not authorized in ONLY server mode.");
                }
                else if (state == IngeTrustState.READY) {
                    
                    throw new IngeTrustException("This terminal state must establish a clear connection.");
                }
                else if (state == IngeTrustState.READY_TLS || state == IngeTrustState.LOCKED) {
                    validConnection = IngeTrustManagement.VALID_CONNECTION;
                }
            }
        }
        return validConnection;
    }
    
    /**
     * This method is used to send OCSP response to terminal.
     */
    public void sendOCSPResponse() throws IngeTrustException {
        // Nothing is sent when the connection is not TLS, because no OCSP object exists.
        if (ocsp != null) {
            // Every listed response file must exist before any is sent, so a partial set is never
            // transmitted.
            if (!ocsp.isExistOCSPFiles()) {
                //OCSP response files not found
                logger.info("OCSP response not available. You must retrieve new OCSP response.");
                throw new IngeTrustException("OCSP response not available. You must retrieve new OCSP response.");
            }
            this.ocsp.sendOCSPResponseToTerminal();
        }
    }
    
    /**
     * This method is used to reset the cached IngeTrust state of the terminal.
     */
    public void resetCache() {
        cacheState = null;
    }
}
