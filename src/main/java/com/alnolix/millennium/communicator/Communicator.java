package com.alnolix.millennium.communicator;

import com.alnolix.millennium.CfsDirectoryRecordData;
import com.alnolix.millennium.ConfigfileHeaderData;
import com.alnolix.millennium.CustomSecurityProvider;
import com.alnolix.millennium.DfsFile;
import com.alnolix.millennium.IngeTrust;
import com.alnolix.millennium.InterruptedByListenerException;
import com.alnolix.millennium.MillenniumInternalException;
import com.alnolix.millennium.MntException;
import com.alnolix.millennium.ProgramFileHeaderData;
import com.alnolix.millennium.ProgramFlagsAndControlsData;
import com.alnolix.millennium.TerminalInfoData;
import com.alnolix.millennium.VolumeStatus;
import com.alnolix.millennium.events.DataTxEventListener;
import com.alnolix.millennium.events.DataTxEventNotifier;
import com.alnolix.millennium.tlv.Tlv;
import com.alnolix.millennium.tlv.TlvManager;
import com.alnolix.millennium.tlv.TlvProgramFileHeader;
import com.alnolix.millennium.tlv.TlvString;
import com.alnolix.millennium.util.ByteUtils;
import com.alnolix.millennium.util.StreamUtils;
import com.alnolix.protocol.CommandBlocksException;
import com.alnolix.protocol.MessageTransmitable;
import com.alnolix.protocol.ProtocolException;
import com.alnolix.protocol.millennium.LocalDownloadProtocol;
import com.alnolix.protocol.millennium.LocalDownloadProtocolJComm;
import com.alnolix.protocol.millennium.MaintenanceServiceProtocol;
import com.alnolix.protocol.millennium.MessagingProtocolFactory;
import com.alnolix.protocol.millennium.apw.ApplicativeProtocolWrapper;
import com.alnolix.protocol.millennium.apw.UnsupportedCommandException;
import com.alnolix.protocol.millennium.ingestore.IngeStoreMessageTransmitable;
import com.alnolix.util.ConnectionDroppedException;
import com.alnolix.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The Communicator class is the core class of the Millennium Protocol. It
 * implements each engine command and takes care of the protocol related
 * operations required for command implementation. The Communicator objects
 * maintain the connection and session with the device, which can be
 * authenticated or not. Terminal information (such as SSA version, core
 * version, serial number) are maintained into the object too.
 */
public class Communicator implements OrderOptions, ReplyOptions, DfsOptions,
        CfsOptions, SecurityOptions, Serializable
{
    /** Format of non-compressed code files */
    public static final int FORMAT_NORMAL_UNCOMPRESSED = 0;

    /** Format of code files compressed with ZIP format */
    public static final int FORMAT_COMPRESSED_ZIP = 1;

    /** Delta format of code files */
    public static final int FORMAT_DELTA = 2;

    /**
     * Config file name used for DFS orders when the terminal reports an SSA
     * core version of 0.
     */
    public static final String INGENICO_USER = "IngenicoUser";

    private int dsFilesMaxNum = DEFAULT_MAXNUM_DS_FILES;//dflt value
    private int swcFilesMaxNum = DEFAULT_MAXNUM_SWCONFIG_FILES;//dflt value;

    /*
     * default connection acknowledge timeout: 200ms
     */
    public static final int DEFAULT_CONNECTION_ACK_TIMEOUT = 200;

    /*
     * default number of connection retries: 10
     */
    public static final int CONNECTION_RETRIES = 10;

    /**
     * default value for MaxNumDownloadScriptFiles property. It corresponds with
     * the maximum number of file names in the Download Script file header.
     */
    public static final int DEFAULT_MAXNUM_DS_FILES = 1000;

    /**
     * default value for MaxNumSwConfigFiles property. It corresponds with the
     * maximum number of file names in the S/W Config file header.
     */
    public static final int DEFAULT_MAXNUM_SWCONFIG_FILES = 40;

    private MessageTransmitable protocol;

    private String serverName;

    private Properties properties;

    private static int fileNumber = 1;

    private TerminalInfoData terminalInfo;

    private TlvManager tlvManager;

    private DataTxEventNotifier notifier = new DataTxEventNotifier();

    protected static final Logger logger = Logger.getLogger("Millennium.Communicator");

    private static final int MAXLEN_SERVERNAME = 12;


    /**
     * Creates a new Communicator object from a Protocol, Server Name, Digest
     * Algorithm and Properties. Server Name must not be <code>null</code>.
     * 
     * @param protocol Protocol object representing the underlying
     *            communication.
     * @param serverName Name of the authentication server (maximum length is 12
     *            characters).
     * @param messageDigest MessageDigest object to be used during
     *            authentication.
     * @param properties Properties received as parameter with initial key-value
     *            pairs (into Connector and Signature sections)
     * @exception IllegalArgumentException if the server name is not valid as
     *                defined above
     */
    public Communicator(MessageTransmitable protocol, String serverName, MessageDigest messageDigest, Properties properties)
        throws IllegalArgumentException
    {
        this.protocol = protocol;

        validateServerName(serverName);
        int len = serverName.length();

        if (len < MAXLEN_SERVERNAME)
            this.serverName = StringUtils.padRight(serverName, MAXLEN_SERVERNAME, ' ');
        else
            this.serverName = serverName;

        this.properties = properties;

        this.tlvManager = new TlvManager(protocol, messageDigest, this.properties);
    }

    /**
     * Creates a new Communicator object from a Protocol and a
     * CommunicatorStateSnapshot.
     * 
     * @param protocol Protocol object representing the underlying
     *            communication.
     * @param stateSnapshot State snapshot from which to create this
     *            Communicator object
     */
    public Communicator(MessageTransmitable protocol, CommunicatorStateSnapshot stateSnapshot)
    {
        this.protocol = protocol;
        this.serverName = stateSnapshot.getServerName();
        this.properties = stateSnapshot.getProperties();
        fileNumber = stateSnapshot.getFileNumber();
        this.terminalInfo = stateSnapshot.getTerminalInfo();
        this.tlvManager = new TlvManager(this.protocol, stateSnapshot.getTlvManagerSnapshot());
    }

    /**
     * Creates a new Communicator object from Input Stream, Output Stream,
     * Server Name, Digest Algorithm Object and Properties. Input Stream and
     * Output Stream must not be <code>null</code>. Server Name must not be
     * <code>null</code>.
     * 
     * @param is InputStream representing the input byte stream of the
     *            underlying protocol.
     * @param os OutputStream representing the output byte stream of the
     *            underlying protocol.
     * @param serverName Name of the authentication server (maximum length
     *            supported is 12 characters).
     * @param messageDigest MessageDigest object to be used during
     *            authentication.
     * @param properties Properties received as parameter with initial key-value
     *            pairs (into Connector and Signature sections)
     * @param localMode Boolean defining if the protocol is created in local
     *            mode.
     * @param autoConnect Boolean defining if an automatic connection acknowledge
     *            will be performed
     * @exception IllegalArgumentException if the server name is not valid or if
     *                a null server name has been parsed as parameter
     * @exception IOException if an I/O error occurs during connection to
     *                remote device
     */
    public Communicator(InputStream is, OutputStream os, String serverName, MessageDigest messageDigest, Properties properties,
        boolean localMode, boolean autoConnect) throws IllegalArgumentException, IOException
    {
        boolean useCommandBlock = true;

        if (properties != null) {
            //first disableTemplate: if it is found defined that value is used
            // instead of MaxFrameBufferSize
            if (properties.getProperty("uc32core.disableTemplate") != null) {
                useCommandBlock = !Boolean.valueOf(properties.getProperty("uc32core.disableTemplate", "false")).booleanValue();
            }
            else {
                String value = properties.getProperty("connector.Max Frame Buffer Size");
                if (value != null) {
                    int iValue = Integer.parseInt(value);
                    if (iValue > 0) {
                        useCommandBlock = (iValue > 2048);
                    }
                }
            }
        }

        this.protocol = MessagingProtocolFactory.getInstance()
                .createProtocol(is, os, localMode, autoConnect, useCommandBlock, properties);

        validateServerName(serverName);
        int len = serverName.length();

        if (len < MAXLEN_SERVERNAME)
            this.serverName = StringUtils.padRight(serverName, MAXLEN_SERVERNAME, ' ');
        else
            this.serverName = serverName;

        this.properties = properties;

        this.tlvManager = new TlvManager(this.protocol, messageDigest, this.properties);
    }

    /**
     * Creates a new Communicator object from Input Stream, Output Stream,
     * Server Name, Digest Algorithm Object and Properties. Input Stream and
     * Output Stream must not be <code>null</code>. Server Name must not be
     * <code>null</code>. The Communicator so created will work in local connect
     * mode.
     * 
     * @param is InputStream representing the input byte stream of the
     *            underlying protocol.
     * @param os OutputStream representing the output byte stream of the
     *            underlying protocol.
     * @param serverName Name of the authentication server (maximum length is 12
     *            characters).
     * @param messageDigest MessageDigest object to be used during
     *            authentication.
     * @param properties Properties received as parameter with initial key-value
     *            pairs (into Connector and Signature sections)
     * @exception IllegalArgumentException if the server name is not valid or if
     *                a null server name has been parsed as parameter
     * @exception IOException if an I/O error occurs during connection to
     *                remote device
     */
    public Communicator(InputStream is, OutputStream os, String serverName, MessageDigest messageDigest, Properties properties)
        throws IllegalArgumentException, IOException
    {
        this(is, os, serverName, messageDigest, properties, true, true);
    }

    /**
     * Returns a snapshot of the current state of the Communicator: the
     * authentication server name, the <code>Properties</code> being used, the
     * file number, the <code>TerminalInfoData</code> of the physical device to
     * which this Communicator engine is connected and the TlvManager state.
     * 
     * @return a snapshot of the current state of the Communicator
     */
    public synchronized CommunicatorStateSnapshot getStateSnapshot()
    {
        return new CommunicatorStateSnapshot(serverName, properties, fileNumber, terminalInfo, tlvManager.getStateSnapshot());
    }

    /**
     * Returns the Protocol Object being used for this Communicator object.
     * 
     * @return the Protocol Object being used.
     */
    public MessageTransmitable getProtocol()
    {
        return protocol;
    }

    /**
     * Returns the Server Name used for this Communicator object.
     * 
     * @return the Server Name being used.
     */
    public String getServerName()
    {
        return serverName;
    }

    /**
     * Returns the internal TlvManager Object being used for this Communicator
     * object.
     * 
     * @return TlvManager instance.
     */
    public TlvManager getTlvManager()
    {
        return tlvManager;
    }

    /**
     * Returns an identifier representing the Security Provider installed in
     * addition to the default one.
     * 
     * @return Security Provider identifier.
     */
    public CustomSecurityProvider getExtraSecurityProvider()
    {
        return tlvManager.getExtraSecurityProvider();
    }

    /**
     * Installs the specified Security Provider in addition to the default
     * Security Service Provider.
     * 
     * @param extraSecurityProvider An identifier of the Security Provider to be
     *            installed in addition.
     */
    public void setExtraSecurityProvider(CustomSecurityProvider extraSecurityProvider)
    {
        tlvManager.setExtraSecurityProvider(extraSecurityProvider);
    }

    public int getDsFilesMaxNum()
    {
        return dsFilesMaxNum;
    }

    public void setDsFilesMaxNum(int dsFilesMaxNum)
    {
        this.dsFilesMaxNum = dsFilesMaxNum;
    }

    public int getSwcFilesMaxNum()
    {
        return swcFilesMaxNum;
    }

    public void setSwcFilesMaxNum(int swcFilesMaxNum)
    {
        this.swcFilesMaxNum = swcFilesMaxNum;
    }

    private void validateServerName(String name) throws IllegalArgumentException
    {
        if (name == null)
            throw new IllegalArgumentException("Server name cannot be null");
        else if (name.length() == 0 || name.length() > MAXLEN_SERVERNAME) {
            throw new IllegalArgumentException("Server name " + name
                    + " is not valid: " + "length of server name must be between 1 and "
                    + MAXLEN_SERVERNAME);
        }
    }

    /**
     * Add a data transmission event listener. This listener is notified by the
     * engine for each data block transmission of a <code>downloadCodeFile()</code>,
     * <code>readCodeFile()</code>, <code>downloadDataFile()</code> or
     * <code>readDataFile()</code> call.
     * 
     * @param listener An event listener.
     * @see DataTxEventListener
     */
    public void addEventListener(DataTxEventListener listener)
    {
        notifier.addEventListener(listener);
    }

    /**
     * Remove the specified data transmission event listener.
     * 
     * @param listener An event listener.
     * @return true if listener is currently registered, otherwise false
     */
    public boolean removeEventListener(DataTxEventListener listener)
    {
        return notifier.removeEventListener(listener);
    }

    /**
     * Remove all event listeners.
     * 
     * @see DataTxEventListener
     */
    public void removeAllEventListeners()
    {
        notifier.removeAllEventListeners();
    }

    /**********************************************************************************************
     OrderOptions implementation
     **********************************************************************************************/

    /**
     * To check the system status of a device, using one of the command that
     * engine supports. This function can be ran to check the basic connection
     * with remote device.
     * 
     * @param timeout Receive timeout in milliseconds; only used when the
     *            maintenance service protocol wraps an ApplicativeProtocolWrapper.
     * @throws ConnectionDroppedException if a connection problem occurs with
     *             terminal.
     * @throws DecodeException if any Decoding error occurs while reading
     *             protocol frames.
     * @throws IngProtocolException if a protocol error occurs while executing
     *             Engine command.
     * @throws IOException if unrecoverable I/O error occurs during receipt of
     *             messages from terminal.
     */
    public synchronized void ping(int timeout) throws ConnectionDroppedException, DecodeException,
            IngProtocolException, IOException
    {
        if (protocol instanceof LocalDownloadProtocol) {
            readCfsStatus();
        }
        else if (protocol instanceof LocalDownloadProtocolJComm) {
            readCfsStatus();
        }
        else if (protocol instanceof IngeStoreMessageTransmitable) {
            readCfsStatus();
        }
        else if (protocol instanceof MaintenanceServiceProtocol) {
            int originalReceiveTimeout = -1;

            Object protocolImpl = ((MaintenanceServiceProtocol) protocol).getProtocolImpl();

            if (timeout > 0 && protocolImpl instanceof ApplicativeProtocolWrapper) {
                //save timeout value and set receive timeout value to specified value
                originalReceiveTimeout = ((ApplicativeProtocolWrapper) protocolImpl)
                        .getReceiveTimeout();
                ((ApplicativeProtocolWrapper) protocolImpl).setReceiveTimeout(timeout);
            }

            try {
                readCfsStatus();
            }
            finally {
                if (timeout > 0 && protocolImpl instanceof ApplicativeProtocolWrapper) {
                    ((ApplicativeProtocolWrapper) protocolImpl).setReceiveTimeout(originalReceiveTimeout);
                }
            }
        }
        else {
            throw new ProtocolException("Unknown protocol is being used");
        }
    }

    public TerminalInfoData getTerminalInfo()
    {
        return this.terminalInfo;
    }

    public synchronized void identification() throws DecodeException, ConnectionDroppedException
    {
        logger.finer("Terminal Identification order");
        tlvManager.formatMessage(TERMINAL_IDENTIFICATION, null, false, false,
                TlvManager.OptionEx.EXTENDED_OPTION);
        terminalInfo = tlvManager.scanIdentification(TlvManager.OptionEx.EXTENDED_OPTION);
    }

    /* (non-Javadoc)
     * @see com.alnolix.millennium.communicator.OrderOptions#authenticate()
     */
    public synchronized void authenticate() throws DecodeException, ConnectionDroppedException,
            IngProtocolException
    {
        logger.finer("Authenticate Server order");
        tlvManager.formatAuthenticate(serverName, terminalInfo.getSerialNumber());

        try {
            tlvManager.scanAuthenticate(serverName, terminalInfo.getManufacturingControls());
        }
        catch (MntException e) {
            throw new IngProtocolException("MNT", e.getMessage(), e.getErrorCode());
        }
    }

    public synchronized void readCodeFile(String fileName, String applicationName, OutputStream os, int fileFormat)
        throws DecodeException, ConnectionDroppedException, IngProtocolException,
        InterruptedByListenerException, IOException
    {
        logger.finer("Block-Upload Code File order: name=" + fileName + ", type=" + fileFormat);

        tlvManager.formatCfsSettings(BLOCK_UPLOAD_CODE_FILE, fileName, applicationName, fileFormat, null, true);

        try {
            tlvManager.scanBlockSize(32817);
            uploadData(os);
        }
        catch (MntException e) {
            if (e.getErrorCode() == ErrorDescriptor.ERROR_FILENOTFOUND)
                throw new IngFileNotFoundException("MNT", e.getMessage(), e.getErrorCode());
            else if (e.getErrorCode() == ErrorDescriptor.ERROR_FILETYPENOTSUPPORTED)
                throw new IngFileTypeException("MNT", e.getMessage(), e.getErrorCode());
            else if (e.getErrorCode() == ErrorDescriptor.ERROR_VOLUMEFULL)
                throw new IngVolumeFullException("MNT", e.getMessage(), e.getErrorCode());
            else
                throw new IngProtocolException("MNT", e.getMessage(), e.getErrorCode());
        }
    }

    /* (non-Javadoc)
     * @see com.alnolix.millennium.communicator.OrderOptions#readCodeFile(java.lang.String, java.lang.String, int)
     */
    public synchronized byte[] readCodeFile(String fileName, String applicationName, int fileFormat) throws DecodeException,
            ConnectionDroppedException, IngProtocolException, InterruptedByListenerException
    {
        logger.finer("Block-Upload Code File order: name=" + fileName + ", type=" + fileFormat);
        tlvManager.formatCfsSettings(BLOCK_UPLOAD_CODE_FILE, fileName, applicationName, fileFormat, null, true);

        try {
            tlvManager.scanBlockSize(32817);
        }
        catch (MntException e) {
            if (e.getErrorCode() == ErrorDescriptor.ERROR_FILENOTFOUND)
                throw new IngFileNotFoundException("MNT", e.getMessage(), e.getErrorCode());
            else if (e.getErrorCode() == ErrorDescriptor.ERROR_FILETYPENOTSUPPORTED)
                throw new IngFileTypeException("MNT", e.getMessage(), e.getErrorCode());
            else
                throw new IngProtocolException("MNT", e.getMessage(), e.getErrorCode());
        }

        return uploadData();
    }

    public void createDownloadScript(String dsFileName, String fileNames[], int fileFormat, String oldFileName)
        throws DecodeException, ConnectionDroppedException, IngProtocolException,
        InterruptedByListenerException
    {
        if (fileNames == null)
            return;

        if (fileNames.length > this.dsFilesMaxNum) {
            throw new MillenniumInternalException("Number of file names (" + fileNames.length
                    + ") to be protected by download script exceed "
                    + "maximum allowed (" + dsFilesMaxNum + ")");
        }

        byte buf[] = TlvManager.formatDownloadScriptHeader(dsFileName, fileNames);
        ByteArrayInputStream bais = new ByteArrayInputStream(buf);
        this.downloadCodeFile(dsFileName, null, bais, buf.length, fileFormat, oldFileName);
    }

    public void createSWConfig(String swConfigFileName, Calendar startingDate, Calendar expirationDate,
            String[] fileNames, int fileFormat, boolean delMissedInSWC) throws DecodeException,
            ConnectionDroppedException, IngProtocolException, InterruptedByListenerException
    {
        if (fileNames == null)
            return;

        if (fileNames.length > this.swcFilesMaxNum) {
            throw new MillenniumInternalException("Number of file names (" + fileNames.length
                    + ") to be included in S/W Config exceeded maximum allowed (" + swcFilesMaxNum + ")");
        }

        byte buf[] = tlvManager.formatSWConfigHeader(swConfigFileName, startingDate,
                expirationDate, fileNames);

        ByteArrayInputStream bais = new ByteArrayInputStream(buf);

        if (delMissedInSWC) {
            //an S/W Configuration file must delete others S/W Configuration files not present as argument 
            this.downloadCodeFile(swConfigFileName, null, bais, buf.length, fileFormat, swConfigFileName);
        }
        else {
            this.downloadCodeFile(swConfigFileName, null, bais, buf.length, fileFormat, null);
        }
    }

    public synchronized void downloadCodeFile(String fileName, String applicationName, InputStream is, int fileLength,
            int fileFormat, String oldFileName) throws DecodeException, ConnectionDroppedException,
            InterruptedByListenerException, IngProtocolException
    {
        byte buf[] = new byte[0];

        boolean extraSecurityProvided = tlvManager.isExtraSecurityProvided();

        if (extraSecurityProvided) {
            buf = new byte[fileLength];
            StreamUtils.readData(is, buf, 0, fileLength);
        }

        logger.finer("Block-Download Code File order: name=" + fileName + ", length=" + fileLength
                + ", type=" + fileFormat);
        tlvManager.formatCfsSettings(BLOCK_DOWNLOAD_CODE_FILE, fileName, oldFileName, applicationName,
                fileFormat, buf, true);

        try {
            int blockSize = 0;

            if (extraSecurityProvided) {
                blockSize = tlvManager.scanBlockSize(32816);
                this.downloadData(new ByteArrayInputStream(buf), blockSize);
            }
            else {
                blockSize = tlvManager.scanBlockSize(32816);
                this.downloadData(is, blockSize);
            }
        }
        catch (MntException e) {
            if (e.getErrorCode() == ErrorDescriptor.ERROR_FILENOTALLOWED)
                throw new IngFileNotAllowedException("MNT", e.getMessage(), e.getErrorCode());
            else if (e.getErrorCode() == ErrorDescriptor.ERROR_VOLUMEFULL)
                throw new IngVolumeFullException("MNT", e.getMessage(), e.getErrorCode());
            else if (e.getErrorCode() == ErrorDescriptor.ERROR_FILEALREADYEXISTS)
                throw new IngFileAlreadyExistsException("MNT", e.getMessage(), e.getErrorCode());
            else if (e.getErrorCode() == ErrorDescriptor.ERROR_SIGNATUREERROR)
                throw new IngCodeFileSignatureException("MNT", e.getMessage(), e.getErrorCode());
            else
                throw new IngProtocolException("MNT", e.getMessage(), e.getErrorCode());
        }
    }

    public synchronized void deleteCodeFile(String fileName, String applicationName, InputStream is, int fileFormat, boolean scanResponse)
        throws DecodeException, ConnectionDroppedException, IngProtocolException
    {
        byte[] fileHeaderBuf = null;

        logger.finer("Delete Code File order: name=" + fileName + ", type=" + fileFormat);

        if (is != null)
            fileHeaderBuf = getTlvBlock(is);

        tlvManager.formatCfsSettings(DELETE_CODE_FILE, fileName, applicationName,
                fileFormat, fileHeaderBuf, false);

        try {
            if (scanResponse)
                tlvManager.scanResponse(32786, false);
        }
        catch (MntException e) {
            if (e.getErrorCode() == ErrorDescriptor.ERROR_FILENOTFOUND)
                throw new IngFileNotFoundException("MNT", e.getMessage(), e.getErrorCode());
            else
                throw new IngProtocolException("MNT", e.getMessage(), e.getErrorCode());
        }
    }

    public synchronized void deleteCodeFile(String fileName, String applicationName, InputStream is, int fileFormat)
        throws DecodeException, ConnectionDroppedException, IngProtocolException
    {
        deleteCodeFile(fileName, applicationName, is, fileFormat, true);
    }

    /**
     * Deletes a TLV File (Header, Code or Data) together with all files
     * referenced by the same TLV File.
     * 
     * @param is TLV encoded content of Program File Header.
     * @param tlvFileName Name of the TLV File to delete.
     * @param applicationName Name of the application.
     * @param fileFormat Type of the TLV File to delete (File format of embedded
     *            Code Files).
     */
    public synchronized void deleteApplication(InputStream is, String tlvFileName, String applicationName, int fileFormat)
        throws DecodeException, IngProtocolException, ConnectionDroppedException
    {
        byte[] fileHeaderBuf = null;

        logger.finer("Delete Application order: name=" + tlvFileName + ", type=" + fileFormat);

        if (is != null)
            fileHeaderBuf = getTlvBlock(is);

        tlvManager.formatCfsSettings(DELETE_APPLICATION, tlvFileName, applicationName,
                fileFormat, fileHeaderBuf, false);

        try {
            tlvManager.scanResponse(32788, false);
        }
        catch (MntException e) {
            if (e.getErrorCode() == ErrorDescriptor.ERROR_FILENOTFOUND)
                throw new IngFileNotFoundException("MNT", e.getMessage(), e.getErrorCode());
            else
                throw new IngProtocolException("MNT", e.getMessage(), e.getErrorCode());
        }
    }

    /* (non-Javadoc)
     * @see com.alnolix.millennium.communicator.OrderOptions#readCfsDirectoryRecord()
     */
    public synchronized CfsDirectoryRecordData readCfsDirectoryRecord()
        throws ConnectionDroppedException, DecodeException, IngProtocolException
    {
        int indexRequested = 0;
        CfsDirectoryRecordData cfsDirectoryRecordData = null;
        boolean bMoreDataAvailable;

        do {
            logger.finer("Read CFS Directory Record order : index=" + indexRequested);

            TlvManager.DataDirectory dataReturn = null;
            byte cfsDirRec[] = null;
            bMoreDataAvailable = false;

            tlvManager.formatCfsDirectory(indexRequested);

            try {
                dataReturn = tlvManager.scanDirectory(32790);

                if (dataReturn.getError() == ErrorDescriptor.ERROR_MOREDATAAVAILABLE)
                    bMoreDataAvailable = true;

                cfsDirRec = dataReturn.getData();
            }
            catch (MntException e) {
                throw new IngProtocolException("MNT", e.getMessage(), e.getErrorCode());
            }

            if (cfsDirectoryRecordData == null)
                cfsDirectoryRecordData = new CfsDirectoryRecordData(cfsDirRec);
            else
                //usually after first function call it won't be needed to
                //consolidate different read data from device
                cfsDirectoryRecordData.addCfsDirectoryRecordData(cfsDirRec);

            indexRequested = cfsDirectoryRecordData.getFileEntries().length;

        } while (bMoreDataAvailable);

        return cfsDirectoryRecordData;
    }

    /**
     * Gets a raw unparsed code file header.<br>
     * 
     * @param fileName Name of file in CFS. Any truncation from the left
     *            must be performed on the paramter before function call if
     *            necessary.
     * @return unparsed code file headers.<br>
     * @throws ConnectionDroppedException if a connection problem occours with
     *             terminal.
     * @throws DecodeException if any Decoding error occurs while reading
     *             protocol frames.
     * @throws IngProtocolException if a protocol error occurs while executing
     *             Engine command.
     */
    public synchronized byte[] getRawCodefileHeader(String fileName)
        throws ConnectionDroppedException, DecodeException, IngProtocolException
    {
        logger.finer("Get Code File Identifier order: " + fileName);

        tlvManager.formatMessage(CODE_FILE_IDENTIFICATION, fileName.getBytes(), false, false);

        try {
            return tlvManager.scanResponse(32791, true);
        }
        catch (MntException e) {
            if (e.getErrorCode() == ErrorDescriptor.ERROR_FILENOTFOUND)
                throw new IngFileNotFoundException("MNT", e.getMessage(), e.getErrorCode());
            else
                throw new IngProtocolException("MNT", e.getMessage(), e.getErrorCode());
        }
    }

    /* (non-Javadoc)
     * @see com.alnolix.millennium.communicator.OrderOptions#getCodefileHeader(java.lang.String)
     */
    public synchronized ProgramFileHeaderData getCodefileHeader(String fileName)
        throws DecodeException, IngProtocolException, ConnectionDroppedException
    {
        byte data[] = getRawCodefileHeader(fileName);
        return getProgramFileHeader(new ByteArrayInputStream(data));
    }

    /* (non-Javadoc)
     * @see com.alnolix.millennium.communicator.OrderOptions#getRawTlvContent(java.lang.String)
     */
    public synchronized byte[] getRawTlvContent(String path)
        throws DecodeException, ConnectionDroppedException, IngProtocolException
    {
        logger.finer("Get Tlv content : " + path);

        tlvManager.formatTlvFormat(path);

        try {
            return tlvManager.scanResponse(32810, true);
        }
        catch (MntException e) {
            if (e.getErrorCode() == ErrorDescriptor.ERROR_PATHERROR)
                throw new IngIllegalPathException("MNT", e.getMessage(), e.getErrorCode());
            else
                throw new IngProtocolException("MNT", e.getMessage(), e.getErrorCode());
        }
    }

    public synchronized IngeTrust.IngeTrustState getIngeTrustState()
        throws ConnectionDroppedException, DecodeException, IngProtocolException
    {
        logger.finer("Get IngeTrust State");

        tlvManager.formatSecurityOrderIngeTrust(TlvManager.OptionIngeTrust.REQ_STATE);

        byte[] data;

        try {
            data = tlvManager.scanResponse(32772, true);
        }
        catch (MntException e) {
            throw new IngProtocolException("MNT", e.getMessage(), e.getErrorCode());
        }

        String state = "";
        if (data != null && data.length > 0 && data[0] != 0x00)
            state = new String(data);

        IngeTrust.IngeTrustState enumState = IngeTrust.IngeTrustState.getEnumFromState(state);

        if (null == enumState)
            throw new DecodeException("Invalid state reply giving back terminal");

        return enumState;
    }

    public synchronized void renewConnectionUnderTLS()
        throws ConnectionDroppedException, DecodeException, IngProtocolException
    {
        logger.finer("Renew a connection under TLS");

        tlvManager.formatSecurityOrderIngeTrust(TlvManager.OptionIngeTrust.REQ_CONN_TLS);

        try {
            tlvManager.scanResponse(32772, false);
        }
        catch (MntException e) {
            throw new IngProtocolException("MNT", e.getMessage(), e.getErrorCode());
        }
    }

    public synchronized void switchTerminalToRTLS()
        throws ConnectionDroppedException, DecodeException, IngProtocolException
    {
        logger.finer("Renew a connection under TLS");

        tlvManager.formatSecurityOrderIngeTrust(TlvManager.OptionIngeTrust.REQ_SWITCH_RTLS);

        try {
            tlvManager.scanResponse(32772, false);
        }
        catch (MntException e) {
            throw new IngProtocolException("MNT", e.getMessage(), e.getErrorCode());
        }
    }

    public synchronized VolumeStatus readCfsStatus() throws ConnectionDroppedException,
            DecodeException, IngProtocolException
    {
        logger.finer("Read CFS Status order");
        tlvManager.formatMessage(CFS_STATUS, null, false, false);

        try {
            return tlvManager.scanVolumeStatus(32792)[0];
        }
        catch (MntException e) {
            throw new IngProtocolException("MNT", e.getMessage(), e.getErrorCode());
        }
    }

    /* (non-Javadoc)
     * @see com.alnolix.millennium.communicator.OrderOptions#defragCfsVolume()
     */
    public synchronized void defragCfsVolume() throws ConnectionDroppedException,
            DecodeException, IngProtocolException
    {
        logger.finer("Defrag CFS order");
        tlvManager.formatMessage(DEFRAG_CFS_VOLUME, null, false, false);

        try {
            tlvManager.scanResponse(32793, false);
        }
        catch (MntException e) {
            throw new IngProtocolException("MNT", e.getMessage(), e.getErrorCode());
        }
    }

    /* (non-Javadoc)
     * @see com.alnolix.millennium.communicator.OrderOptions#disconnect()
     */
    public synchronized void disconnect() throws ConnectionDroppedException, DecodeException,
            IngProtocolException
    {
        logger.finer("Close Session order");
        tlvManager.formatMessage(CLOSE_SESSION, null, false, false);

        try {
            tlvManager.scanResponse(32794, false);
        }
        catch (MntException e) {
            throw new IngProtocolException("MNT", e.getMessage(), e.getErrorCode());
        }
    }

    public synchronized void disconnect(byte mode) throws ConnectionDroppedException,
            IngProtocolException, DecodeException
    {
        logger.finer("Close Session order");
        tlvManager.formatClose(mode);
        try {
            tlvManager.scanResponse(32794, false);
        }
        catch (MntException e) {
            throw new IngProtocolException("MNT", e.getMessage(), e.getErrorCode());
        }

    }

    /**********************************************************************************************
     DfsOptions implementation
     **********************************************************************************************/

    /* (non-Javadoc)
     * @see com.alnolix.millennium.communicator.DfsOptions#createDirectory(java.lang.String, java.lang.String, java.lang.String)
     */
    public synchronized void createDirectory(String configFilename, String applicationName, String path)
        throws ConnectionDroppedException, DecodeException, IngProtocolException
    {

        logger.finer("Create Directory order: configFilename=" + configFilename + ", path=" + path);

        if (terminalInfo.getSSACoreVersion() == 0) {
            // default config file name for SSA core version 0
            configFilename = INGENICO_USER;
        }

        tlvManager.formatDfsSettings(CREATE_DIRECTORY, configFilename, applicationName, path,
                0, null, null, true);

        try {
            tlvManager.scanResponse(32800, false);
        }
        catch (MntException e) {
            if (e.getErrorCode() == ErrorDescriptor.ERROR_VOLUMEFULL)
                throw new IngVolumeFullException("MNT", e.getMessage(), e.getErrorCode());
            else if (e.getErrorCode() == ErrorDescriptor.ERROR_FILEALREADYEXISTS)
                throw new IngFileAlreadyExistsException("MNT", e.getMessage(), e.getErrorCode());
            else if (e.getErrorCode() == ErrorDescriptor.ERROR_PATHERROR)
                throw new IngIllegalPathException("MNT", e.getMessage(), e.getErrorCode());
            else
                throw new IngProtocolException("MNT", e.getMessage(), e.getErrorCode());
        }
    }

    /* (non-Javadoc)
     * @see com.alnolix.millennium.communicator.DfsOptions#deleteDirectory(java.lang.String, java.lang.String, java.lang.String)
     */
    public synchronized void deleteDirectory(String configFilename, String applicationName, String path)
        throws ConnectionDroppedException, DecodeException, IngProtocolException
    {

        logger.finer("Delete Directory order: configFilename=" + configFilename + ", path=" + path);

        if (terminalInfo.getSSACoreVersion() == 0) {
            // default config file name for SSA core version 0
            configFilename = INGENICO_USER;
        }

        tlvManager.formatDfsSettings(DELETE_DIRECTORY, configFilename, applicationName, path,
                0, null, null, true);

        try {
            tlvManager.scanResponse(32801, false);
        }
        catch (MntException e) {
            if (e.getErrorCode() == ErrorDescriptor.ERROR_PATHERROR)
                throw new IngIllegalPathException("MNT", e.getMessage(), e.getErrorCode());
            else
                throw new IngProtocolException("MNT", e.getMessage(), e.getErrorCode());
        }
    }

    /* (non-Javadoc)
     * @see com.alnolix.millennium.communicator.DfsOptions#renameDirectory(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    public synchronized void renameDirectory(String configFilename, String applicationName, String oldPath, String newPath)
        throws ConnectionDroppedException, DecodeException, IngProtocolException
    {

        logger.finer("Rename Directory order: configFilename=" + configFilename + ", path="
                + oldPath + ", newPath=" + newPath);

        if (terminalInfo.getSSACoreVersion() == 0) {
            // default config file name for SSA core version 0
            configFilename = INGENICO_USER;
        }

        tlvManager.formatDfsSettings(RENAME_DIRECTORY, configFilename, applicationName,
                oldPath, 0, newPath, null, true);

        try {
            tlvManager.scanResponse(32802, false);
        }
        catch (MntException e) {
            if (e.getErrorCode() == ErrorDescriptor.ERROR_FILEALREADYEXISTS)
                throw new IngFileAlreadyExistsException("MNT", e.getMessage(), e.getErrorCode());
            else if (e.getErrorCode() == ErrorDescriptor.ERROR_PATHERROR)
                throw new IngIllegalPathException("MNT", e.getMessage(), e.getErrorCode());
            else
                throw new IngProtocolException("MNT", e.getMessage(), e.getErrorCode());
        }
    }

    public synchronized byte[] readDataFile(String configFilename, String applicationName, String path, int fileFormat)
        throws ConnectionDroppedException, DecodeException, IngProtocolException,
        InterruptedByListenerException
    {

        logger.finer("Read Data File order: configFilename=" + configFilename + ", path=" + path
                + ", type=" + fileFormat);

        if (terminalInfo.getSSACoreVersion() == 0) {
            // default config file name for SSA core version 0
            configFilename = INGENICO_USER;
        }

        tlvManager.formatDfsSettings(BLOCK_UPLOAD_DATA_FILE, configFilename, applicationName, path,
                fileFormat, null, null, true);

        try {
            tlvManager.scanBlockSize(32819);
        }
        catch (MntException e) {
            if (e.getErrorCode() == ErrorDescriptor.ERROR_PATHERROR)
                throw new IngIllegalPathException("MNT", e.getMessage(), e.getErrorCode());
            else if (e.getErrorCode() == ErrorDescriptor.ERROR_FILETYPENOTSUPPORTED)
                throw new IngFileTypeException("MNT", e.getMessage(), e.getErrorCode());
            else
                throw new IngProtocolException("MNT", e.getMessage(), e.getErrorCode());
        }

        return uploadData();
    }

    public synchronized void downloadDataFile(String configFilename, String applicationName, String path,
            InputStream is, int length, int fileFormat, String newName) throws DecodeException,
            InterruptedByListenerException, ConnectionDroppedException, IngProtocolException
    {
        byte buf[] = new byte[0];

        boolean extraSecurityProvided = tlvManager.isExtraSecurityProvided();

        if (extraSecurityProvided) {
            buf = new byte[length];
            StreamUtils.readData(is, buf, 0, length);
        }

        logger.finer("Block-Create Data File order: configFilename=" + configFilename + ", path="
                + path + ", length=" + length + ", type=" + fileFormat);

        if (terminalInfo.getSSACoreVersion() == 0) {
            // default config file name for SSA core version 0
            configFilename = INGENICO_USER;
        }

        tlvManager.formatDfsSettings(BLOCK_CREATE_DATA_FILE, configFilename, applicationName, path,
                fileFormat, newName, buf, true);

        int blockSize;

        try {
            if (extraSecurityProvided) {
                blockSize = tlvManager.scanBlockSize(32818);
                this.downloadData(new ByteArrayInputStream(buf), blockSize);
            }
            else {
                blockSize = tlvManager.scanBlockSize(32818);
                this.downloadData(is, blockSize);
            }
        }
        catch (MntException e) {
            if (e.getErrorCode() == ErrorDescriptor.ERROR_VOLUMEFULL)
                throw new IngVolumeFullException("MNT", e.getMessage(), e.getErrorCode());
            else if (e.getErrorCode() == ErrorDescriptor.ERROR_FILEALREADYEXISTS)
                throw new IngFileAlreadyExistsException("MNT", e.getMessage(), e.getErrorCode());
            else if (e.getErrorCode() == ErrorDescriptor.ERROR_PATHERROR) {
                throw new IngIllegalPathException("MNT", e.getMessage(), e.getErrorCode());
            }
            else if (e.getErrorCode() == ErrorDescriptor.ERROR_FILETYPENOTSUPPORTED) {
                throw new IngFileTypeException("MNT", e.getMessage(), e.getErrorCode());
            }
            else {
                throw new IngProtocolException("MNT", e.getMessage(), e.getErrorCode());
            }
        }
    }

    public synchronized void deleteDataFile(String configFilename, String applicationName, String path)
        throws ConnectionDroppedException, DecodeException, IngProtocolException
    {

        logger.finer("Delete Data File order: configFilename=" + configFilename + ", path=" + path);

        if (terminalInfo.getSSACoreVersion() == 0) {
            // default config file name for SSA core version 0
            configFilename = INGENICO_USER;
        }

        tlvManager.formatDfsSettings(DELETE_DATA_FILE, configFilename, applicationName, path,
                0, null, null, true);

        try {
            tlvManager.scanResponse(32805, false);
        }
        catch (MntException e) {
            if (e.getErrorCode() == ErrorDescriptor.ERROR_PATHERROR)
                throw new IngIllegalPathException("MNT", e.getMessage(), e.getErrorCode());
            else if (e.getErrorCode() == ErrorDescriptor.ERROR_FILENOTFOUND)
                throw new IngFileNotFoundException("MNT", e.getMessage(), e.getErrorCode());
            else
                throw new IngProtocolException("MNT", e.getMessage(), e.getErrorCode());
        }
    }

    public synchronized void renameDataFile(String configFilename, String applicationName, String path, String newName)
        throws DecodeException, ConnectionDroppedException, IngProtocolException
    {

        logger.finer("Rename Data File order: configFilename=" + configFilename + ", path=" + path
                + ", newName=" + newName);

        if (terminalInfo.getSSACoreVersion() == 0) {
            // default config file name for SSA core version 0
            configFilename = INGENICO_USER;
        }

        tlvManager.formatDfsSettings(RENAME_DATA_FILE, configFilename, applicationName, path,
                0, newName, null, true);

        try {
            tlvManager.scanResponse(32807, false);
        }
        catch (MntException e) {
            if (e.getErrorCode() == ErrorDescriptor.ERROR_FILEALREADYEXISTS)
                throw new IngFileAlreadyExistsException("MNT", e.getMessage(), e.getErrorCode());
            else if (e.getErrorCode() == ErrorDescriptor.ERROR_PATHERROR)
                throw new IngIllegalPathException("MNT", e.getMessage(), e.getErrorCode());
            else
                throw new IngProtocolException("MNT", e.getMessage(), e.getErrorCode());
        }
    }

    public synchronized DfsFile[] readDfsFileList(String configFilename, String applicationName, String path)
        throws DecodeException, ConnectionDroppedException, IngProtocolException
    {

        TlvManager.DataDirectory dataReturn = null;
        byte[] data = null;

        logger.finer("Read DFS File List order: configFilename=" + configFilename + ", path=" + path);

        if (terminalInfo.getSSACoreVersion() == 0) {
            // default config file name for SSA core version 0
            configFilename = INGENICO_USER;
        }

        tlvManager.formatDfsSettings(DFS_DIRECTORY, configFilename, applicationName, path,
                0, null, null, true);

        try {
            dataReturn = tlvManager.scanDirectory(32809);
            data = dataReturn.getData();
        }
        catch (MntException e) {
            if (e.getErrorCode() == ErrorDescriptor.ERROR_PATHERROR)
                throw new IngIllegalPathException("MNT", e.getMessage(), e.getErrorCode());
            else
                throw new IngProtocolException("MNT", e.getMessage(), e.getErrorCode());
        }

        DfsFile[] entriesList = null;

        if (data.length % DfsOptions.FILENAME_LEN == 0) {
            entriesList = new DfsFile[data.length / DfsOptions.FILENAME_LEN];

            for (int i = 0; i < entriesList.length; i++) {
                String name = new String(data, i * DfsOptions.FILENAME_LEN, DfsOptions.FILENAME_LEN);

                name = name.trim();
                int index = name.indexOf('\u0000');

                if (index != -1)
                    name = name.substring(0, index);

                entriesList[i] = new DfsFile(name, -1, 0, true, true); //dummy file without valuable properties
            }
        }
        else
            throw new DecodeException("Invalid length of LENGTH field");

        return entriesList;
    }

    public synchronized DfsFile[] readDfsFileListEx(String configFilename, String applicationName, String path)
        throws ConnectionDroppedException, DecodeException, IngProtocolException
    {

        int indexRequested = 0;
        ArrayList<DfsFile> entriesList = new ArrayList<DfsFile>();
        boolean bMoreDataAvailable;

        do {
            TlvManager.DataDirectory dataReturn = null;
            byte[] data = null;
            bMoreDataAvailable = false;

            logger.finer("Read DFS File List order: configFilename=" + configFilename + ", path="
                    + path + ", index=" + indexRequested);

            tlvManager.formatDfsDirectory(DFS_DIRECTORY_EX, configFilename, applicationName,
                    path, 0, indexRequested, null, true);

            try {
                dataReturn = tlvManager.scanDirectory(32812);

                if (dataReturn.getError() == ErrorDescriptor.ERROR_MOREDATAAVAILABLE)
                    bMoreDataAvailable = true;

                data = dataReturn.getData();
            }
            catch (MntException e) {
                if (e.getErrorCode() == ErrorDescriptor.ERROR_PATHERROR)
                    throw new IngIllegalPathException("MNT", e.getMessage(), e.getErrorCode());
                else
                    throw new IngProtocolException("MNT", e.getMessage(), e.getErrorCode());
            }

            int blockSize = 24;
            if (data.length % blockSize == 0) {

                //got directory entries in data
                int lengthRecord = data.length / blockSize;
                for (int i = 0; i < lengthRecord; i++) {
                    String name = new String(data, i * blockSize, DfsOptions.FILENAME_LEN);
                    name = name.trim();

                    int index = name.indexOf('\u0000');
                    if (index != -1)
                        name = name.substring(0, index);

                    ///read attributes
                    long mode = ByteUtils.read4(data, i * blockSize + DfsOptions.FILENAME_LEN, true);
                    boolean isDirectory = false;
                    if ((mode & 1) == 1)
                        isDirectory = true;

                    boolean isLocalFile = true;
                    if ((mode & 2) == 2)
                        isLocalFile = false;

                    long size = ByteUtils.read4(data, i * blockSize + DfsOptions.FILENAME_LEN + DfsOptions.MODE_LEN, true);
                    long dateTime = ByteUtils.read4(data, i * blockSize + DfsOptions.FILENAME_LEN + DfsOptions.MODE_LEN + DfsOptions.SIZE_LEN, true);

                    entriesList.add(new DfsFile(name, size, dateTime, isDirectory, isLocalFile));
                }//end for
            }
            else
                throw new DecodeException("Invalid length of LENGTH field");

            indexRequested = entriesList.size();
        } while (bMoreDataAvailable);

        DfsFile[] returnList = null;

        if (entriesList.size() > 0) {
            returnList = new DfsFile[entriesList.size()];
            for (int ii = 0; ii < entriesList.size(); ii++)
                returnList[ii] = entriesList.get(ii);
        }

        return returnList;
    }

    public synchronized VolumeStatus[] readDfsStatus() throws DecodeException,
            ConnectionDroppedException, IngProtocolException
    {

        logger.finer("Read DFS Status order");

        try {
            // try the extended form first on newer cores
            if (terminalInfo.getSSACoreVersion() > Integer.parseInt("180", 36)) {
                try {
                    // on a decode failure fall back to the original command
                    tlvManager.formatMessage(DFS_STATUS, null, false, false,
                            TlvManager.OptionEx.EXTENDED_OPTION);
                    return tlvManager.scanVolumeStatus(32811,
                            TlvManager.OptionEx.EXTENDED_OPTION);
                }
                catch (DecodeException e) {
                }
            }

            tlvManager.formatMessage(DFS_STATUS, null, false, false);
            return tlvManager.scanVolumeStatus(32811);
        }
        catch (MntException e) {
            throw new IngProtocolException("MNT", e.getMessage(), e.getErrorCode());
        }
    }

    public synchronized byte[] executeGenericOrder(byte[] val, int offset, int length)
        throws ConnectionDroppedException, DecodeException, IngProtocolException
    {

        logger.finer("Generic order");
        tlvManager.formatGenericOrder(val, offset, length);

        try {
            return tlvManager.scanResponse(32832, true);
        }
        catch (MntException e) {
            throw new IngProtocolException("MNT", e.getMessage(), e.getErrorCode());
        }
    }

    public synchronized byte[] executeGenericSecurityOrder(byte[] val, int offset, int length)
        throws ConnectionDroppedException, DecodeException, IngProtocolException
    {

        logger.finer("Generic security order");
        tlvManager.formatGenericSecurityOrder(val, offset, length);

        try {
            return tlvManager.scanResponse(32833, true);
        }
        catch (MntException e) {
            throw new IngProtocolException("MNT", e.getMessage(), e.getErrorCode());
        }
    }

    private synchronized void downloadData(InputStream is, int blockSize, boolean readResponse) throws MntException,
            DecodeException, CommandBlocksException, IOException, InterruptedByListenerException
    {

        byte[] buffer = new byte[blockSize];
        int blockNumber = 1;
        int previousBlockNumber = 0;
        ByteArrayOutputStream templateOutBuffer = null;
        ByteArrayInputStream templateInBuffer = null;
        InputStream currentIs = is;
        boolean bContinue = true;

        while (bContinue) {
            try {
                if (protocol.supportsCommandBlocks()) {
                    templateOutBuffer = new ByteArrayOutputStream();
                    protocol.startBlock();
                }

                while (currentIs.available() != 0) {
                    int bytesRead = 0;

                    for (int i = 0; i < blockSize; ++i) {
                        int val = currentIs.read();

                        if (val == -1) { // input stream is empty

                            currentIs = is;
                            break;
                        }

                        buffer[i] = (byte) val;
                        ++bytesRead;

                        if (templateOutBuffer != null) {
                            templateOutBuffer.write(val);
                        }
                    }

                    if (!notifier.notifyBeforeDataDownloaded(blockSize, blockNumber)) {
                        if (protocol.supportsCommandBlocks()) {
                            protocol.stopBlock();
                        }

                        String msg = "Block-Reception of Block operation is interrupted by data transmission event listener";
                        logger.finer(msg);
                        throw new InterruptedByListenerException(msg);
                    }

                    tlvManager.formatBlock(BLOCK_RECEIVE_BLOCK, blockNumber, buffer,
                            bytesRead);

                    if (!protocol.supportsCommandBlocks()) {
                        logger.finer("Block-Reception of Block order: block=" + blockNumber
                                + ", bytes=" + bytesRead);

                        if (tlvManager.scanDownloadBlock(32820) != blockNumber) {
                            if (protocol.supportsCommandBlocks()) {
                                protocol.stopBlock();
                            }

                            throw new DecodeException("Invalid Block number received");
                        }
                    }
                    else if (protocol.isBlockSent()) {
                        logger.finer("Template Block-Reception of Block order: block="
                                + previousBlockNumber);

                        if (tlvManager.scanDownloadBlock(32820) != previousBlockNumber) {
                            if (protocol.supportsCommandBlocks()) {
                                protocol.stopBlock();
                            }

                            throw new DecodeException("Invalid Block number received");
                        }
                    }

                    notifier.notifyAfterDataDownloaded(bytesRead, blockNumber);

                    previousBlockNumber = blockNumber;
                    blockNumber++;
                }

                blockNumber = 0;

                if (!notifier.notifyBeforeDataDownloaded(blockSize, blockNumber)) {
                    if (protocol.supportsCommandBlocks()) {
                        protocol.stopBlock();
                    }

                    String msg = "Block-Reception of Block operation is interrupted by data transmission event listener";
                    logger.finer(msg);
                    throw new InterruptedByListenerException(msg);
                }

                tlvManager.formatBlock(BLOCK_RECEIVE_BLOCK, blockNumber, null, 0);

                if (protocol.supportsCommandBlocks()) {
                    if (protocol.isBlockSent()) {
                        logger.finer("Template Block-Reception of Block order: block="
                                + previousBlockNumber);

                        if (tlvManager.scanDownloadBlock(32820) != previousBlockNumber) {
                            if (protocol.supportsCommandBlocks()) {
                                protocol.stopBlock();
                            }

                            throw new DecodeException("Invalid Block number received");
                        }
                    }

                    protocol.sendBlock();
                }

                logger.finer("Block-Reception of Block order: block=" + blockNumber);

                if (tlvManager.scanDownloadBlock(32820) != blockNumber) {
                    if (protocol.supportsCommandBlocks()) {
                        protocol.stopBlock();
                    }

                    throw new DecodeException("Invalid Block number received");
                }

                bContinue = false;
            }
            catch (DecodeException e) {
                if (protocol.supportsCommandBlocks()) {
                    protocol.stopBlock();
                }

                throw e;
            }
            catch (CommandBlocksException e) {
                if (protocol.supportsCommandBlocks()) {
                    protocol.stopBlock();
                }

                throw e;
            }
            catch (UnsupportedCommandException u) {
                if (templateOutBuffer == null) {
                    throw u;
                }

                // resend the already buffered data without command blocks
                templateInBuffer = new ByteArrayInputStream(templateOutBuffer.toByteArray());
                currentIs = templateInBuffer;
                templateOutBuffer = null;

                blockNumber = 1;
                previousBlockNumber = 0;
                bContinue = true;
            }
            catch (IOException e) {
                if (protocol.supportsCommandBlocks()) {
                    protocol.stopBlock();
                }

                throw e;
            }
            catch (InterruptedByListenerException e) {
                if (protocol.supportsCommandBlocks()) {
                    protocol.stopBlock();
                }

                throw e;
            }
        }

        notifier.notifyAfterDataDownloaded(0, blockNumber);
    }
    
    private synchronized void downloadData(InputStream is, int blockSize) throws MntException,
            DecodeException, InterruptedByListenerException, ConnectionDroppedException
    {
        try {
            downloadData(is, blockSize, true);
        }
        catch (CommandBlocksException e) {
            logger.severe("Internal Error - Trying to use unavailable Template Command!");
            throw new MillenniumInternalException("Trying to use unavailable Template Command!");
        }
        catch (IOException e) {
            throw new ConnectionDroppedException("IOException occured : " + e.getMessage());
        }
    }

    private synchronized void uploadData(OutputStream os) throws InterruptedByListenerException,
            ConnectionDroppedException, DecodeException, IOException, MntException
    {

        int blockNumber = 0;
        byte[] data;

        while (true) { //until an error occurs or the received data is null

            logger.finer("Block-Sending of Block order: block=" + blockNumber);

            if (!notifier.notifyBeforeDataUploaded(blockNumber)) {
                String msg = "Block-Sending of Block operation is interrupted by data transmission event listener";
                logger.finer(msg);
                throw new InterruptedByListenerException(msg);
            }

            tlvManager.formatBlock(BLOCK_SEND_BLOCK, blockNumber, null, 0);
            data = tlvManager.scanUploadBlock(blockNumber);

            if (data == null)
                notifier.notifyAfterDataUploaded(0, blockNumber);
            else
                notifier.notifyAfterDataUploaded(data.length, blockNumber);

            logger.finer("Block-Sending of Block reply: bytesReceived=" + (data == null ? 0 : data.length));

            if (data == null)
                return;
            else
                os.write(data);

            blockNumber++;
        }
    }

    private synchronized byte[] uploadData() throws InterruptedByListenerException,
            ConnectionDroppedException, DecodeException, IngProtocolException
    {
        int blockNumber = 0;
        byte[] buf = null;
        byte[] data = new byte[0];

        while (true) { //until the received block is null
            logger.finer("Block-Sending of Block order: block=" + blockNumber);

            if (!notifier.notifyBeforeDataUploaded(blockNumber)) {
                String msg = "Block-Sending of Block operation is interrupted by data transmission event listener";
                logger.finer(msg);
                throw new InterruptedByListenerException(msg);
            }

            tlvManager.formatBlock(BLOCK_SEND_BLOCK, blockNumber, null, 0);

            try {
                buf = tlvManager.scanUploadBlock(blockNumber);
            }
            catch (MntException e) {
                if (e.getErrorCode() == ErrorDescriptor.ERROR_VOLUMEFULL)
                    throw new IngVolumeFullException("MNT", e.getMessage(), e.getErrorCode());
                else
                    throw new IngProtocolException("MNT", e.getMessage(), e.getErrorCode());
            }

            notifier.notifyAfterDataUploaded(buf == null ? 0 : buf.length, blockNumber);
            logger.finer("Block-Sending of Block reply: bytesReceived=" + (buf == null ? 0 : buf.length));

            if (buf == null)
                return data;
            else
                data = ByteUtils.concatenate(data, buf);

            blockNumber++;
        }
    }

    /***
     * Extracts the TLV-encoded program file header from the given stream.
     */
    private byte[] getTlvBlock(InputStream is) throws DecodeException
    {
        int idx = 0;
        int step = 0;
        int value = 0;
        int lengthOfLength = 0;
        int lengthOfValue = 0;
        byte bufferLength[] = null;

        TlvString prgFileHeader = new TlvString(Tlv.TAG_PROGRAM_FILE_HEADER);
        byte tagName[] = prgFileHeader.getTag();

        try {
            while (step != -1) {
                if (step != 3) {
                    value = is.read();

                    if (value == -1)
                        throw new DecodeException("Invalid content of file");
                }

                switch (step) {
                case 0: {
                    //searching for TAG
                    if (tagName[idx] == value) {
                        idx++;

                        if (tagName.length == idx) {
                            step = 1; //step to search for length
                            idx = 0;
                        } //end if
                    }
                    else
                        idx = 0; //restart

                    break;
                } //end case 0

                case 1: {
                    //reading first byte for Length if it contains length or
                    //number bytes of length

                    if (value < 0x81) {
                        lengthOfLength = 1;
                        lengthOfValue = value;
                        step = 3;
                    }
                    else {
                        lengthOfLength = value & 0x7F;

                        bufferLength = new byte[lengthOfLength];
                        step = 2;
                    } //end if

                    break;
                } //end case 1;

                case 2: {
                    //reading length-of-length
                    bufferLength[idx] = (byte) value;

                    if (lengthOfLength == ++idx) {
                        //length field completely read
                        switch (lengthOfLength) {
                        case 1:
                            lengthOfValue = bufferLength[0] & 0xFF;
                            break;

                        case 2:
                            lengthOfValue = ByteUtils.read2(bufferLength, 0, true);
                            break;

                        case 3:
                            lengthOfValue = ByteUtils.read3(bufferLength, 0, true);
                            break;

                        default:
                            throw new DecodeException("Invalid length of field LENGTH");
                        } //end switch

                        step = 3;
                    }

                    break;
                } //end case 2

                case 3: {
                    //read value

                    byte buffer[] = new byte[lengthOfValue];
                    try {
                        new DataInputStream(is).readFully(buffer);
                    }
                    catch (EOFException e) {
                        //if not all data is read
                        throw new DecodeException("Invalid length of field LENGTH");
                    }
                    prgFileHeader = new TlvString(Tlv.TAG_PROGRAM_FILE_HEADER, buffer);

                    step = -1;

                    break;
                } //end case 3
                } //end switch
            } //end while
        }
        catch (IOException e) {
            throw new MillenniumInternalException("IO error while reading input stream where the code file header is read from!");
        } //end catch

        return prgFileHeader.format();
    }

    public static ProgramFileHeaderData getProgramFileHeader(InputStream is) throws DecodeException
    {
        TlvProgramFileHeader tlvProgramFileHeader = null;

        try {
            tlvProgramFileHeader = TlvManager.readTlvProgramFileHeader(is);
        }
        catch (IOException e) {
            throw new MillenniumInternalException("Could not retrieve the code file header : "
                    + e.getMessage());
        }

        ProgramFlagsAndControlsData programFlagsAndControls = tlvProgramFileHeader.getTlvProgramFileAdditionalData()
                .getTlvProgramFlagsAndControls()
                .getProgramFlagsAndControls();

        int fileType = programFlagsAndControls.getFileType();

        switch (fileType) {
        case ProgramFlagsAndControlsData.FILETYPE_NORMAL:
        case ProgramFlagsAndControlsData.FILETYPE_CONFIG:
        case ProgramFlagsAndControlsData.FILETYPE_SYSTEMMAINTENANCE:
            return tlvProgramFileHeader.getProgramFileHeader();
        default:
            throw new DecodeException(ErrorDescriptor.ERROR_INVALIDFILETYPE);
        }
    }

    public static ConfigfileHeaderData getConfigfileHeader(InputStream is)
        throws DecodeException, IOException
    {
        return TlvManager.readConfigfileHeader(is);
    }
}
