package com.alnolix.millennium;

import com.alnolix.connectionservices.connector.ConnectorStreamFactory;
import com.alnolix.connectionservices.util.SerializableStreamProvider;
import com.alnolix.millennium.cache.CacheManage;
import com.alnolix.millennium.communicator.Communicator;
import com.alnolix.millennium.communicator.DecodeException;
import com.alnolix.millennium.communicator.ErrorDescriptor;
import com.alnolix.millennium.communicator.IngProtocolException;
import com.alnolix.millennium.communicator.IngVolumeFullException;
import com.alnolix.millennium.events.CfsEventListener;
import com.alnolix.millennium.events.DataTxEventListener;
import com.alnolix.millennium.events.DfsEventListener;
import com.alnolix.millennium.events.MillenniumEventListener;
import com.alnolix.millennium.events.MillenniumEventNotifier;
import com.alnolix.millennium.events.RetryEventListener;
import com.alnolix.millennium.events.RetryEventNotifier;
import com.alnolix.millennium.tlv.TlvConfigurationData;
import com.alnolix.naming.u32.NamingParser;
import com.alnolix.naming.u32.RevisionData;
import com.alnolix.naming.u32.SoftwareType;
import com.alnolix.naming.u32.U32File;
import com.alnolix.packagemanager.PackageException;
import com.alnolix.packagemanager.parser.Uc32PackageParser;
import com.alnolix.packagemanager.uc32.CodeFile;
import com.alnolix.packagemanager.uc32.Compressed;
import com.alnolix.packagemanager.uc32.ConfigurationFiles;
import com.alnolix.packagemanager.uc32.Data;
import com.alnolix.packagemanager.uc32.DataFile;
import com.alnolix.packagemanager.uc32.Delta;
import com.alnolix.packagemanager.uc32.HardwareDependencies;
import com.alnolix.packagemanager.uc32.Platform;
import com.alnolix.packagemanager.uc32.PlatformExtra;
import com.alnolix.packagemanager.uc32.Uc32SoftwarePackage;
import com.alnolix.protocol.MessageTransmitable;
import com.alnolix.protocol.millennium.LocalDownloadProtocol;
import com.alnolix.protocol.millennium.LocalDownloadProtocolJComm;
import com.alnolix.protocol.millennium.MaintenanceServiceProtocol;
import com.alnolix.protocol.millennium.apw.FirmwareInfo;
import com.alnolix.protocol.millennium.apw.InvalidDataException;
import com.alnolix.protocol.millennium.apw.TerminalFirmwares;
import com.alnolix.util.ConfigProperties;
import com.alnolix.util.ConnectionDroppedException;
import com.alnolix.util.NumberRangeTraverser;
import com.alnolix.util.ProductInfo;
import com.alnolix.util.SecureOperationListener;
import com.alnolix.util.SecureOperationListenerFactory;
import com.alnolix.util.logging.LoggerFileHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Logger;

public class Millennium implements Serializable
{
    /** ingeTrust property : TLS state, read in initialise() */
    public static final String PROPERTYNAME_TLS_STATE = "ingetrust.tlsState";

	/** max frame buffer size property */
	public static final String PROPERTYNAME_MAX_FRAME_BUFFER_SIZE = "connector.Max Frame Buffer Size";

	/** disable templateFile property */
	public static final String PROPERTYNAME_DISABLE_TEMPLATE = "uc32core.disableTemplate";

	/** Server Name property */
	public static final String PROPERTYNAME_SERVER_NAME = "millennium.server";
	
	/** Default server Name */
	public static final String DEFAULT_SERVERNAME = "INGENICO_SRV";

	public static final SimpleDateFormat simple = new SimpleDateFormat("yyyyMMddHHmmss");

	/** Application type Kernel */
	public final static int APPTYPE_KERNEL = 0;

	/** Application type Device Driver */
	public final static int APPTYPE_DEVICEDRIVER = 1;

	/** Application type Periphereal */
	public final static int APPTYPE_PERIPHERAL = 3;

	/** Application type Periphereal Plugin */
	public final static int APPTYPE_PERIPHERAL_PLUGIN = 5;

	/** Application type System */
	public final static int APPTYPE_SYSTEM = 7;

	/** Application type Normal */
	public final static int APPTYPE_NORMAL = 9;

	/**
	 * A bit #0: clean the code file storage (download scripts, software not
	 * listed in the software configuration file, incomplete programs)
	 */
	public static final byte CLEAN_CFS = 0x01;

	/**
	 * B bit #1: 0/ do not delete unreferenced directories on DFS 1/ delete
	 * unreferenced directories on DFS
	 */
	public static final byte CLEAN_DFS = 0x02;

	/**
	 * Both CLEAN_CFS and CLEAN_DFS
	 */
	public static final byte CLEAN_ALL = CLEAN_CFS | CLEAN_DFS;

	/**
	 * A bit #0: 0/ do not perform terminal soft reboot between two command
	 * processing. 1/ perform terminal soft reboot between two command
	 * processing.
	 */
	public final static byte TERMINAL_REBOOT = 0x01;

	/**
	 * B bit #1: 0/ do not perform terminal file system defragmentation. 1/
	 * perform terminal file system defragmentation.
	 */
	public final static byte TERMINAL_DEFRAG = 0x02;

	/**
	 * C bit #2: 0/ do not perform reconnection support. 1/ perform reconnection
	 * support.
	 */
	public final static byte TERMINAL_RECONNECT = 0x04;

	/**
	 * Terminal behaviour used for a plain disconnection on older terminals
	 */
	private final static byte TERMINAL_BEHAVIOUR_BACKWARD = 0x00;

	/**
	 * A bit #0: 0/ do not perform terminal soft reboot between two command
	 * processing. 1/ perform terminal soft reboot between two command
	 * processing.
	 */
	private static final byte BIT0_BACKWARD_COMPATIBILITY = 0x01;

	/**
	 * B bit #1: 0/ do not return to the caller. Send for the command a negative
	 * answer "Command Unexecuted". 1/ return to the caller.
	 */
	private static final byte BIT1_NOT_INFORM_CALLER = 0x02;

	/**
	 * C bit #2: 0/ do not perform terminal file system defragmentation. 1/
	 * perform terminal file system defragmentation.
	 */
	private static final byte BIT2_DEFRAG_REQUEST = 0x04;

	/**
	 * D bit #3: 0/ do not perform terminal soft reboot between two command
	 * processing. 1/ perform terminal soft reboot between two command
	 * processing.
	 */
	private static final byte BIT3_REBOOT_REQUEST = 0x08;

	/** Clean parameter: delete all files listed in unreferenced directories */
	public final static byte UNREF_APP_DIR = 1;

	/** Clean parameter: delete all files of unreferenced system directories */
	public final static byte SYSTEM = 2;

	private Communicator communicator;

	private Cfs cfs;

	private Dfs dfs;

	private Display display;

	private Printer printer;

	private IngeTrust ingeTrust;

	private ConfigProperties configProperties;

	/** Millennium event notifier */
	private MillenniumEventNotifier notifier = new MillenniumEventNotifier();

	/** Retry event notifier */
	private RetryEventNotifier retryNotifier = new RetryEventNotifier();

	private SecureOperationListener operationListener;

	private String developerModeProperty;

	private boolean deleteApplicationForbidden = false;

    /**
     * The application name of each file this instance's installation downloads. installPackage
     * clears it at the start of every installation.
     */
    private final Map<String, String> filesMap = new Hashtable<String, String>();


	/** Full logger */
	protected final static Logger logger = Logger.getLogger("Millennium");

	private boolean isProcessorConnected = false;

	public static final String PROP_MILLENNIUM_DEVELOPER = "millennium.developer";

	public static final String PROP_KEY_SSP_PORTS = "millennium.sspPort";

	public static final String PROP_DEF_SSP_PORTS = "2005-2010";

	private int virtualFreeMemory = 0;

	private int dirtyMemory = 0;

	private int kernelSize = 0;

	/** { WWVersion, 00 } */
	private RevisionData ssaWwVersion = null;

	/** Number of new OS software components to add */
	private int countNewSoftware = 0;

	/**List of files in the terminal**/
	private ArrayList<String> lTerminalFiles = new ArrayList<String>();

	/**List of files to add (from each package)**/
	private ArrayList<CodeFile> lFilesToAdd = new ArrayList<CodeFile>();

	/**List of software to add (from each package)**/
	private ArrayList<String> lSoftwareToAdd = new ArrayList<String>();

	/**List of files to remove (from each package)**/
	/**Files are differents if the interface already contains a software of same type**/
	private ArrayList<String> lFilesToDelete = new ArrayList<String>();

	/**List of software to remove**/
	private ArrayList<String> lSoftwareToDelete = new ArrayList<String>();

	/**List of files in the terminal actively used : not in the Download Script**/
	private ArrayList<String> lTerminalFilesActive = new ArrayList<String>();

	/**List of OS Software in the terminal actively used : not in the Download Script**/
	private ArrayList<String> lTerminalOsSwActive = new ArrayList<String>();

	/**List of Applications in the terminal actively used : not in the Download Script**/
	private ArrayList<String> lTerminalApplicationsActive = new ArrayList<String>();

	/**List of PlatformExtra files (firmwares and fonts) in the terminal**/
	private ArrayList<String> lPlatformExtraFiles = new ArrayList<String>();

	/**List of software (Os, Os-Bin, Applications) to be installed**/
	/**Useful for finding the data package associated to an application**/
	private ArrayList<String> lSoftwareTreated = new ArrayList<String>();

	/**Applications to be installed : true when created, false when updated**/
	private Map<String, Boolean> lProgramsInstalled = new LinkedHashMap<String, Boolean>();

	/**List of all sap codes of the terminal**/
	private ArrayList<String> lSapCodesTerminal = new ArrayList<String>();

	/**Indicate if the size of the download script and the software coinfiguration files have been removed from the memory available to add**/
	private boolean sizeDwlStrategyFilesRemoved = false;

	/**Date/time of the terminal connection**/
	private String connectionDate = null;

	/**Path of the file using for writing log**/
	private String logPath = null;

	/**Allow to activate/desactivate the Uc32CoreLogger (write information in a file and not only in the console). Default is desactivated**/
    private boolean loggerUc32CoreActive = false;

    /** Logging property : activates the Uc32Core file logger */
    public static final String PROPERTYNAME_ACTIVE_LOGGING = "Uc32Core.logging.active";

    /** ingeTrust property : must be set if any TLS mode is used */
    public static final String PROPERTYNAME_INGETRUST_ENABLED = "ingetrust.enabled";

    /** ingeTrust property : must be set if ingeTrustOnly mode is used */
    public static final String PROPERTYNAME_INGETRUST_ONLY = "ingetrust.tlsonly";
     
    /** ingeTrust server mode : DISABLE, ENABLE, ONLY **/
    private String serverMode = "DISABLE";
    
    /** ingeTrust TLS connection state **/
    private boolean tlsConnection = false;

    boolean isLDBGPackage = true;

	private CacheManage cacheManage;

	/**
	 * Constructor
	 * 
	 * @param configProperties
	 *            configuration properties, cannot be <code>null</code>
	 * @param protocol
	 *            transport framing protocol
	 * @param serverName
	 *            name of server for reporting to the application
	 * @param messageDigest
	 *            the message digest for validating codefiles
	 * @throws IllegalArgumentException
	 *             thrown if configProperites is <code>null</code>
	 * @throws DecodeException
	 * @throws IngeTrustException
	 * @throws IngProtocolException
	 * @throws InterruptedByListenerException
	 * @throws ConnectionDroppedException
	 */
	public Millennium(ConfigProperties configProperties, MessageTransmitable protocol, String serverName, MessageDigest messageDigest)
			throws IllegalArgumentException, DecodeException, IngeTrustException, InterruptedByListenerException, IngProtocolException, ConnectionDroppedException
	{
		super();

		if (configProperties == null)
		{
			throw new IllegalArgumentException("Configuration properties cannot be null");
		}

		this.configProperties = configProperties;

		// initialise runs before the communicator exists. It fixes the connection date later used
		// in the log file name and reads the TLS and ingeTrust settings that ingeTrustValidation
		// needs.
		initialise(configProperties);

		developerModeProperty = this.configProperties.getProperty(PROP_MILLENNIUM_DEVELOPER);

		communicator = new Communicator(protocol, serverName, messageDigest, configProperties);
		// The ingeTrust check runs before identification and authentication, so a refused TLS
		// state stops the connection early.
		this.ingeTrustValidation();
		this.identificationServer();
		initializeLogger();
        terminalInitialise();
	}

	/**
	 * Constructor
	 * 
	 * @param configProperties
	 *            configuration properties, cannot be <code>null</code>
	 * @param protocol
	 *            transport framing protocol
	 * @param serverName
	 *            name of server for reporting to the application
	 * @throws IllegalArgumentException
	 *             thrown if configProperites is <code>null</code>
	 * @throws NoSuchAlgorithmException
	 * @throws ConnectionDroppedException
	 * @throws DecodeException
	 * @throws IngeTrustException
	 * @throws InterruptedByListenerException
	 */
	public Millennium(ConfigProperties configProperties, MessageTransmitable protocol, String serverName)
			throws NoSuchAlgorithmException, IllegalArgumentException, DecodeException, IngeTrustException, IngProtocolException, InterruptedByListenerException, ConnectionDroppedException
	{
		this(configProperties, protocol, serverName, MessageDigest.getInstance("SHA"));
	}

	/**
	 * Constructor
	 * 
	 * @param configProperties
	 *            configuration properties, cannot be <code>null</code>
	 * @param protocol
	 *            transport framing protocol
	 * @throws IllegalArgumentException
	 *             thrown if configProperites is <code>null</code>
	 * @throws NoSuchAlgorithmException
	 * @throws ConnectionDroppedException
	 * @throws DecodeException
	 * @throws IngeTrustException
     * @throws InterruptedByListenerException
	 */
	public Millennium(ConfigProperties configProperties, MessageTransmitable protocol) throws NoSuchAlgorithmException, IllegalArgumentException, DecodeException, IngeTrustException, IngProtocolException, InterruptedByListenerException, ConnectionDroppedException
	{
		this(configProperties, protocol, (configProperties == null ? DEFAULT_SERVERNAME : configProperties.getProperty(PROPERTYNAME_SERVER_NAME, DEFAULT_SERVERNAME)));
	}

	/**
	 * Constructor
	 * 
	 * @param props
	 *            configuration properties, cannot be <code>null</code>
	 * @param protocol
	 *            transport framing protocol
	 * @throws NoSuchAlgorithmException
	 * @throws IllegalArgumentException
	 * @throws ConnectionDroppedException
	 * @throws DecodeException
	 * @throws IngeTrustException
     * @throws InterruptedByListenerException
	 */
	Millennium(Properties props, MessageTransmitable protocol) throws NoSuchAlgorithmException, IllegalArgumentException, DecodeException, IngeTrustException, IngProtocolException, InterruptedByListenerException, ConnectionDroppedException
	{
		this(new ConfigProperties(props), protocol);
	}

	/**
	 * Constructor
	 * 
	 * @param configProperties
	 * @param protocol
	 * @param snapshot
	 * @throws DecodeException
	 * @throws IngeTrustException
	 * @throws IngProtocolException
	 * @throws ConnectionDroppedException
	 * @throws InterruptedByListenerException
	 */
	public Millennium(ConfigProperties configProperties, MessageTransmitable protocol, MillenniumStateSnapshot snapshot)
            throws IngeTrustException, DecodeException, IngProtocolException, ConnectionDroppedException, InterruptedByListenerException
    {
        super();

		if (configProperties == null)
		{
			throw new IllegalArgumentException("Configuration properties cannot be null");
		}

		this.configProperties = configProperties;

		initialise(configProperties);

		developerModeProperty = this.configProperties.getProperty(PROP_MILLENNIUM_DEVELOPER);

		// A connection rebuilt from a snapshot skips identification and authentication.
		communicator = new Communicator(protocol, snapshot.getCommunicatorSnapshot());

		this.ingeTrustValidation();
		initializeLogger();

		terminalInitialise(false);
	}

	/**
	 * Constructor
	 * 
	 * @param configProperties
	 *            property object containing keys to modify behaviour, cannot be
	 *            <code>null</code>
	 * @param is
	 *            Input stream for communicating with terminal
	 * @param os
	 *            Output stream for communicating with terminal
	 * @param serverName
	 *            name of server for reporting to the application
	 * @param messageDigest
	 *            the message digest for validating codefiles
	 * @param localMode
	 *            Local mode, FALSE = connect by cable to terminal.
	 * @param autoConnect
	 *            Auto connect mode, FALSE = connection can be managed
	 *            automatically.
	 * @throws IllegalArgumentException
	 *             thrown if properties are <code>null</code>
	 * @throws DecodeException
	 * @throws IngeTrustException
	 * @throws IngProtocolException
	 * @throws ConnectionDroppedException
	 * @throws InterruptedByListenerException
	 * @throws IOException
	 */
	public Millennium(ConfigProperties configProperties, InputStream is, OutputStream os, String serverName, MessageDigest messageDigest, boolean localMode, boolean autoConnect) throws IllegalArgumentException, IngeTrustException, DecodeException,
			IngProtocolException, ConnectionDroppedException, InterruptedByListenerException, IOException
	{
		super();

		if (configProperties == null)
		{
			throw new IllegalArgumentException("Configuration properties cannot be null");
		}

		this.configProperties = configProperties;

		initialise(configProperties);

		developerModeProperty = this.configProperties.getProperty(PROP_MILLENNIUM_DEVELOPER);

		communicator = new Communicator(is, os, serverName, messageDigest, configProperties, localMode, autoConnect);

		this.ingeTrustValidation();
		this.identificationServer();
		initializeLogger();
        terminalInitialise();
	}

	/**
	 * Constructor using the SHA message digest.
	 * 
	 * @param configProperties
	 *            property object containing keys to modify behaviour, cannot be
	 *            <code>null</code>
	 * @param is
	 *            Input stream for communicating with terminal
	 * @param os
	 *            Output stream for communicating with terminal
	 * @param serverName
	 *            name of server for reporting to the application
	 * @param localMode
	 *            Local mode, FALSE = connect by cable to terminal.
	 * @param autoConnect
	 *            Auto connect mode, FALSE = connection can be managed
	 *            automatically.
	 * @throws DecodeException
	 * @throws IngeTrustException
	 * @throws ConnectionDroppedException
	 * @throws IOException
	 * @throws InterruptedByListenerException
	 * @throws NoSuchAlgorithmException
	 * @throws IngProtocolException
	 */
	public Millennium(ConfigProperties configProperties, InputStream is, OutputStream os, String serverName, boolean localMode, boolean autoConnect) throws DecodeException, IngeTrustException, ConnectionDroppedException, IOException,
			InterruptedByListenerException, NoSuchAlgorithmException, IngProtocolException
	{
		this(configProperties, is, os, serverName, MessageDigest.getInstance("SHA"), localMode, autoConnect);
	}

	private void initialise(ConfigProperties configProperties)
	{
		try
		{
			synchronized (simple)
			{
				connectionDate = simple.format(new Date());
			}
			operationListener = SecureOperationListenerFactory.createOperationListener(configProperties);
			startSerializableStreamProvider(configProperties);
            this.tlsConnection = configProperties.getBooleanProperty(PROPERTYNAME_TLS_STATE, false);
            
            boolean ingeTrustEnabled = configProperties.getBooleanProperty(PROPERTYNAME_INGETRUST_ENABLED, false);
            boolean ingeTrustOnly = configProperties.getBooleanProperty(PROPERTYNAME_INGETRUST_ONLY, false);
		    
            // Server mode is ONLY when both ingeTrust properties are set, ENABLE when only the
            // enabled one is set, and otherwise stays DISABLE.
            if ((ingeTrustEnabled) && (ingeTrustOnly))
		    {
		        serverMode = "ONLY";
		    }
            else
            if ((ingeTrustEnabled && !ingeTrustOnly))
            {
                serverMode = "ENABLE";
            }
		}
		catch (Exception e)
		{
			throw new MillenniumInternalException("Failed to create secure operation listener: " + e.getMessage());
		}
	}
	
	/**
	 * The terminal reference id is always first in the SAP code list. Board codes read from TLV
	 * are added when present, and read or decode failures are ignored.
	 */
	private void initialiseSapCodesList() throws DecodeException, ConnectionDroppedException
	{
	    TerminalInfoData info = this.getTerminalInfo();
        ManufacturingControlsData mcd = info.getManufacturingControls();

        lSapCodesTerminal.add(mcd.getReferenceId().trim());

        startLoggerMillenium();
        try
        {
            byte[] tlvData = communicator.getRawTlvContent("FF79/FF7F/FF8172");
            if (tlvData != null)
            {
                TlvConfigurationData fumConfData = new TlvConfigurationData();
                fumConfData.readObject(new ByteArrayInputStream(tlvData));

                lSapCodesTerminal.addAll(fumConfData.getFumBoardList());
            }
        }
        catch (DecodeException e){}
        catch (IngProtocolException e){}
        catch (IOException e){}
        catch (MillenniumInternalException e){}
        stopLoggerMillenium();
	}
	
	private void initialiseDFS()
    {
        boolean noDFS = false;
        try
        {
            communicator.readDfsStatus();
        }
        catch (Exception e)
        {
            noDFS = true;
        }

        if (!noDFS)
        {
            this.dfs = new Dfs(this);            
        }
    }


    /**
     * @throws IngeTrustException
     * @throws DecodeException
     * @throws IngProtocolException
     * @throws ConnectionDroppedException
     * @throws InterruptedByListenerException
     */
    private void ingeTrustValidation() throws IngeTrustException, DecodeException, IngProtocolException, ConnectionDroppedException, InterruptedByListenerException 
    {
        String currentProtocol = this.getCommunicator().getProtocol().getClass().getCanonicalName();
        
        // An unsupported protocol is tolerated unless a TLS connection was requested. A supported
        // one must validate, or the connection is refused. When the terminal must switch to TLS,
        // it is first closed with reconnection.
        if (!IngeTrust.isProtocolSupported(currentProtocol, configProperties))
        {
            logger.info("IngeTrust is not supported by " + currentProtocol + " protocol.");
            if (tlsConnection)
            {
                throw new IngeTrustException("IngeTrust is not supported by " + currentProtocol + " protocol.");
            }
        }
        else
        {
            logger.info("IngeTrust is supported by " + currentProtocol + " protocol.");
            this.ingeTrust = new IngeTrust(this, tlsConnection);

            ingeTrust.sendOCSPResponse();
            IngeTrust.IngeTrustManagement ingetrustManagement = ingeTrust.isValidConnection(serverMode);
            if (!(ingetrustManagement == IngeTrust.IngeTrustManagement.VALID_CONNECTION))
            {
                if (ingetrustManagement == IngeTrust.IngeTrustManagement.TERMINAL_TO_SWITCH_RTLS)
                {
                    this.close(Millennium.TERMINAL_RECONNECT);
                }
                throw new IngeTrustException("The server requests to reconnect in TLS mode.");
            }
        }
    }
	

	/**
	 * 
	 * @return Millennium's state snapshot
	 */
	public MillenniumStateSnapshot getStateSnapshot()
	{
		return new MillenniumStateSnapshot(communicator.getStateSnapshot());
	}

	/**
	 * Gets the communicator used to connect to the terminal
	 * 
	 * @return the communicator
	 */
	public Communicator getCommunicator()
	{
		return communicator;
	}

	/**
	 * The Cfs class manages access to the ECR terminal's configuration file
	 * storage and encapsulates the related commands. There is a single instance
	 * of this class in the Millennium class.
	 * 
	 * @return the cfs object
	 */
	public Cfs getCfs()
	{
		return cfs;
	}

	/**
	 * The Dfs class encapsulates the data file storage management and the
	 * related commands. There is a single instance of this class in the
	 * Millennium class.
	 * 
	 * Note: The Dfs object may be null if the terminal DFS storage is not
	 * available.
	 * 
	 * @return the dfs object
	 */
	public Dfs getDfs()
	{
		return dfs;
	}

    /**
     * The Display class encapsulates the process of display a text page of cells.
     * There is a single instance of this class in the Millennium class.
     * 
     * @return the display object
     */
    public Display getDisplay()
    {
        return display;
    }

    /**
     * The Printer class encapsulates the printing of text marks on the Printer
     * Queue. It provides the makeup of a print session, ensure that the printer
     * queue is not exceeded. There is a single instance of this class in the
     * Millennium class.
     * 
     * @return the printer object
     */
    public Printer getPrinter()
    {
        return printer;
    }

	/**
	 * The IngeTrust class
	 * 
	 * @return the IngeTrust object
	 */
	public IngeTrust getIngeTrust()
	{
		return ingeTrust;
	}

	/**
	 * Gets the secure operation listener used to communicate with Token
	 * management
	 * 
	 * @return the secure operation listener
	 */
	SecureOperationListener getOperationListener()
	{
		return operationListener;
	}

	/**
	 * Gets the terminal information
	 * 
	 * @return the terminal information, <code>null</code> if not available
	 */
	public TerminalInfoData getTerminalInfo()
	{
	    return communicator.getTerminalInfo();
	}

	/**
	 * Gets the Os Revision number
	 * 
	 * @return the Os Revision
	 * @throws DecodeException
	 * @throws ConnectionDroppedException
	 * @throws InterruptedByListenerException
	 * @throws IngProtocolException
	 */
	public RevisionData getOsRevision() throws DecodeException, InterruptedByListenerException, ConnectionDroppedException, IngProtocolException
	{
		return cfs.getPlatformRevision();
	}

	/**
	 * Gets the Pre Kernel version
	 * 
	 * @return the Pre Kernel version
	 * @throws DecodeException
	 * @throws ConnectionDroppedException
	 * @throws IngProtocolException
	 */
    public RevisionData getPreKernelVersion() throws DecodeException, ConnectionDroppedException, IngProtocolException
    {
        RevisionData revision = new RevisionData(0, 0);

        // The value must be exactly 5 bytes with byte 2 equal to 2. Byte 3 gives the version, and
        // byte 4 the release as two hex digits, for example bytes 0x05 and 0x12 give version 5
        // release "12". Otherwise 0.0 is returned.
        byte[] tlvData = communicator.getRawTlvContent("FC/FA/FF51/DF53");
        if (tlvData != null && tlvData.length == 5)
        {
            if (tlvData[2] == 2)
            {
                int version = tlvData[3];
                String release = String.format("%02x", Byte.valueOf(tlvData[4]));
                revision = new RevisionData(version, release);
            }
        }

        return revision;
	}

	/**
	 * Authenticates the server against the terminal applicative
	 * 
	 * @throws DecodeException
	 * @throws InterruptedByListenerException
	 * @see Millennium#setSecureSession(CustomSecurityProvider)
	 * @throws ConnectionDroppedException
	 * @throws IngProtocolException
	 */
	protected void authenticateServer() throws DecodeException, InterruptedByListenerException, ConnectionDroppedException, IngProtocolException
	{
		if (!notifier.notifyBeforeServerAuthenticated())
		{
			throw new InterruptedByListenerException("Server authentication is interrupted by Millennium event listener");
		}
		
		startLoggerMillenium();
		try
		{
		    communicator.authenticate();
		    notifier.notifyAfterServerAuthenticated();
		}
		finally
		{
		    stopLoggerMillenium();
		}
	}

	/**
	 * Identifies the server
	 * 
	 * @throws DecodeException
	 * @throws ConnectionDroppedException
	 */
	protected void identificationServer() throws DecodeException, ConnectionDroppedException
    {
        startLoggerMillenium();
        try
        {
            communicator.identification();
        }
        finally
        {
            stopLoggerMillenium();
        }
    }

	/**
	 * Sets the server secure session using the given security provider
	 * 
	 * @param customSecurityProvider
	 *            the custom security provider
	 * @throws DecodeException
	 * @throws InterruptedByListenerException
	 * @see Millennium#authenticateServer()
	 */
	public void setSecureSession(CustomSecurityProvider customSecurityProvider) throws DecodeException, InterruptedByListenerException
	{
		if (!notifier.notifyBeforeSecureSessionSet())
		{
			throw new InterruptedByListenerException("Secure session setting is interrupted by Millennium event listener");
		}
		if (customSecurityProvider != null)
		{
			customSecurityProvider.authenticate();
		}
		communicator.setExtraSecurityProvider(customSecurityProvider);
		notifier.notifyAfterSecureSessionSet();
	}

	/**
	 * Returns a list of programs stored in the terminal
	 * 
	 * @param autoReload
	 *            true for automatic update the cache
	 * 
	 * @return the list of programs stored in CFS directory
	 * @throws ConnectionDroppedException
	 * @throws DecodeException
	 * @throws IngProtocolException
	 * @throws InterruptedByListenerException
	 */
	public List<Program> getProgramList(boolean autoReload) throws DecodeException, ConnectionDroppedException, IngProtocolException, InterruptedByListenerException
	{
		if (!notifier.notifyBeforeProgramListRetrieved())
		{
			throw new InterruptedByListenerException("Program list retrieval is interrupted by Millennium event listener");
		}
		if (autoReload)
		{
			cacheManage.getCacheCfsManage().updateProgramList();
		}

		List<Program> programs = cacheManage.getCacheCfsManage().getCacheProgramList().getPrograms();
		String[] programNames = new String[programs.size()];
		for (int i = 0; i < programNames.length; i++)
		{
			programNames[i] = programs.get(i).getName();
		}
		notifier.notifyAfterProgramListRetrieved(programNames);
		return programs;
	}

	/**
	 * Returns a list of programs stored in the terminal
	 * 
	 * @return the list of programs stored in CFS directory
	 * @throws ConnectionDroppedException
	 * @throws DecodeException
	 * @throws IngProtocolException
	 * @throws InterruptedByListenerException
	 */
	public List<Program> getProgramList() throws DecodeException, ConnectionDroppedException, IngProtocolException, InterruptedByListenerException
	{
		return getProgramList(false);
	}

	/**
	 * Returns a list of all the Os Programs stored in the terminal
	 * 
	 * @return the list of OS programs stored in CFS directory
	 * @throws ConnectionDroppedException
	 * @throws DecodeException
	 * @throws IngProtocolException
	 * @throws InterruptedByListenerException
	 */
	public final List<Program> getOsProgramList() throws DecodeException, ConnectionDroppedException, IngProtocolException, InterruptedByListenerException
	{
		return cacheManage.getCacheCfsManage().getCacheProgramList().getOs();
	}

	/**
	 * Returns a list of all the Applications stored in the terminal
	 * 
	 * @return the list of applications in CFS directory
	 * @throws ConnectionDroppedException
	 * @throws DecodeException
	 * @throws IngProtocolException
	 * @throws InterruptedByListenerException
	 */
	public final List<Program> getApplicationList() throws DecodeException, ConnectionDroppedException, IngProtocolException, InterruptedByListenerException
	{
		return cacheManage.getCacheCfsManage().getCacheProgramList().getApplications();
	}

	/**
	 * Returns a list of applications containing the given codefile
	 * 
	 * @param fileName
	 * @return the list of applications containing the given codefile
	 * @throws DecodeException
	 * @throws InterruptedByListenerException
	 * @throws ConnectionDroppedException
	 * @throws IngProtocolException
	 */
	public List<Application> getApplicationContaining(String fileName) throws DecodeException, InterruptedByListenerException, ConnectionDroppedException, IngProtocolException
	{
		List<Application> apps = new ArrayList<Application>();
		List<Program> progs = getApplicationList();
		for (Program p : progs)
		{
			if (p.containsCodefile(fileName))
			{
				apps.add((Application) p);
			}
		}
		return apps;
	}

	/**
	 * Returns the programs with program name matching the specified name
	 * 
	 * @param list
	 *            the list of program and applications
	 * @param name
	 *            program name
	 * 
	 * @return the programs with program name matching
	 */
	public static Program[] getPrograms(List<Program> list, String name)
	{
		List<Program> programList = new ArrayList<Program>();

		// Null is returned both for null arguments and when nothing matches.
		if ((name == null) || (list == null))
		{
			return null;
		}

		Iterator<Program> elements = list.iterator();
		while (elements.hasNext())
		{
			Program program = elements.next();
			if (program.name.equalsIgnoreCase(name))
			{
				programList.add(program);
			}
		}

		int size = programList.size();
		if (size > 0)
		{
			Program[] programs = new Program[size];
			programList.toArray(programs);

			return programs;
		}

		return null;
	}

	/**
	 * Returns a list of applications containing the given codefile
	 * 
	 * @param list
	 *            the list of program and applications
	 * @param codefileName
	 *            the codefile name
	 * 
	 * @return the list of programs containing the given codefile
	 */
	public static List<Program> getProgramListContaining(List<Program> list, String codefileName)
	{
		List<Program> programList = new ArrayList<Program>();

		// An empty list, never null, is returned for null arguments.
		if ((codefileName == null) || (list == null))
		{
			return programList;
		}

		Iterator<Program> elements = list.iterator();
		while (elements.hasNext())
		{
			Program program = elements.next();
			if (program.containsCodefile(codefileName))
			{
				programList.add(program);
			}
		}

		return programList;
	}

	/**
	 * Returns a program that matches the given name and configuration filename,
	 * with null allowed for the program name
	 * 
	 * @param programList
	 *            the given program list
	 * @param programName
	 *            the given program name
	 * @param configfileName
	 *            the configuration filename
	 * 
	 * @return the program having the given configuration filename and the given
	 *         program name, or null if none found
	 * @throws IngProtocolException
	 * @throws ConnectionDroppedException
	 * @throws InterruptedByListenerException
	 * @throws DecodeException
	 */
	public Program getProgram(List<Program> programList, String programName, String configfileName) throws DecodeException, InterruptedByListenerException, ConnectionDroppedException, IngProtocolException
	{
		if (configfileName == null)
		{
			return null;
		}

		if (programList == null)
		{
			return null;
		}

		for (int i = 0; i < programList.size(); i++)
		{
			Program program = programList.get(i);
			// A null program name matches any name, and the configuration file name must match
			// without regard to case.
			if ((((programName != null) && (program.name.equalsIgnoreCase(programName))) || (programName == null)) && (program.configfileName.equalsIgnoreCase(configfileName)))
			{
				return program;
			}
		}

		return null;
	}

	/**
	 * Returns a program that matches the given name and revision
	 * 
	 * @param list
	 *            the given program list
	 * @param programName
	 *            the given program name
	 * @param revision
	 *            the given revision
	 * 
	 * @return the program having the given name and the given revision, or
	 *         null if none found
	 * @throws DecodeException
	 * @throws InterruptedByListenerException
	 */
	public static Program getProgram(List<Program> list, String programName, RevisionData revision) throws DecodeException, InterruptedByListenerException
	{
		Program program;

		if ((programName == null) || (revision == null) || (list == null))
		{
			return null;
		}

		Iterator<Program> elements = list.iterator();
		while (elements.hasNext())
		{
			program = elements.next();
			if (program.name.equalsIgnoreCase(programName) && (program.getRevision().compareTo(revision) == 0))
			{
				return program;
			}
		}
		return null;
	}

	/**
	 * Returns a sorted list of program. The programs are sorted by name and
	 * revision.
	 * 
	 * @param list
	 *            the given program list
	 * 
	 * @return the sorted program list
	 */
	public static List<Program> getSortedList(List<Program> list)
	{
		class ProgramComparator implements Comparator<Program>
		{
			public int compare(Program program1, Program program2)
			{
				if (program1.getName().equals(program2.getName()))
				{
					return program1.getRevision().compareTo(program2.getRevision());
				}
				else
				{
					return program1.getName().compareTo(program2.getName());
				}
			}
		}

		Collections.sort(list, new ProgramComparator());
		return list;
	}

	/**
	 * Check version format in order to compare and puts the version in
	 * SoftwareVersion format
	 * 
	 * @param revision
	 * @return revision RevisionData;
	 */
	private RevisionData checkVersionFormat(RevisionData revision)
	{
		String release = revision.getRelease();
		String releaseRR = release;
		// A three-character release with a dot loses the dot, for example "1.2" becomes "12", so
		// both sides compare in the same format.
		if ((release.length() == 3) && (release.indexOf(".") != -1))
		{
			releaseRR = String.valueOf(release.charAt(0)) + String.valueOf(release.charAt(2));
		}
		return new RevisionData(revision.getVersion(), releaseRR);
	}

	/**
	 * Reinitialize all the lists
	 */
	private void clearGlobalLists()
	{
		lTerminalFiles.clear();
		lFilesToAdd.clear();
		lSoftwareToAdd.clear();
		lFilesToDelete.clear();
		lSoftwareToDelete.clear();
		lTerminalFilesActive.clear();
		lTerminalOsSwActive.clear();
		lTerminalApplicationsActive.clear();
		lPlatformExtraFiles.clear();
		lSoftwareTreated.clear();
		lProgramsInstalled.clear();
	}

	/**
	 * Remove from "virtualFreeMemory" the size of 2 files (the software
	 * configuration file and the download script), only once
	 * 
	 */
	private void addSizeScriptAndSoftware()
	{
		if (!sizeDwlStrategyFilesRemoved)
		{
			// Reserves 2 × 6144 = 12288 bytes once per installation for the download script and
			// the software configuration file that will be written with the code files. The flag
			// is reset at the start of installPackage, so the reservation is taken at most once
			// per call.
			virtualFreeMemory -= (2 * 6144); // 6Ko per file: software configuration file and download script
			sizeDwlStrategyFilesRemoved = true;
		}
	}

	/**
	 * Check package requirements
	 * 
	 * @param HWDepList
	 *            hardware dependencies
	 * @param sapCodesTerminal
	 *            sapcode of the terminal
	 * 
	 * @return true if requirements are valid
	 */
	private boolean checkRequirements(ArrayList<HardwareDependencies> HWDepList, ArrayList<String> sapCodesTerminal)
	{
		// Hardware dependencies are an OR of groups and an AND within a group. The package fits if
		// every SAP code pattern of at least one group matches some terminal SAP code. When no
		// group is left, the result is true, meaning no requirement.
		boolean conditionOr = true;

		// loop to remove useless empty list of sap codes
		for (int iHWList = 0; iHWList < HWDepList.size(); iHWList++)
		{
			HardwareDependencies HWDep = HWDepList.get(iHWList);
			ArrayList<String> sapCodesList = HWDep.getSapCodes();
			if (sapCodesList.size() == 0)
			{
				// Groups with no SAP codes are removed from the caller's list itself, and the
				// index is stepped back so the element that slides into this slot is not skipped.
				HWDepList.remove(iHWList--);
			}
		}

		// no requirements condition
		if (HWDepList.size() > 0)
		{
			conditionOr = false;
			for (int iHWList = 0; iHWList < HWDepList.size() && !conditionOr; iHWList++)
			{
				HardwareDependencies HWDep = HWDepList.get(iHWList);
				ArrayList<String> sapCodesList = HWDep.getSapCodes();
				boolean conditionAnd = true;
				for (int iSapList = 0; iSapList < sapCodesList.size() && conditionAnd; iSapList++)
				{
					boolean found = false;
					String sapCode = sapCodesList.get(iSapList);
					MyPattern pattern = new MyPattern(sapCode);
					// A pattern that fails validation leaves found false, so a malformed SAP code
					// makes its whole group fail instead of matching everything.
					if (pattern.getError() == pattern.PATTERN_VALID)
					{
						MyMatcher matcher = pattern.matcher();
						for (int iTerminalList = 0; iTerminalList < sapCodesTerminal.size() && !found; iTerminalList++)
						{
							String sapTerminal = sapCodesTerminal.get(iTerminalList);
							found = matcher.matches(sapTerminal);
						}
					}
					conditionAnd = conditionAnd && found;
				}
				conditionOr = conditionOr || conditionAnd;
			}
		}

		return conditionOr;
	}

	/**
	 * Installs a UC32 package on the terminal: checks the package
	 * requirements against the terminal, computes the files to add and to
	 * remove, downloads the code files protected by a download script and a
	 * software configuration file, and installs the data files in DFS.
	 * 
	 * @param is
	 *            input stream containing a Package
	 * @throws PackageException
	 * @throws ForbiddenOperationException
	 * @throws DecodeException
	 * @throws ConnectionDroppedException
	 * @throws IngProtocolException
	 * @throws InterruptedByListenerException
	 * @throws RebootRequiredException
	 * @throws TokenManagementException
	 */
	public void installPackage(InputStream is) throws InterruptedByListenerException, DecodeException, PackageException, ForbiddenOperationException, IngProtocolException, RebootRequiredException, TokenManagementException, ConnectionDroppedException
	{
		ArrayList<String> lDownloadScriptContent = new ArrayList<String>();

		ArrayList<String> lPackageContent = new ArrayList<String>();

		ArrayList<Software> lPeripheralSoftware = new ArrayList<Software>();
		ArrayList<Software> lSharedLibrarySoftware = new ArrayList<Software>();
		ArrayList<Software> lUserApplicationSoftware = new ArrayList<Software>();
		ArrayList<Software> lSystemApplicationSoftware = new ArrayList<Software>();
		ArrayList<Software> lSystemBusinessApplicationSoftware = new ArrayList<Software>();

		CodeFile kernelToAdd;

		String terminalKernel = null;

		boolean isUpgrade = true;
		boolean isModifyPackage = false;

		countNewSoftware = 0;

		final byte CFS_PACKAGE = 1;
		final byte DFS_PACKAGE = 2;
		final byte CFS_DFS_PACKAGE = 3;

		String UPGRADE = "upgraded";
		String DOWNGRADE = "downgraded";
		
		filesMap.clear();

		sizeDwlStrategyFilesRemoved = false;

		logger.info("Start InstallPackage");

		// Any download script that is not the current one causes a CFS clean before parsing, so
		// leftovers from another script do not take part in the planning.
		String[] scriptsList = cfs.getDownloadScriptNames();
		if (scriptsList != null)
		{
			for (int iLoop = 0; iLoop < scriptsList.length; iLoop++)
			{
				String scriptName = scriptsList[iLoop];
				if (!cfs.isCurrentDownloadScriptName(scriptName))
				{
				    logger.info("Unknown download script found : " + scriptName);
					clean();
					break;
				}
			}
		}

		LinkedList<Object> operationList = new LinkedList<Object>();
		kernelToAdd = null;

		Uc32PackageParser packageParser = new Uc32PackageParser();
		Uc32SoftwarePackage desc = packageParser.parse(is, "");

        // Application ids are replaced by the names read from each configuration file header,
        // unless the parser reports integrity.
        if (!Uc32PackageParser.isIntegrity()) {
            validateApplicationIds(packageParser);
        }

		// General requirements reject the whole package. Platform and application requirements
		// below only drop the unmatched part and mark the package as modified. That mark changes
		// the error message if nothing is left.
		if ((desc.getRequirements() != null) && (!checkRequirements(desc.getRequirements().getHardwareDependencies(), lSapCodesTerminal)))
		{
			logger.info("General requirements conditions not realized !");
			throw new ForbiddenOperationException("General requirements conditions not realized !");
		}

		if ((desc.getPlatform() != null) && (desc.getPlatform().getRequirements() != null))
		{
			if (!checkRequirements(desc.getPlatform().getRequirements().getHardwareDependencies(), lSapCodesTerminal))
			{
				isModifyPackage = true;
				logger.info("Platform requirements conditions not realized !");
				desc.removePlatform();
			}
		}

		if (desc.getApplications() != null)
		{
			for (int i = 0; i < desc.getApplications().size(); i++)
			{
				if ((desc.getApplications().get(i).getRequirements() != null) && (!checkRequirements(desc.getApplications().get(i).getRequirements().getHardwareDependencies(), lSapCodesTerminal)))
				{
					isModifyPackage = true;
					logger.info(desc.getApplications().get(i).getId() + " : Requirements conditions not realized !");
					desc.removeApplication(desc.getApplications().get(i).getId());
					i--;
				}
			}
		}

		Platform platform = desc.getPlatform();

		RevisionData pkgPlatformRevision = ((platform == null) ? null : RevisionData.createRevision(platform.getVersion()));

		ArrayList<String> lNames = new ArrayList<String>();

		ArrayList<com.alnolix.packagemanager.uc32.Application> lPkgApplications = desc.getApplications();

		if (lPkgApplications != null)
		{
			for (int i = 0; i < lPkgApplications.size(); i++)
			{
				lNames.add(lPkgApplications.get(i).getId());
			}
			lUserApplicationSoftware = getApplicationFromType(lPkgApplications, SoftwareType.USER_APPLICATION);
			lSystemApplicationSoftware = getApplicationFromType(lPkgApplications, SoftwareType.SYSTEM_APPLICATION);
			lSystemBusinessApplicationSoftware = getApplicationFromType(lPkgApplications, SoftwareType.SYSTEM_BUSINESS_APPLICATION);
		}

		ConfigurationFiles configurationFiles = desc.getConfigurationFiles();
		if (configurationFiles != null)
		{
			lPackageContent.addAll(configurationFiles.getFileNames());
			logger.fine("Package Configuration files : " + configurationFiles.getFileNames());
			ArrayList<CodeFile> addOnFiles = configurationFiles.getAddOnFiles();
			if (addOnFiles != null)
			{
				for (int i = 0; i < addOnFiles.size(); i++)
				{
					logger.info("Trying to download add-on file " + addOnFiles.get(i).getTarget().getLocation());
					downloadFile(packageParser, addOnFiles.get(i), null);
				}
			}
		}
		if (platform != null)
		{
			lPackageContent.addAll(platform.getFileNames());
			logger.fine("Package platform files : " + platform.getFileNames());
		}
		if (desc.getPlatformExtra() != null)
		{
			lPackageContent.addAll(desc.getPlatformExtra().getFileNames());
			logger.fine("Package platform Extra files : " + desc.getPlatformExtra().getFileNames());
		}
		if (!desc.getApplicationsFiles().isEmpty())
		{
			lPackageContent.addAll(desc.getApplicationsFiles());
			logger.fine("Package application files : " + desc.getApplicationsFiles());
		}

		ArrayList<Data> dataList;

		byte typePackage;

		if ((lPackageContent.size() == 0) && (desc.getData() == null))
		{
			if (isModifyPackage)
			{
				throw new ForbiddenOperationException("Requirements conditions not realized !");
			}
			else
			{
				throw new ForbiddenOperationException("The package cannot be empty !");
			}
		}
		// The package kind decides later steps. Only CFS content needs no DFS. Any data part
		// requires DFS to exist, or the operation is refused before anything is changed.
		if ((lPackageContent.size() > 0) && (desc.getData() == null))
		{
			typePackage = CFS_PACKAGE;
		}
		else if ((lPackageContent.size() == 0) && (desc.getData() != null))
		{
			if (dfs == null)
			{
				throw new ForbiddenOperationException("Impossible to download the data files : No DFS !");
			}
			typePackage = DFS_PACKAGE;
		}
		else
		{
			if (dfs == null)
			{
				throw new ForbiddenOperationException("Impossible to download the data files : No DFS !");
			}
			typePackage = CFS_DFS_PACKAGE;
		}

		String[] appNames = new String[lNames.size()];
		lNames.toArray(appNames);

		if (!notifier.notifyBeforeInstallPackage(pkgPlatformRevision, appNames))
		{
			throw new InterruptedByListenerException("Package installation is interrupted by Millennium event listener");
		}
		// The planning lists are instance fields shared with the helper methods, so they are
		// emptied before each installation.
		clearGlobalLists();

		try
		{
			// Failures while listing terminal files or reading CFS status are ignored. Planning
			// then continues with empty lists or a zero budget, and a zero budget fails the first
			// memory check.
			String[] terminalFilenames = cfs.getFileNames();
			for (int i = 0; i < terminalFilenames.length; i++)
			{
				lTerminalFiles.add(terminalFilenames[i]);
				if ((terminalKernel == null) && U32File.isKernel(terminalFilenames[i]))
				{
					terminalKernel = terminalFilenames[i];
				}
				// The first WW-prefixed system application file gives the SSA revision used to
				// choose delta or compressed downloads. Once set, it is kept until reset().
				if ((ssaWwVersion == null) && U32File.isSystemApplication(terminalFilenames[i]) && terminalFilenames[i].startsWith("WW"))
				{
					ssaWwVersion = NamingParser.getParser(terminalFilenames[i]).getRevisionData();
				}
			}
			logger.fine(lTerminalFiles.size() + " files in terminal : " + lTerminalFiles.toString());
		}
		catch (Exception e)
		{
		}

		try
		{
			virtualFreeMemory = (cfs.getStatus().getFreeErasedMemory());
			dirtyMemory = (cfs.getStatus().getFreeDirtyMemory());
		}
		catch (Exception e)
		{
		}

		// Developer mode skips download scripts, software configuration and token operations. It
		// compares hashes and installs only changed files, then returns before the data-only
		// section below.
		if (isDeveloperMode())
		{
			logger.fine("Memory available : " + virtualFreeMemory + ", dirty memory : " + dirtyMemory);
			if (virtualFreeMemory < 0)
			{
				checkAvailableMemory();
			}
			logger.info("Installing package in developer mode - Hash comparison processed for Ingedev");
			installPackage(packageParser);
			notifyProgramsInstalled();
			notifier.notifyAfterInstallPackage(pkgPlatformRevision, appNames);
			return;
		}

		// A data-only package touches no CFS content, so memory planning and code file handling
		// are skipped.
		if (typePackage != DFS_PACKAGE)
		{
			logger.fine("Memory available : " + virtualFreeMemory + ", dirty memory : " + dirtyMemory);
			if (virtualFreeMemory < 0)
			{
				checkAvailableMemory();
			}

			Cfs.DownloadScriptDescriptor downloadScript = cfs.getDownloadScriptInfo();

			if (downloadScript != null)
			{
				String[] fileNames = downloadScript.getFilenames();
				for (int i = 0; i < fileNames.length; i++)
				{
					// The software configuration file name is left out of the existing script
					// content. The comparison in downloadScriptManagement then concerns code files
					// only, and that file name is appended again whenever a script is recreated.
					if (!fileNames[i].equals(Cfs.INGESTATE_SWCONFIGFILE_NAME))
					{
						lDownloadScriptContent.add(fileNames[i]);
					}
				}

				logger.info("A download script already exists");
				logger.fine("Download Script content : " + lDownloadScriptContent.toString());
			}

			// Only files not named in the existing download script count as active. Files
			// protected by a pending script are treated as not installed.
			for (int i = 0; i < lTerminalFiles.size(); i++)
			{
				String terminalFile = lTerminalFiles.get(i);
				if (!lDownloadScriptContent.contains(terminalFile))
				{
					lTerminalFilesActive.add(terminalFile);
					if (U32File.isConfigurationFile(terminalFile))
					{
						if (U32File.isOsFile(terminalFile))
						{
							lTerminalOsSwActive.add(terminalFile);
						}
						else
						{
							lTerminalApplicationsActive.add(terminalFile);
						}
					}
				}

				if (U32File.isFirmware(terminalFile) || U32File.isFont(terminalFile))
				{
					lPlatformExtraFiles.add(terminalFile);
				}
			}

			logger.fine("OS files active in terminal : " + lTerminalOsSwActive.toString());
			if (!lPlatformExtraFiles.isEmpty())
			{
				logger.fine("PlatformExtra files in terminal : " + lPlatformExtraFiles.toString());
			}
			logger.fine("Applications files active in terminal : " + lTerminalApplicationsActive.toString());

			if (platform != null)
			{
				if (!platform.getPeripheralFiles().isEmpty())
				{
					// A package OS revision lower than the terminal OS revision turns the
					// installation into a downgrade. A downgrade is refused when the package OS is
					// below the pre-kernel version.
					if (checkVersionFormat(pkgPlatformRevision).compareTo(checkVersionFormat(getOsRevision())) < 0)
					{
						isUpgrade = false;
					}
					kernelToAdd = getKernel(packageParser);
					if (!isUpgrade)
					{
						RevisionData versionPreKernel = getPreKernelVersion();
						if (checkVersionFormat(pkgPlatformRevision).compareTo(versionPreKernel) < 0)
						{
							throw new ForbiddenOperationException("Cannot downgrade the OS : The Os version must be higher than the PreKernel version.");
						}
						logger.fine("Possible downgrade : preKernel version " + versionPreKernel.toString() + " and Os version " + pkgPlatformRevision.toString());
					}

					if (isUpgrade)
					{
						logger.info("OS will be upgraded from version " + getOsRevision().toString() + " to version " + pkgPlatformRevision.toString());
					}
					else
					{
						logger.info("OS will be downgraded from version " + getOsRevision().toString() + " to version " + pkgPlatformRevision.toString());
					}

					lPeripheralSoftware = sortFiles(platform.getPeripheralFiles(), isUpgrade);
				}
				lSharedLibrarySoftware = sortFiles(platform.getSharedLibraryFiles(), isUpgrade);
			}

			// On upgrade, the kernel, peripherals and shared libraries are planned before the
			// applications. On downgrade the order is reversed, ending with the kernel. Because
			// every step subtracts from the same virtualFreeMemory budget, this order decides
			// which items are dropped when memory runs out.
			if (isUpgrade)
			{
				if (platform != null)
				{
					if (kernelToAdd != null)
					{
						kernelToAdd = kernelManagement(kernelToAdd, UPGRADE);
					}
					softwareManagement(lPeripheralSoftware, SoftwareType.PERIPHERAL, operationList, pkgPlatformRevision, isUpgrade);
					softwareManagement(lSharedLibrarySoftware, SoftwareType.SHARED_LIBRARY, operationList, null, isUpgrade);
				}
				if (lPkgApplications != null)
				{
					softwareManagement(lSystemBusinessApplicationSoftware, SoftwareType.SYSTEM_BUSINESS_APPLICATION, operationList, null, isUpgrade);
					softwareManagement(lSystemApplicationSoftware, SoftwareType.SYSTEM_APPLICATION, operationList, null, isUpgrade);
					softwareManagement(lUserApplicationSoftware, SoftwareType.USER_APPLICATION, operationList, null, isUpgrade);
				}
			}
			else
			{
				if (lPkgApplications != null)
				{
					softwareManagement(lUserApplicationSoftware, SoftwareType.USER_APPLICATION, operationList, null, isUpgrade);
					softwareManagement(lSystemApplicationSoftware, SoftwareType.SYSTEM_APPLICATION, operationList, null, isUpgrade);
					softwareManagement(lSystemBusinessApplicationSoftware, SoftwareType.SYSTEM_BUSINESS_APPLICATION, operationList, null, isUpgrade);
				}
				if (platform != null)
				{
					softwareManagement(lSharedLibrarySoftware, SoftwareType.SHARED_LIBRARY, operationList, null, isUpgrade);
					softwareManagement(lPeripheralSoftware, SoftwareType.PERIPHERAL, operationList, pkgPlatformRevision, isUpgrade);
					if (kernelToAdd != null)
					{
						kernelToAdd = kernelManagement(kernelToAdd, DOWNGRADE);
					}
				}
			}

			// When even the first item could not be planned, this raises the memory error instead
			// of carrying on with nothing to install.
			if ((virtualFreeMemory < 0) && (kernelToAdd == null) && (lSoftwareToAdd.isEmpty()))
			{
				logger.info("None of the package items could be downloaded.");
				checkAvailableMemory();
			}

			commonModulesManagement();

			beforeCommit(operationList);

			// The upgraded kernel is downloaded before the other code files and the download
			// script. The downgraded kernel is downloaded only after them and only if the budget
			// is still non-negative.
			if ((isUpgrade) && (kernelToAdd != null) && !(kernelToAdd.getTarget().getLocation().equals(terminalKernel)))
			{
				// When only the kernel changes, no peripheral step has recorded an OS update, so
				// the token operation is added here.
				if (lFilesToAdd.size() == 0)
				{
					addToOperationList(operationList, "UPDATE", "OS", pkgPlatformRevision.toString());
				}

				logger.info("Upgrading Kernel from " + terminalKernel + " to " + kernelToAdd.getTarget().getLocation());
				downloadFile(packageParser, kernelToAdd, terminalKernel);

				lTerminalFiles.add(kernelToAdd.getTarget().getLocation());
			}

			if (lFilesToAdd.size() != 0)
			{
				downloadScriptManagement(lDownloadScriptContent);

				softwareConfigurationManagement();

				for (int i = 0; i < lFilesToAdd.size(); i++)
				{
					if (!lTerminalFiles.contains(lFilesToAdd.get(i).getTarget().getLocation()))
					{
						downloadFile(packageParser, lFilesToAdd.get(i), null);
						lTerminalFiles.add(lFilesToAdd.get(i).getTarget().getLocation());
					}
				}

				cacheManage.getCacheCfsManage().updateProgramList();
			}

			if ((virtualFreeMemory >= 0) && (!isUpgrade) && (kernelToAdd != null) && !(kernelToAdd.getTarget().getLocation().equals(terminalKernel)))
			{
				logger.info("Downgrading Kernel from " + terminalKernel + " to " + kernelToAdd.getTarget().getLocation());
				downloadFile(packageParser, kernelToAdd, terminalKernel);

				lTerminalFiles.add(kernelToAdd.getTarget().getLocation());
			}

			// Data files are installed only for applications whose configuration file was planned
			// in this session. Skipped applications keep their DFS content.
			if (lPkgApplications != null)
			{
				for (int i = 0; i < lPkgApplications.size(); i++)
				{
					com.alnolix.packagemanager.uc32.Application application = lPkgApplications.get(i);

					logger.info("Checking if Application " + application.getId() + " contain data files to be installed");
					if (!lSoftwareTreated.contains(application.getConfigFileName()))
					{
						logger.info("Application not treated in this session, no Data files installed");
					}
					else
					{
						logger.info("Creating application DFS directory");
						createApplicationDirectory(application.getId(), application.getConfigFileName());
						ArrayList<DataFile> appDataList = application.getDataFiles();
						if (appDataList != null)
						{
							installData(packageParser, application.getId(), appDataList);
						}
					}
				}
			}
		}

		dataList = desc.getData();
		if (dataList != null)
		{
			logger.info("Install Data only package");
			for (int i = 0; i < dataList.size(); i++)
			{
				installData(packageParser, dataList.get(i).getId(), dataList.get(i).getDataFiles());
			}
		}
		
		// Once new code files are in place, the download script is removed first. Then the token
		// operations are committed, and the software configuration file is queued for deletion
		// with the other obsolete files.
		if (!lFilesToAdd.isEmpty())
		{
			if (isDownloadScriptInTerminal())
			{
				logger.info("Deleting Download Script");
				cfs.deleteDownloadScript(true);
			}

			afterCommit(operationList);
			operationList.clear();
			
			if (isSoftwareConfigInTerminal())
			{
				lFilesToDelete.add(Cfs.INGESTATE_SWCONFIGFILE_NAME);
			}
		}

		if (!lFilesToDelete.isEmpty())
		{
			logger.info("Deleting files : " + lFilesToDelete.toString());

			for (int i = 0; i < lFilesToDelete.size(); i++)
			{
				cfs.deleteFile(lFilesToDelete.get(i), null, true);
			}
		}

		// Dirty memory is read again after the deletions, because deleted files turn into dirty
		// memory before the final check.
		dirtyMemory = cfs.getStatus().getFreeDirtyMemory();
		checkAvailableMemory();
		cacheManage.getCacheCfsManage().updateProgramList();

		// Firmware and font files are handled after the CFS memory check and are not subtracted
		// from virtualFreeMemory.
		PlatformExtra platformExtra = desc.getPlatformExtra();
		if (platformExtra != null)
		{
			ArrayList<CodeFile> firmwareFiles = platformExtra.getFirmwareFiles();
			if (firmwareFiles != null)
			{
				for (CodeFile firmwareFile : firmwareFiles)
				{
					logger.info("Trying to download firmware file " + firmwareFile.getTarget().getLocation());
					downloadPlatformExtraFile(packageParser, firmwareFile);
				}
			}

			ArrayList<CodeFile> fontFiles = platformExtra.getFontFiles();
			if (fontFiles != null)
			{
				for (CodeFile fontFile : fontFiles)
				{
					logger.info("Trying to download font file " + fontFile.getTarget().getLocation());
					downloadPlatformExtraFile(packageParser, fontFile);
				}
			}
		}

		logger.info("End InstallPackage");

		notifyProgramsInstalled();
		notifier.notifyAfterInstallPackage(pkgPlatformRevision, appNames);
	}

	private boolean isDownloadScriptInTerminal() throws InterruptedByListenerException, DecodeException, ConnectionDroppedException, IngProtocolException
	{
		return (cfs.getCurrentDownloadScriptName() != null);
	}

	private boolean isSoftwareConfigInTerminal() throws InterruptedByListenerException, DecodeException, ConnectionDroppedException, IngProtocolException
	{
		return fileExistsInStringArray(cfs.getSWConfigNames(), Cfs.INGESTATE_SWCONFIGFILE_NAME);
	}

	private void downloadScriptManagement(ArrayList<String> lDownloadScriptContent) throws InterruptedByListenerException, DecodeException, ConnectionDroppedException, IngProtocolException
	{
		ArrayList<String> filesToAdd = new ArrayList<String>();

		for (int i = 0; i < lFilesToAdd.size(); i++)
		{
			if (!filesToAdd.contains(lFilesToAdd.get(i).getTarget().getLocation()))
			{
				filesToAdd.add(lFilesToAdd.get(i).getTarget().getLocation());
			}
		}

		boolean createDS = true;
		boolean downloadScriptExists = isDownloadScriptInTerminal();

		if (downloadScriptExists)
		{
			logger.info("Download Script already exists");

			// The current script is kept only when it lists exactly the files to add. Otherwise,
			// files that only the old script listed and that are present on the terminal are
			// deleted before a new script replaces it.
			if (lDownloadScriptContent.containsAll(filesToAdd) && (lDownloadScriptContent.size() == filesToAdd.size()))
			{
				createDS = false;

				logger.info("All files to add are already present in current Download Script. Keep current Download Script");
				logger.fine("Current Download Script : " + lDownloadScriptContent.toString());
			}
			else
			{
			    logger.info("Extra files contained in Download Script will be removed from terminal if present");			    

			    for (int i = 0; i < lDownloadScriptContent.size(); i++)
				{
					String filename = lDownloadScriptContent.get(i);
					if (!filesToAdd.contains(filename) && lTerminalFiles.contains(filename))
					{
					    logger.fine("Deleting file " + filename + " from terminal");
						cfs.deleteFile(filename, null, true);
					}
				}
			}
		}

		if (createDS)
		{
			filesToAdd.add(Cfs.INGESTATE_SWCONFIGFILE_NAME);
			logger.info("Creating Download script");
			logger.fine("Download Script content : " + filesToAdd.toString());
			// The last argument tells createDownloadScript whether a script already exists and
			// must be replaced.
			cfs.createDownloadScript(filesToAdd.toArray(new String[0]), 0, downloadScriptExists);
		}
	}

	private void softwareConfigurationManagement() throws DecodeException, ConnectionDroppedException, IngProtocolException, InterruptedByListenerException
	{
		ArrayList<String> lSoftwareConfig = new ArrayList<String>();

		String[] configFileNames = cfs.getConfigfileNames();
		if (configFileNames != null)
		{
			for (int i = 0; i < configFileNames.length; i++)
			{
				lSoftwareConfig.add(configFileNames[i]);
			}
		}
		// The new software configuration is the terminal's current list, minus the software being
		// replaced, plus the new software. Duplicates are not added twice.
		for (int i = 0; i < lSoftwareToDelete.size(); i++)
		{
			if (lSoftwareConfig.contains(lSoftwareToDelete.get(i)))
			{
				lSoftwareConfig.remove(lSoftwareToDelete.get(i));
			}

		}
		for (int i = 0; i < lSoftwareToAdd.size(); i++)
		{
			if (!lSoftwareConfig.contains(lSoftwareToAdd.get(i)))
			{
				lSoftwareConfig.add(lSoftwareToAdd.get(i));
			}

		}

		Calendar startDate = Calendar.getInstance();
		Calendar endDate = (Calendar) startDate.clone();
		// The configuration is valid from now for 100 years.
		endDate.add(Calendar.YEAR, 100);

		configFileNames = lSoftwareConfig.toArray(new String[0]);
		// An existing software configuration file is deleted before the new one is created under
		// the same name.
		if (isSoftwareConfigInTerminal())
		{
			cfs.deleteFile(Cfs.INGESTATE_SWCONFIGFILE_NAME);
		}

		logger.info("Creating Software Configuration file");
		logger.fine("Software Configuration file content : " + lSoftwareConfig.toString());

		cfs.createSWConfig(Cfs.INGESTATE_SWCONFIGFILE_NAME, startDate, endDate, configFileNames, false);
	}

	private CodeFile getKernel(Uc32PackageParser packageParser) throws PackageException
	{
		Uc32SoftwarePackage desc = packageParser.getDescriptor();
		CodeFile kernelToAdd = desc.getPlatform().getKernel();

		if (kernelToAdd != null)
		{
			kernelSize = calculateBlockSize(packageParser.getFileSize(kernelToAdd.getSource().getLocation()));
		}

		return kernelToAdd;
	}

	private CodeFile kernelManagement(CodeFile kernelToAdd, String mode)
	{
		// Once the budget is negative, every later kernel or software step does nothing. The first
		// shortfall therefore stops all further planning.
		if (virtualFreeMemory < 0)
		{
			return null;
		}

		// A kernel already on the terminal costs nothing and is still returned, so the caller
		// compares it with the current kernel name.
		if (!lTerminalFiles.contains(kernelToAdd.getTarget().getLocation()))
		{
			addSizeScriptAndSoftware();

			virtualFreeMemory -= kernelSize;
			if (virtualFreeMemory < 0)
			{
				kernelToAdd = null;
			}
			else
			{
				logger.info("Kernel will be " + mode + " with file " + kernelToAdd.getTarget().getLocation());
				logger.fine("Memory available : " + virtualFreeMemory + ", dirty memory : " + dirtyMemory);
			}
		}

		return kernelToAdd;
	}

	private void softwareManagement(ArrayList<Software> lSoftware, SoftwareType type, LinkedList<Object> operationList, RevisionData platformRevision, boolean isUpgrade) throws DecodeException, InterruptedByListenerException,
			ConnectionDroppedException, ForbiddenOperationException, IngProtocolException, TokenManagementException
	{
		if (virtualFreeMemory < 0)
		{
			return;
		}

		logger.info("Trying to add " + type.name().toLowerCase() + " files...");

		if ((type == SoftwareType.PERIPHERAL) || (type == SoftwareType.SHARED_LIBRARY))
		{
			int countOldSoftware = 0;

			for (int i = 0; i < lSoftware.size(); i++)
			{
				Software software = lSoftware.get(i);
				logger.info("Checking if " + software.getConfigFileName() + " will be added");

				// An OS component whose configuration file is already active needs no download.
				// Removing it from the active list keeps it out of the later step that deletes the
				// remaining active components.
				if (lTerminalOsSwActive.contains(software.getConfigFileName()))
				{
					lTerminalOsSwActive.remove(software.getConfigFileName());
					// Software already exists : no action
				}
				else
				{
					addSoftwareToAdd(software);
					if (virtualFreeMemory < 0)
					{
						break;
					}

					// A new component either replaces an active one of the same software or counts
					// as a new component. Only new ones raise countNewSoftware.
					String oldSoftware = findSoftwareOfSameType(software.getConfigFileName(), type);
					if (oldSoftware != null)
					{
						logger.info("A software of same type than " + software.getConfigFileName() + " already exists on terminal : " + oldSoftware);
						addTerminalSoftwareToDelete(oldSoftware);
						lTerminalOsSwActive.remove(oldSoftware);
						logger.fine(oldSoftware + " removed from list of OS active files");
					}
					else
					{
						countNewSoftware++;
						logger.fine("A new OS software component will be added, total of new OS software component : " + countNewSoftware);
					}
				}
				lSoftwareTreated.add(software.getConfigFileName());
			}

			// A package whose only shared library is the LDBG debug library returns here. Other
			// active OS components are then left untouched.
			if ((type == SoftwareType.SHARED_LIBRARY) && (lSoftware.size() == 1) && U32File.isDebugSharedLibrary(lSoftware.get(0).getConfigFileName()))
			{
				logger.info("LDBG shared library will be downloaded");
				return;
			}

			// On upgrade, the shared library step runs last for the OS, and on downgrade the
			// peripheral step runs last. The active OS components still unclaimed at that point
			// are deleted, so only the package's components remain.
			if (((isUpgrade) && (type == SoftwareType.SHARED_LIBRARY)) || ((!isUpgrade) && (type == SoftwareType.PERIPHERAL)))
			{
				if (virtualFreeMemory >= 0)
				{
					for (int i = 0; i < lTerminalOsSwActive.size(); i++)
					{
						addTerminalSoftwareToDelete(lTerminalOsSwActive.get(i));
						countOldSoftware++;
						logger.fine("An existing OS software component will be removed, total of old OS software component : " + countOldSoftware);
					}
				}

				// More than five OS components added or removed in one installation is refused.
				// The new count accumulates over the peripheral and shared library steps of one
				// call.
				if ((countNewSoftware > 5) || (countOldSoftware > 5))
				{
					throw new ForbiddenOperationException("Cannot add or remove such a number of OS software components");
				}
			}

			if (type == SoftwareType.PERIPHERAL)
			{
				ArrayList<String> lFilenamesToAdd = new ArrayList<String>();
				for (int i = 0; i < lFilesToAdd.size(); i++)
				{
					if (U32File.isPeripheral(lFilesToAdd.get(i).getTarget().getLocation()))
					{
						lFilenamesToAdd.add(lFilesToAdd.get(i).getTarget().getLocation());
					}
				}

				// The OS update token operation is added only when some files are to be added and
				// the new peripheral files are not already protected by a download script.
				if (lFilesToAdd.size() != 0 && !cfs.areFilesProtected(lFilenamesToAdd.toArray(new String[0])))
				{
					addToOperationList(operationList, "UPDATE", "OS", platformRevision.toString());
					logger.fine("Token Management : Update OS operation for v" + platformRevision.toString());
				}
			}

		}
		else
		{
			for (int i = 0; i < lSoftware.size(); i++)
			{
				Software software = lSoftware.get(i);
				logger.info("Checking if " + software.getConfigFileName() + " will be added");

				String oldSoftware = findSoftwareOfSameType(software.getConfigFileName(), type);
				// An application with no installed counterpart is a creation. An installed one
				// with a different configuration file is an update that also deletes the old one.
				// The same configuration file means nothing is done.
				if (oldSoftware == null)
				{
					addSoftwareToAdd(software);
					if (virtualFreeMemory < 0)
					{
						break;
					}
					checkProgramInstallation(software.getApplicationId(), true);
					addToOperationList(operationList, "CREATE", software.getApplicationId(), software.getVersion());
					logger.fine("Token Management : Create Application " + software.getApplicationId() + " with v" + software.getVersion());
				}
				else
				{
					if (lTerminalApplicationsActive.contains(oldSoftware))
					{
						logger.info("A software of same type than " + software.getConfigFileName() + " already exists on terminal : " + oldSoftware);
						if (!(oldSoftware.equals(software.getConfigFileName())))
						{
							addSoftwareToAdd(software);
							if (virtualFreeMemory < 0)
							{
								break;
							}
							checkProgramInstallation(software.getApplicationId(), false);
							addToOperationList(operationList, "UPDATE", software.getApplicationId(), software.getVersion());
							logger.info("Token Management : Update Application " + software.getApplicationId() + " with v" + software.getVersion());
							addTerminalSoftwareToDelete(oldSoftware);
						}
					}
				}
				lSoftwareTreated.add(software.getConfigFileName());
			}
		}
	}

	/**
	 * Asks the listeners before an application is created, or before it replaces one of the same
	 * id, and records it for {@link #notifyProgramsInstalled()}.
	 */
	private void checkProgramInstallation(String applicationId, boolean created) throws InterruptedByListenerException
	{
		if (!(created ? notifier.notifyBeforeProgramCreated(applicationId) : notifier.notifyBeforeProgramUpdated(applicationId)))
		{
			throw new InterruptedByListenerException("Program installation is interrupted by Millennium event listener");
		}
		lProgramsInstalled.put(applicationId, created);
	}

	/**
	 * Tells the listeners of the applications created and updated by the installation.
	 */
	private void notifyProgramsInstalled()
	{
		for (Map.Entry<String, Boolean> program : lProgramsInstalled.entrySet())
		{
			if (program.getValue())
			{
				notifier.notifyAfterProgramCreated(program.getKey());
			}
			else
			{
				notifier.notifyAfterProgramUpdated(program.getKey());
			}
		}
	}

	private String findSoftwareOfSameType(String softwareFilename, SoftwareType type)
	{
		String platformExtraFilename;

		if ((type == SoftwareType.PERIPHERAL) || (type == SoftwareType.SHARED_LIBRARY))
		{
			for (int i = 0; i < lTerminalOsSwActive.size(); i++)
			{
				String terminalSwFilename = lTerminalOsSwActive.get(i);
				if (U32File.isSameSoftware(softwareFilename, terminalSwFilename))
				{
					return terminalSwFilename;
				}
			}
		}
		else
		{
			if ((type == SoftwareType.SYSTEM_APPLICATION) || (type == SoftwareType.SYSTEM_BUSINESS_APPLICATION))
			{
				for (int i = 0; i < lTerminalApplicationsActive.size(); i++)
				{
					String terminalSwFilename = lTerminalApplicationsActive.get(i);
					// At most one system application and one system business application are
					// expected, so the first installed one of that kind is treated as the one to
					// replace, whatever its name.
					if ((type == SoftwareType.SYSTEM_APPLICATION) && U32File.isSystemApplication(terminalSwFilename))
					{
						return terminalSwFilename;
					}
					if ((type == SoftwareType.SYSTEM_BUSINESS_APPLICATION) && U32File.isSystemBusinessApplication(terminalSwFilename))
					{
						return terminalSwFilename;
					}
				}
			}
			else if (type == SoftwareType.PLATFORM_EXTRA)
			{
				for (int i = 0; i < lPlatformExtraFiles.size(); i++)
				{
					platformExtraFilename = lPlatformExtraFiles.get(i);
					if (U32File.isSameSoftwarePattern(softwareFilename, platformExtraFilename))
					{
						return platformExtraFilename;
					}
				}
			}
			else
			{
				for (int i = 0; i < lTerminalApplicationsActive.size(); i++)
				{
					String terminalSwFilename = lTerminalApplicationsActive.get(i);
					if (U32File.isSameSoftwarePattern(softwareFilename, terminalSwFilename))
					{
						return terminalSwFilename;
					}

				}
			}
		}

		return null;
	}

	private void addSoftwareToAdd(Software software)
	{
		ArrayList<CodeFile> lSoftware = software.getSoftwareCodeFiles();
		ArrayList<String> softwareItems = new ArrayList<String>();

		for (int i = 0; i < lSoftware.size(); i++)
		{
			softwareItems.add(lSoftware.get(i).getTarget().getLocation());
			// Only files missing from the terminal consume budget. The software is still accepted
			// or rejected as a whole, depending on the budget after all its files.
			if (!lTerminalFiles.contains(lSoftware.get(i).getTarget().getLocation()))
			{
				addSizeScriptAndSoftware();
				virtualFreeMemory -= (calculateBlockSize(lSoftware.get(i).getSource().getSize()));
			}
		}

		if (virtualFreeMemory >= 0)
		{
			lFilesToAdd.addAll(lSoftware);
			logger.info("Software to add : " + software.getApplicationId());
			logger.fine("Files to add : " + softwareItems.toString());
			logger.fine("Memory available : " + virtualFreeMemory + ", dirty memory : " + dirtyMemory);

			lSoftwareToAdd.add(software.getConfigFileName());
			// Only application ids containing '_' are recorded in the file map.
			// downloadFile uses that map to pass the application name with each file.
			if ((software.getApplicationId()).indexOf('_') != -1)
			{
				addToFileMap(softwareItems, software.getApplicationId());
			}
		}
		else
		{
			logger.info("No more available memory. No more files can be added");
		}
	}

	private void addToFileMap(ArrayList<String> softwareItems, String applicationName)
	{
		for (String item : softwareItems)
		{
			filesMap.put(item, applicationName);
		}
	}

	private String getApplicationFromMap(String filename)
	{
		return filesMap.get(filename);
	}

	private void addTerminalSoftwareToDelete(String softwareFilename) throws InterruptedByListenerException, DecodeException, ConnectionDroppedException, IngProtocolException
	{
		ArrayList<String> filesToDelete = new ArrayList<String>();

		String[] appFiles;
		lSoftwareToDelete.add(softwareFilename);
		lFilesToDelete.add(softwareFilename);

		Application application = getApplicationByConfigfile(softwareFilename);
		logger.info("Software to delete : " + softwareFilename);
		filesToDelete.add(softwareFilename);

		// A file to delete that is also to be added is dropped from both plans, because the
		// terminal already holds it. It is then neither deleted nor downloaded.
		appFiles = application.getCodefileNames();
		for (int i = 0; i < appFiles.length; i++)
		{
			int pos = indexOfFileToAdd(appFiles[i]);
			if (pos == -1)
			{
				if (!lFilesToDelete.contains(appFiles[i]))
				{
					lFilesToDelete.add(appFiles[i]);
					filesToDelete.add(appFiles[i]);
				}
			}
			else
			{
				lFilesToAdd.remove(pos);

				logger.fine("File " + appFiles[i] + " already in the list of files to add. It will not be deleted neither added. Removing file from the list of files to add : " + appFiles[i]);
			}
		}

		logger.fine("Files to delete : " + filesToDelete.toString());
	}

	private void commonModulesManagement() throws InterruptedByListenerException, DecodeException, ConnectionDroppedException, IngProtocolException
	{
		ArrayList<String> lCommonModuleToDelete = new ArrayList<String>();
		for (int i = 0; i < lFilesToDelete.size(); i++)
		{
			String filename = lFilesToDelete.get(i);
			if (U32File.isCommonModule(filename))
			{
				lCommonModuleToDelete.add(filename);
			}
		}
		if (!lCommonModuleToDelete.isEmpty())
		{
			logger.fine("List of common modules to delete : " + lCommonModuleToDelete.toString());
		}

		ArrayList<String> lCommonModuleToAdd = new ArrayList<String>();
		for (int i = 0; i < lFilesToAdd.size(); i++)
		{
			String filename = lFilesToAdd.get(i).getTarget().getLocation();
			if (U32File.isCommonModule(filename))
			{
				lCommonModuleToAdd.add(filename);
			}
		}
		if (!lCommonModuleToAdd.isEmpty())
		{
			logger.fine("List of common modules to add : " + lCommonModuleToAdd.toString());
		}

		for (int i = 0; i < lCommonModuleToDelete.size(); i++)
		{
			String commonModule = lCommonModuleToDelete.get(i);
			int pos = indexOfFileToAdd(commonModule);
			// A common module that is both to delete and to add is kept as it is and dropped from
			// both lists.
			if (pos != -1)
			{
				lFilesToDelete.remove(commonModule);
				lFilesToAdd.remove(pos);
				logger.fine("Common module to be deleted is already in the list of files to add! It is removed from list of files to add and list of files to remove");
			}
		}

		ArrayList<String> lTerminalApplicationFinal;

		// A common module is kept when any remaining application (active and not being deleted)
		// lists it among its code files. A common module to add is not downloaded when such an
		// application already uses it.
		if (!(lCommonModuleToDelete.isEmpty()) || !(lCommonModuleToAdd.isEmpty()))
		{
			lTerminalApplicationFinal = new ArrayList<String>();

			for (int i = 0; i < lTerminalApplicationsActive.size(); i++)
			{
				String filename = lTerminalApplicationsActive.get(i);
				if (!lSoftwareToDelete.contains(filename))
				{
					lTerminalApplicationFinal.add(filename);
				}
			}

			ArrayList<String> lApplicationsFiles = new ArrayList<String>();
			String[] appFiles;
			for (int i = 0; i < lTerminalApplicationFinal.size(); i++)
			{
				String configFileName = lTerminalApplicationFinal.get(i);
				lApplicationsFiles.add(configFileName);

				Application application = getApplicationByConfigfile(configFileName);

				appFiles = application.getCodefileNames();
				for (int j = 0; j < appFiles.length; j++)
				{
					lApplicationsFiles.add(appFiles[j]);
				}
			}

			if (!lCommonModuleToDelete.isEmpty())
			{
				for (int i = 0; i < lCommonModuleToDelete.size(); i++)
				{
					String commonModule = lCommonModuleToDelete.get(i);
					logger.fine("Common Module " + commonModule + " to delete is already in use, it is removed from the list of files to delete.");
					if (lApplicationsFiles.contains(commonModule))
					{
						lFilesToDelete.remove(commonModule);
					}
				}
			}

			if (!lCommonModuleToAdd.isEmpty())
			{
				for (int i = 0; i < lCommonModuleToAdd.size(); i++)
				{
					String commonModule = lCommonModuleToAdd.get(i);
					if (lApplicationsFiles.contains(commonModule))
					{
						int pos = indexOfFileToAdd(commonModule);
						if (pos != -1)
						{
							lFilesToAdd.remove(pos);
							logger.fine("Common Module " + commonModule + " to add is already in use, it is removed from the list of files to add.");
						}
					}
				}
			}
		}
	}

	private int indexOfFileToAdd(String filename)
	{
		for (int i = 0; i < lFilesToAdd.size(); i++)
		{
			if (filename.equals(lFilesToAdd.get(i).getTarget().getLocation()))
			{
				return i;
			}
		}
		return -1;
	}

	private ArrayList<Software> sortFiles(List<CodeFile> codefiles, boolean ascending)
	{
		SortedMap<String, CodeFile> map = new TreeMap<String, CodeFile>();
		ArrayList<Software> lSoftware = new ArrayList<Software>();

		for (int i = 0; i < codefiles.size(); i++)
		{
			String fileName = codefiles.get(i).getTarget().getLocation();
			// The map key drops the first six characters of the target name, so files are ordered
			// by the rest of the name. Files of one software component then sit next to each
			// other, and the loop below relies on that.
			String keyStr = fileName.substring(6);
			map.put(keyStr, codefiles.get(i));
		}

		String fileName;
		String previousFilename = null;
		String currentFilename = null;
		String currentConfigFile = null;
		ArrayList<CodeFile> lCodeFile = new ArrayList<CodeFile>();
		CodeFile cFile;
		Map.Entry<String, CodeFile> e;

		boolean entireSoftware = false;

		Set<Map.Entry<String, CodeFile>> set = map.entrySet();
		Iterator<Map.Entry<String, CodeFile>> iter = set.iterator();
		while (iter.hasNext())
		{
			e = iter.next();

			cFile = e.getValue();

			fileName = cFile.getTarget().getLocation();
			currentFilename = fileName;

			// Consecutive files that U32File.isSameSoftware links are collected into one Software.
			// A name that is not the same software closes the current group. The current file is
			// then carried into a new group after the previous one is emitted.
			if (previousFilename != null)
			{
				if (U32File.isSameSoftware(previousFilename, currentFilename))
				{
					if (U32File.isConfigurationFile(fileName))
					{
						currentConfigFile = fileName;
					}

					lCodeFile.add(cFile);
				}
				else
				{
					entireSoftware = true;
				}
			}
			else
			{
				if (U32File.isConfigurationFile(fileName))
				{
					currentConfigFile = fileName;
				}
				lCodeFile.add(cFile);
			}

			previousFilename = currentFilename;

			// A group is emitted only when the software changes or the last entry is reached. A
			// last entry that starts a new group is emitted on its own below.
			if ((!entireSoftware) && iter.hasNext())
			{
				continue;
			}

			lSoftware.add(new Software(currentConfigFile, lCodeFile, currentConfigFile, null));

			lCodeFile.clear();

			if (U32File.isConfigurationFile(fileName))
			{
				currentConfigFile = fileName;
			}
			lCodeFile.add(cFile);
			if (entireSoftware && !iter.hasNext())
			{
				lSoftware.add(new Software(currentConfigFile, lCodeFile, currentConfigFile, null));
			}
			entireSoftware = false;
		}

		// For a downgrade the component order is reversed, so components are processed in the
		// opposite order from an upgrade.
		if (!ascending)
		{
			Collections.reverse(lSoftware);
		}

		return lSoftware;
	}

	private ArrayList<Software> getApplicationFromType(ArrayList<com.alnolix.packagemanager.uc32.Application> applications, SoftwareType type)
	{
		ArrayList<Software> filteredSoftware = new ArrayList<Software>();

		for (int i = 0; i < applications.size(); i++)
		{
			com.alnolix.packagemanager.uc32.Application application = applications.get(i);

			// For the system kinds the loop stops at the first match, so only one system
			// application and one system business application are taken from a package. User
			// applications are all taken.
			if ((((type == SoftwareType.SYSTEM_APPLICATION) && (application.getApplicationType() == SoftwareType.SYSTEM_APPLICATION)) || ((type == SoftwareType.SYSTEM_BUSINESS_APPLICATION) && (application.getApplicationType() == SoftwareType.SYSTEM_BUSINESS_APPLICATION))))
			{
				filteredSoftware.add(new Software(application.getConfigFileName(), application.getCodeFiles(), application.getId(), application.getVersion()));
				break;
			}

			if (type == SoftwareType.USER_APPLICATION && application.getApplicationType() == SoftwareType.USER_APPLICATION)
			{
				filteredSoftware.add(new Software(application.getConfigFileName(), application.getCodeFiles(), application.getId(), application.getVersion()));
			}
		}
		return filteredSoftware;
	}

	/**
	 * Installs the package in developer mode: only the files whose hash
	 * differs from the one in the terminal (or missing in the terminal) are
	 * downloaded. A package with a platform may only contain the LDBG library.
	 * 
	 * @param packageParser
	 * @throws InterruptedByListenerException
	 * @throws ForbiddenOperationException
	 * @throws DecodeException
	 * @throws ConnectionDroppedException
	 * @throws PackageException
	 * @throws IngProtocolException
	 * @throws RebootRequiredException
	 */
	private void installPackage(Uc32PackageParser packageParser) throws InterruptedByListenerException, ForbiddenOperationException, DecodeException, ConnectionDroppedException, PackageException, IngProtocolException, RebootRequiredException
	{
		Uc32SoftwarePackage desc = packageParser.getDescriptor();

		Platform platform = desc.getPlatform();
		if (platform != null)
		{
			Vector<String> vFilesToAdd = new Vector<String>();
			Vector<CfsFileEntry> files = new Vector<CfsFileEntry>();

			ArrayList<CodeFile> codefiles = platform.getCodeFiles();
			boolean packageCoherent = false;
			if (codefiles != null)
			{
				int appliSize = 0;
				int realSize;

				for (CodeFile cFile : codefiles)
				{
					String fileName = cFile.getTarget().getLocation();
					if (!U32File.isDebugSharedLibrary(fileName))
					{
						continue;
					}

					packageCoherent = true;
					// A file is downloaded when it is missing from CFS or its header hash differs
					// from the one in the package. Existing files are downloaded with their own
					// name as the file to replace.
					if ((cfs.containsFile(fileName) && !isHashIdentical(packageParser, cFile)) || !cfs.containsFile(fileName))
					{
						realSize = packageParser.getFileSize(cFile.getSource().getLocation());
						appliSize += calculateBlockSize(realSize);

						vFilesToAdd.add(fileName);
						files.add(new CfsFileEntry(fileName, realSize));
					}
				}
				// In developer mode a package with a platform must carry the LDBG shared library.
				// Its other platform files are ignored.
				if (!packageCoherent)
				{
					throw new ForbiddenOperationException("The package is not coherent, only LDBG library can be downloaded");
				}
				
				// The memory check uses the block-rounded total of changed files only. It may
				// close the connection for defragmentation before anything is downloaded.
				checkAvailableMemory(appliSize);
				virtualFreeMemory -= appliSize;

				if (!notifier.notifyBeforeInstallApplication(files))
				{
					throw new InterruptedByListenerException("Application installation is interrupted by Millennium event listener");
				}
				for (CodeFile cFile : codefiles)
				{
					String fileName = cFile.getTarget().getLocation();
					if (vFilesToAdd.contains(fileName))
					{
						if (cfs.containsFile(fileName))
						{
							downloadFile(packageParser, cFile, fileName);
						}
						else
						{
							downloadFile(packageParser, cFile, null);
						}
					}
					else
					{
						logger.info("Same file already exist on terminal: name=" + fileName + ", not downloaded");
					}
				}
				notifier.notifyAfterInstallApplication(files);
				cacheManage.getCacheCfsManage().updateProgramList();

				return;
			}
		}

		ArrayList<com.alnolix.packagemanager.uc32.Application> applications = desc.getApplications();
		if (applications != null)
		{
			for (com.alnolix.packagemanager.uc32.Application application : applications)
			{
				Vector<String> vFilesToAdd = new Vector<String>();
				Vector<String> vFilesToRemove = new Vector<String>();
				Vector<String> vPkgFileNames = new Vector<String>();

				ArrayList<CodeFile> codefiles = application.getCodeFiles();
				Vector<CfsFileEntry> files = new Vector<CfsFileEntry>();

				if (codefiles != null)
				{
					int appliSize = 0;
					int realSize;

					for (CodeFile cFile : codefiles)
					{
						vPkgFileNames.add(cFile.getTarget().getLocation());
					}

					logger.info("Package files : " + vPkgFileNames.toString());

					for (CodeFile cFile : codefiles)
					{
						String fileName = cFile.getTarget().getLocation();
						if ((cfs.containsFile(fileName) && !isHashIdentical(packageParser, cFile)) || (!cfs.containsFile(fileName)))
						{
							realSize = packageParser.getFileSize(cFile.getSource().getLocation());
							appliSize += calculateBlockSize(realSize);
							vFilesToAdd.add(fileName);
							files.add(new CfsFileEntry(fileName, realSize));
						}
					}

					logger.info("Files to download : " + vFilesToAdd.toString());

					logger.info("Application size to download : " + appliSize);
					checkAvailableMemory(appliSize);
					virtualFreeMemory -= appliSize;
					
					// Obsolete files are computed before the downloads, while the old application
					// is still listed, and are deleted only after all downloads succeed.
					vFilesToRemove = findApplicationFilesToRemove(desc, application.getId(), codefiles, application.getApplicationType());

					checkProgramInstallation(application.getId(), findApplication(application.getId()) == null);
					if (!notifier.notifyBeforeInstallApplication(files))
					{
						throw new InterruptedByListenerException("Application installation is interrupted by Millennium event listener");
					}
					for (CodeFile cFile : codefiles)
					{
						String fileName = cFile.getTarget().getLocation();
						if (vFilesToAdd.contains(fileName))
						{
							if (cfs.containsFile(fileName))
							{
								downloadFile(packageParser, cFile, fileName);
							}
							else
							{
								downloadFile(packageParser, cFile, null);
							}
						}
						else
						{
							logger.info("Same file already exist on terminal: name=" + fileName + ", not downloaded");
						}
					}

					for (String fileName : vFilesToRemove)
					{
						logger.info("Deleting file : " + fileName);
						cfs.deleteFile(fileName, null, true);
					}

					notifier.notifyAfterInstallApplication(files);
				}

				cacheManage.getCacheCfsManage().updateProgramList();

				createApplicationDirectory(application.getId(), application.getConfigFileName());
				ArrayList<DataFile> dataList = application.getDataFiles();
				if (dataList != null)
				{
					installData(packageParser, application.getId(), dataList);
				}
			}
		}
	}

	/**
	 * Deletes from the terminal all the applications listed in the given
	 * package, then reloads the program list.
	 * 
	 * @param is
	 *            input stream containing a Package
	 * @throws ForbiddenOperationException
	 * @throws ConnectionDroppedException
	 * @throws IngProtocolException
	 * @throws PackageException
	 * @throws InterruptedByListenerException
	 * @throws DecodeException
	 * @throws RebootRequiredException
	 * @throws TokenManagementException
	 */
	public void deletePackage(InputStream is) throws ForbiddenOperationException, ConnectionDroppedException, IngProtocolException, PackageException, InterruptedByListenerException, DecodeException, RebootRequiredException,
			TokenManagementException
	{
		Uc32PackageParser packageParser = new Uc32PackageParser();
		Uc32SoftwarePackage desc = packageParser.parse(is, "");

		ArrayList<String> names = new ArrayList<String>();
		ArrayList<com.alnolix.packagemanager.uc32.Application> apps = desc.getApplications();

		for (com.alnolix.packagemanager.uc32.Application app : apps)
		{
			names.add(app.getId());
		}

		String[] appNames = new String[names.size()];
		names.toArray(appNames);

		if (!notifier.notifyBeforeDeletePackage(appNames))
		{
			throw new InterruptedByListenerException("Package deletion is interrupted by Millennium event listener");
		}

		ArrayList<com.alnolix.packagemanager.uc32.Application> applications = desc.getApplications();

		// Applications
		if (applications != null)
		{
			for (com.alnolix.packagemanager.uc32.Application app : applications)
			{
				// Delete Application
				deleteSoftware(app.getId());
			}
		}

		// Update the List
		getProgramList(true);

		notifier.notifyAfterDeletePackage(appNames);
	}

	/**
	 * Returns an application from a name and a Revision
	 * 
	 * @param name
	 *            Name of the application
	 * @param revision
	 *            Revision of the application
	 * @return the application, or null if not found
	 * 
	 * @throws DecodeException
	 * @throws InterruptedByListenerException
	 * @throws ConnectionDroppedException
	 * @throws IngProtocolException
	 */

	public final Application findApplication(String name, RevisionData revision) throws DecodeException, InterruptedByListenerException, ConnectionDroppedException, IngProtocolException
	{
		List<Program> applications = getApplicationList();
		if (applications != null)
		{
			return (Application) getProgram(applications, name, revision);
		}

		return null;
	}

	/**
	 * Returns an application from the application name
	 * 
	 * @param applicationName
	 *            Name of the application
	 * 
	 * @return the first application with this name, or null if not found
	 * @throws InterruptedByListenerException
	 * @throws DecodeException
	 * @throws ConnectionDroppedException
	 * @throws IngProtocolException
	 */

	public final Application findApplication(String applicationName) throws InterruptedByListenerException, DecodeException, ConnectionDroppedException, IngProtocolException
	{
		List<Program> applications = getApplicationList();

		if (applications != null)
		{
			Iterator<Program> elements = applications.iterator();
			while (elements.hasNext())
			{
				Program program = elements.next();
				if (program.name.equalsIgnoreCase(applicationName))
				{

					return (Application) program;
				}
			}
		}

		return null;
	}

	/**
	 * Returns an application from a name and a configuration file
	 * 
	 * @param appName
	 *            Name of the application, or null for any name
	 * @param configfileName
	 *            Name of the configuration file
	 * 
	 * @return the application, or null if not found
	 * @throws DecodeException
	 * @throws InterruptedByListenerException
	 * @throws ConnectionDroppedException
	 * @throws IngProtocolException
	 */
	public final Application findApplication(String appName, String configfileName) throws DecodeException, InterruptedByListenerException, ConnectionDroppedException, IngProtocolException
	{
		List<Program> applications = getApplicationList();
		if (applications != null)
		{
			return (Application) getProgram(applications, appName, configfileName);
		}

		return null;
	}

	/**
	 * Gets the application from its configuration file.
	 * 
	 * <p>
	 * The configuration file **must** be found, but this function does not
	 * validate it.
	 * 
	 * @param configfileName
	 *            the configuration file name of the application
	 * @return the application
	 * @throws DecodeException
	 * @throws IngProtocolException
	 */
	public Application getApplicationByConfigfile(String configfileName) throws DecodeException, ConnectionDroppedException, IngProtocolException, InterruptedByListenerException
	{
		int status;
		ConfigfileHeaderData fileHeader = null;

		// The cached header is used when the cache holds this configuration file. Otherwise the
		// header is read from the terminal.
		if (cacheManage.getCacheCfsManage().getCacheProgramList().containsEntry(configfileName))
		{
			Program prog = (cacheManage.getCacheCfsManage().getCacheProgramList().getSubentries(configfileName));
			if (prog != null)
			{
				fileHeader = prog.getConfigfileHeader();
			}
		}

		if (fileHeader == null)
		{
			fileHeader = (ConfigfileHeaderData) communicator.getCodefileHeader(configfileName);
		}

		// Status 3 marks a file protected by a download script, 2 a file not in the active
		// software configuration, and 1 the normal case.
		status = Program.STATUS_ACTIVE;
		if (cfs.isFileProtected(configfileName))
		{
			status = Program.STATUS_PROTECTED;
		}
		else if (!cfs.belongsToActualConfiguration(configfileName))
		{
			status = Program.STATUS_INACTIVE;
		}

		return new Application(this, fileHeader, status);
	}

	/**
	 * Checks if the program files are protected by a download script.
	 * 
	 * @param program
	 *            the program to check.
	 * 
	 * @return true if the program is protected by a download script.
	 * @throws DecodeException
	 * @throws ConnectionDroppedException
	 * @throws IngProtocolException
	 * @throws InterruptedByListenerException
	 * @see Cfs#isFileProtected(String)
	 */
	public boolean isProgramProtectedByDS(Program program) throws DecodeException, ConnectionDroppedException, IngProtocolException, InterruptedByListenerException
	{
		if (program == null)
		{
			throw new MillenniumInternalException("null program");
		}

		return cfs.areFilesProtected(program.getAllCodefileNames());
	}

	/**
	 * Checks if all the program codefiles are present in CFS
	 * 
	 * @param program
	 *            the program
	 * 
	 * @throws DecodeException
	 * @throws ConnectionDroppedException
	 * @throws IngProtocolException
	 * @throws InterruptedByListenerException
	 * 
	 * @return true if all the program codefiles are present in CFS
	 */
	public boolean isProgramComplete(Program program) throws DecodeException, ConnectionDroppedException, IngProtocolException, InterruptedByListenerException
	{
		if (program == null)
		{
			throw new MillenniumInternalException("null program");
		}

		if (!cfs.containsFiles(program.getAllCodefileNames()))
		{
			return false;
		}

		return true;
	}

	/**
	 * Checks the program is not protected, and complete.
	 * 
	 * @param program
	 * @return True if the program is consistent.
	 * @throws DecodeException
	 * @throws ConnectionDroppedException
	 * @throws IngProtocolException
	 * @throws InterruptedByListenerException
	 * @see #isProgramComplete(Program)
	 * @see #isProgramProtectedByDS(Program)
	 */
	public boolean isProgramConsistent(Program program) throws DecodeException, ConnectionDroppedException, IngProtocolException, InterruptedByListenerException
	{
		if (isProgramComplete(program) && !isProgramProtectedByDS(program))
		{
			return true;
		}
		return false;
	}

	/**
	 * Deletes an application from the application configuration file
	 * 
	 * @param configfileName
	 *            the configuration file of the program to delete.
	 * @param applicationName
	 *            Name of the application
	 * @throws RebootRequiredException
	 * @throws DecodeException
	 * @throws InterruptedByListenerException
	 * @throws IngProtocolException
	 * @throws ConnectionDroppedException
	 */
	protected final void deleteApplicationByConfigfile(String configfileName, String applicationName) throws RebootRequiredException, DecodeException, ConnectionDroppedException, InterruptedByListenerException, IngProtocolException
	{
		if (deleteApplicationForbidden)
		{
			logger.warning("Forbidden operation, application " + applicationName + " cannot be deleted in this session!");
			throw new RebootRequiredException("Forbidden operation, application " + applicationName + " cannot be deleted in this session!");
		}

		Application app;
		ConfigfileHeaderData saveFileHeader = null;

		try
		{
			saveFileHeader = (ConfigfileHeaderData) cfs.getProgramFileHeader(configfileName);

			communicator.deleteApplication(null, configfileName, applicationName, 0);
		}
		catch (IngProtocolException e)
		{
			int error = e.getErrorCode();

			// error 16: the application cannot be deleted in the current SSA cycle
			if (error != ErrorDescriptor.ERROR_REBOOTREQUIRED)
			{
				throw e;
			}

			logger.warning("A terminal reboot is necessary to complete the removal of application " + applicationName);
			deleteApplicationForbidden = true;
		}

		// The cache entry and the DFS directory cache are cleared even when the terminal postponed
		// the deletion.
		cacheManage.getCacheCfsManage().removeProgramComplete(configfileName);

		if (saveFileHeader != null)
		{
			app = new Application(this, saveFileHeader, Program.STATUS_ACTIVE);
			if ((app != null) && (dfs != null))
			{
				dfs.clearCachedDirectory(new DfsDirectory(app));
			}
		}
	}

	/**
	 * Deletes a particular version of an application from the application
	 * configuration file
	 * 
	 * @param application
	 *            Application to delete
	 * @throws RebootRequiredException
	 * @throws DecodeException
	 * @throws InterruptedByListenerException
	 * @throws IngProtocolException
	 * @throws ConnectionDroppedException
	 * @throws ForbiddenOperationException
	 */
	protected void deleteApplication(Application application) throws DecodeException, ConnectionDroppedException, IngProtocolException, InterruptedByListenerException, RebootRequiredException, ForbiddenOperationException
	{
		List<Program> appList = getApplicationList();
		String name = application.getName();

		if (!appList.contains(application))
		{
			throw new ForbiddenOperationException("Software '" + name + "' cannot be deleted");
		}

		appList.remove(application);

		// If the application is the only user of its file objects, delete the
		// configfile only
		// Otherwise, delete common file objects only, and leave config file in
		// place

		// build list of non-shared files
		String[] codefileNames = application.getAllCodefileNames();

		ArrayList<String> fileNamesToDelete = new ArrayList<String>(Arrays.asList(codefileNames));

		// remove any common module which is shared with another application
		String[] commonModuleNames = application.getCommonModuleNames();
		List<Program> filteredAppList;
		if (commonModuleNames != null)
		{
			for (int i = 0; i < commonModuleNames.length; i++)
			{
				// A common module still listed by another application is kept.
				filteredAppList = getProgramListContaining(appList, commonModuleNames[i]);
				if (filteredAppList.size() > 0)
				{
					fileNamesToDelete.remove(commonModuleNames[i]);
					logger.info("Common module " + commonModuleNames[i] + " is shared with another application: it will be retained");
				}
			}
		}

		int size = fileNamesToDelete.size();
		Program[] namesakeApps = getPrograms(appList, name);

		// When files are shared or another program has the same name, the files are deleted one by
		// one. In that case the download script must be rewritten so it no longer lists deleted or
		// absent files.
		if ((size < codefileNames.length) || (namesakeApps != null))
		{
			// there are shared files (or other applications with the same
			// name), so delete all files except them, and update the download
			// script if any
			String[] protectedFiles = cfs.getProtectedFilenames();
			if (protectedFiles != null)
			{
				ArrayList<String> newProtectedFiles = new ArrayList<String>();

				for (int j = 0; j < protectedFiles.length; j++)
				{
					boolean found = false;

					for (int i = 0; i < size; i++)
					{
						String fileName = fileNamesToDelete.get(i);

						if (protectedFiles[j].equals(fileName) && cfs.containsFile(fileName))
						{
							cfs.deleteFile(fileName, name);
							found = true;
							break;
						}
					}
					if (!found && cfs.containsFile(protectedFiles[j]))
					{
						newProtectedFiles.add(protectedFiles[j]);
					}
				}

				String[] finalizeScript = new String[newProtectedFiles.size()];
				newProtectedFiles.toArray(finalizeScript);

				// An empty remaining list deletes the script instead of writing an empty one.
				// Whether the delete waits for completion depends on whether the protocol supports
				// command blocks.
				if (finalizeScript.length > 0)
				{
					logger.info("Replace Download Script");
					cfs.createDownloadScript(finalizeScript, 0, true);
				}
				else
				{
					logger.info("Delete Download Script");
					MessageTransmitable protocol = this.getCommunicator().getProtocol();
					boolean useBlocks = protocol.supportsCommandBlocks();
					cfs.deleteDownloadScript(!useBlocks);
				}
			}
			else
			{
				for (int i = 0; i < size; i++)
				{
					String fileName = fileNamesToDelete.get(i);
					if (cfs.containsFile(fileName))
					{
						cfs.deleteFile(fileName, name);
					}
				}
			}

			cacheManage.getCacheCfsManage().removeProgram(application);

			if (dfs != null)
			{
				dfs.clearCachedDirectory(new DfsDirectory(application));
			}
		}
		else
		{
			String configfileName = application.getConfigfileName();

			try
			{
				deleteApplicationByConfigfile(configfileName, name);
			}
			catch (IngProtocolException e)
			{
				int error = e.getErrorCode();

				// Error codes 6 and 8198 are reported as a refused deletion. Any other protocol
				// error propagates as it is.
				if (error != ErrorDescriptor.ERROR_FILENOTFOUND && error != ErrorDescriptor.ERROR_CACHE_FILENOTFOUND)
				{
					throw e;
				}

				throw new ForbiddenOperationException("Software '" + name + "' cannot be deleted");
			}
		}
	}

	/**
	 * Checks if the file is a user application or a debug shared library
	 * 
	 * @param fileName
	 * @return false if the software can not be deleted
	 */
	private boolean isSoftware(String fileName)
	{
		if (!U32File.isUserApplication(fileName) && !U32File.isDebugSharedLibrary(fileName))
		{
			return false;
		}
		
		return true;
	}

	private void deleteUserApplication(String configFileName, String applicationId) throws DecodeException, InterruptedByListenerException, RebootRequiredException, ConnectionDroppedException, IngProtocolException, TokenManagementException,
			ForbiddenOperationException
	{
		Application app = getApplicationByConfigfile(configFileName);
		
		LinkedList<Object> operationList = new LinkedList<Object>();

		if (operationListener != null)
		{
			String[] programFiles = app.getAllCodefileNames();
			String[] protectedFiles = cfs.getProtectedFilenames();
			String[] cfsFiles = cfs.getFileNames();
			
			boolean valid = true;

			// A delete token operation is recorded only when none of the application files is
			// protected by a script and all of them exist in CFS.
			for (int i = 0; protectedFiles != null && i < programFiles.length && valid; i++)
			{
				String prog = programFiles[i];
				for (int j = 0; j < protectedFiles.length; j++)
				{
					if (prog.equals(protectedFiles[j]))
					{
						valid = false;
						break;
					}
				}
			}

			for (int i = 0; i < programFiles.length && valid; i++)
			{
				String prog = programFiles[i];
				boolean exists = false;
				
				for (int j = 0; j < cfsFiles.length; j++)
				{
					if (prog.equals(cfsFiles[j]))
					{
						exists = true;
						break;
					}
				}
				if (!exists)
				{
					valid = false;
					break;
				}
			}

			if (valid)
			{
				addToOperationList(operationList, "DELETE", app.getName(), app.getRevision().toString());
			}
			
			beforeCommit(operationList);
		}
		
		// The SSA core version threshold is parsed from base 36. Newer terminals delete by
		// configuration file, older ones file by file.
		if (this.getTerminalInfo().getSSACoreVersion() >= Integer.parseInt("120", 36))
		{
			deleteApplicationByConfigfile(configFileName, applicationId);
		}
		else
		{
			deleteApplication(app);
		}

		afterCommit(operationList);
		// Status 0 is set after the terminal deletion and the token commit.
		app.setStatus(Program.STATUS_NOTEXISTS); 
	}

	/**
	 * Deletes a Software or an Application from it's Software id/name
	 * 
	 * @param applicationId
	 *            Software id/name
	 * @throws RebootRequiredException
	 * @throws DecodeException
	 * @throws InterruptedByListenerException
	 * @throws ForbiddenOperationException
	 * @throws ConnectionDroppedException
	 * @throws IngProtocolException
	 * @throws TokenManagementException
	 */
	public void deleteSoftware(String applicationId) throws ForbiddenOperationException, DecodeException, InterruptedByListenerException, RebootRequiredException, ConnectionDroppedException, IngProtocolException, TokenManagementException
	{
		String[] configFileName = null;
		String[] codeFiles = null;

		// No software may be deleted while any software configuration file exists.
		if (cfs.getSWConfigNames() != null)
		{
			throw new ForbiddenOperationException("This Software cannot be deleted, because of the presence of a Software Configuration file");
		}

		// The id must be 12 characters long. It is taken as a configuration file name when such a
		// file exists, and otherwise as a program name that may match several configuration files.
		if (applicationId.length() == U32File.NAME_LENGTH)
		{
			if ((cfs.containsFile(applicationId)) && (U32File.isConfigurationFile(applicationId)))
			{
				if (!isSoftware(applicationId))
				{
					throw new ForbiddenOperationException("Software '" + applicationId + "' cannot be deleted");
				}
	
				configFileName = new String[1];
				configFileName[0] = applicationId;
	
				Application app = getApplicationByConfigfile(applicationId);
				codeFiles = app.codefileNames;
				applicationId = app.name;
			}
			else
			{
				List<Program> programList = getProgramList();
				Program[] programs = getPrograms(programList, applicationId);
				int appRef = 0;
	
				if (programs != null)
				{
					for (int i = 0; i < programs.length; i++)
					{
						if (isSoftware(programs[i].configfileName))
						{
							appRef++;
						}
					}
					if (appRef == 0)
					{
						throw new ForbiddenOperationException("Software '" + applicationId + "' cannot be deleted");
					}
	
					configFileName = new String[appRef];
					int index = 0;
					for (int i = 0; i < programs.length; i++)
					{
						if (isSoftware(programs[i].configfileName))
						{
							configFileName[index++] = programs[i].configfileName;
							// codeFiles keeps the files of the last matching program only.
							codeFiles = programs[i].codefileNames;
						}
					}
	
				}
				else
				{
					throw new ForbiddenOperationException("Software '" + applicationId + "' cannot be deleted");
				}
			}
		}
		
		else
		{
			throw new IllegalArgumentException("applicationID parameter is not coherent with U32 name length");
		}
		
		if (!notifier.notifyBeforeProgramDeleted(applicationId))
		{
			throw new InterruptedByListenerException("Software deletion is interrupted by Millennium event listener");
		}

		// A debug shared library is removed by deleting its configuration file and code files
		// directly, bypassing token management.
		if (U32File.isDebugSharedLibrary(configFileName[0]) && (codeFiles != null))
		{
			ConfigfileHeaderData saveFileHeader = (ConfigfileHeaderData) cfs.getProgramFileHeader(configFileName[0]);
			cfs.deleteFile(configFileName[0]);
			cacheManage.getCacheCfsManage().removeProgram(configFileName[0]);

			if (saveFileHeader != null)
			{
				Application appli = new Application(this, saveFileHeader, Program.STATUS_ACTIVE);
				if ((appli != null) && (dfs != null))
				{
					dfs.clearCachedDirectory(new DfsDirectory(appli));
				}
			}
			for (int i = 0; i < codeFiles.length; i++)
			{
				cfs.deleteFile(codeFiles[i]);
			}
		}
		else
		{
			if ((configFileName != null) && (configFileName.length > 0))
			{
				for (int i = 0; i < configFileName.length; i++)
				{
					deleteUserApplication(configFileName[i], applicationId);
				}
			}
		}

		notifier.notifyAfterProgramDeleted(applicationId);
	}

	/**
	 * This function calls {@link #clean(byte)} with CLEAN_CFS
	 * 
	 * @throws DecodeException
	 * @throws ConnectionDroppedException
	 * @throws IngProtocolException
	 * @throws InterruptedByListenerException
	 */
	public void clean() throws DecodeException, ConnectionDroppedException, IngProtocolException, InterruptedByListenerException
	{
		clean(CLEAN_CFS);
	}

	/**
	 * This function cleans the unused or invalid files of the terminal.
	 * 
	 * <p><code>mode</code> can be one or more of the folowing values:
	 * <ul>
	 * <li>A: <code>CLEAN_CFS</code> Delete the files listed in the download
	 * scripts, the software not listed in the software configuration file and
	 * the files that belong to no program;
	 * <li>B: <code>CLEAN_DFS</code> Delete unreferenced directories;
	 * <li>C: <code>CLEAN_ALL</code> both of the above.
	 * </ul>
	 * 
	 * <p>The program list is reloaded from terminal at the end of this function if
	 * some files are deleted.
	 * 
	 * @param mode
	 *            is a bit map to select the function of the command.
	 * @throws IngProtocolException
	 * @throws InterruptedByListenerException
	 * @throws ConnectionDroppedException
	 * @throws DecodeException
	 * @see #getProgramList()
	 * @see #getProgramList(boolean)
	 */
	public void clean(byte mode) throws DecodeException, ConnectionDroppedException, IngProtocolException, InterruptedByListenerException
	{
		boolean doReset = false;

		logger.info("File system cleaning is started");

		List<Program> programList = getProgramList();

		if ((mode & CLEAN_CFS) == CLEAN_CFS)
		{
			logger.info("Code file protection is being cleaned...");
			boolean bCurrentScriptIsPresent = false;

			Cfs.DownloadScriptDescriptor scriptDesc;

			Cfs.DownloadScriptDescriptor[] scriptsList = cfs.getDownloadScripts();

			if (scriptsList != null)
			{
				for (int iLoop = 0; iLoop < scriptsList.length; iLoop++)
				{
					scriptDesc = scriptsList[iLoop];

					logger.info("Cleaning download script content : " + scriptDesc.name);

					if (bCurrentScriptIsPresent == false)
					{
						// Records whether any listed script is the current one. When none is,
						// cleaning by software configuration runs below instead.
						bCurrentScriptIsPresent = cfs.isCurrentDownloadScriptName(scriptDesc.name);
					}

					if (cfs.isCurrentDownloadScriptName(scriptDesc.name))
					{
						if (cfs.containsFile(Cfs.INGESTATE_SWCONFIGFILE_NAME))
						{
							logger.info("Deleting file : " + Cfs.INGESTATE_SWCONFIGFILE_NAME);
							doReset = true;
							cfs.deleteFile(Cfs.INGESTATE_SWCONFIGFILE_NAME, null, true);
						}
					}

					String[] protectedFilenames = scriptDesc.getFilenames();

					for (int i = 0; i < protectedFilenames.length; i++)
					{
						String fileName = protectedFilenames[i];

						boolean bDelete = false;

						// For the current script, every listed file except software configuration
						// files is deleted. For other scripts, every listed file present is
						// deleted.
						if (cfs.isCurrentDownloadScriptName(scriptDesc.name) && cfs.containsFile(fileName) && U32File.isSWConfig(fileName) == false)
						{
							bDelete = true;
						}
						else if (cfs.isCurrentDownloadScriptName(scriptDesc.name) == false && cfs.containsFile(fileName))
						{
							bDelete = true;
						}

						if (bDelete)
						{
							try
							{
								logger.info("Deleting file : " + fileName);

								// For a configuration file, the cache entry and DFS directory are
								// dropped before the file itself, while its header can still be
								// read.
								if (U32File.isConfigurationFile(fileName))
								{
									cacheManage.getCacheCfsManage().removeProgram(fileName);
									ConfigfileHeaderData fileHeader = (ConfigfileHeaderData) cfs.getProgramFileHeader(fileName);

									if (fileHeader != null)
									{
										Application appli = new Application(this, fileHeader, Program.STATUS_ACTIVE);
										if ((appli != null) && (dfs != null))
										{
											DfsDirectory dfsDir = new DfsDirectory(appli);
											dfs.clearCachedDirectory(dfsDir);
											dfs.deleteDirectory(dfsDir);
										}

									}
								}

								cfs.deleteFile(fileName);
							}
							catch (IngProtocolException e)
							{
								// Error codes 6 and 8198 on one file are ignored, so cleaning
								// continues with the next file.
								if (e.getErrorCode() != ErrorDescriptor.ERROR_FILENOTFOUND && e.getErrorCode() != ErrorDescriptor.ERROR_CACHE_FILENOTFOUND)
								{
									throw e;
								}
							}
							doReset = true;
						}
					}

					if (cfs.isCurrentDownloadScriptName(scriptDesc.name))
					{
						if (cfs.getCurrentDownloadScriptName() != null)
						{
							logger.info("Deleting file : " + scriptDesc.name);
							cfs.deleteDownloadScript(true);
							doReset = true;
						}
					}
					else
					{
						if (cfs.containsFile(scriptDesc.name))
						{
							logger.info("Deleting file : " + scriptDesc.name);
							cfs.deleteFile(scriptDesc.name);
							doReset = true;
						}
					}
				}
			}

			if (bCurrentScriptIsPresent == false)
			{
				Cfs.SWConfigDescriptor swCfgDesc = cfs.getActualConfiguration();

				if (swCfgDesc != null)
				{
					logger.info("Cleaning software not listed in sofware config file");

					String[] swConfig = swCfgDesc.getFilenames();
					ArrayList<String> lSwConfig = new ArrayList<String>();
					for (int i = 0; i < swConfig.length; i++)
					{
						lSwConfig.add(swConfig[i]);
					}

					String terminalFilenames[] = cfs.getFileNames();

					for (int i = 0; i < terminalFilenames.length; i++)
					{
						String fileName = terminalFilenames[i];

						// Configuration files outside the active software configuration are
						// deleted with their code files, user applications excepted.
						if (!lSwConfig.contains(fileName) && U32File.isConfigurationFile(fileName) && !U32File.isUserApplication(fileName))
						{
							ProgramFileHeaderData header;
							header = cfs.getProgramFileHeader(fileName);
							String[] codefileNames = (header == null) ? new String[0] : ((ConfigfileAdditionalData) header.getAdditionalData()).getConfigurationTemplate().getCodefileNames();

							try
							{
								logger.info("Deleting file : " + fileName);
								cfs.deleteFile(fileName);
								cacheManage.getCacheCfsManage().removeProgram(fileName);

								if (header != null)
								{
									Application appli = new Application(this, (ConfigfileHeaderData) header, Program.STATUS_ACTIVE);
									if ((appli != null) && (dfs != null))
									{
										dfs.clearCachedDirectory(new DfsDirectory(appli));
									}
								}

								for (int j = 0; j < codefileNames.length; j++)
								{
									logger.info("Deleting file : " + codefileNames[j]);
									cfs.deleteFile(codefileNames[j]);
								}
							}
							catch (IngProtocolException e)
							{
								if (e.getErrorCode() != ErrorDescriptor.ERROR_FILENOTFOUND)
								{
									throw e;
								}
							}

							doReset = true;
						}
					}
				}

				if (cfs.containsFile(Cfs.INGESTATE_SWCONFIGFILE_NAME))
				{
					logger.info("Deleting file : " + Cfs.INGESTATE_SWCONFIGFILE_NAME);
					doReset = true;
					cfs.deleteFile(Cfs.INGESTATE_SWCONFIGFILE_NAME, null, true);
				}
			}

			logger.info("Program completeness is being checked...");
			programList = getProgramList();

			if (programList != null)
			{
				String[] fileNames = cfs.getFileNames();
				if (fileNames != null)
				{
					for (int i = 0; i < fileNames.length; i++)
					{
						// OS additional configuration and add-on files, firmware, fonts, kernels,
						// software configuration files and download scripts belong to no program
						// and are never deleted as orphans.
						if ((U32File.isOsFile(fileNames[i]) && (U32File.isAdditionalConfig(fileNames[i]) || U32File.isAddOn(fileNames[i]))) || U32File.isFirmware(fileNames[i]) || U32File.isFont(fileNames[i]) || U32File.isKernel(fileNames[i])
								|| U32File.isSWConfig(fileNames[i]) || U32File.isDownloadScript(fileNames[i]))
						{
							continue;
						}

						// Any other file listed by no program is deleted as incomplete or stray.
						if (getProgramListContaining(programList, fileNames[i]).size() == 0)
						{

							logger.info("Deleting file : " + fileNames[i]);
							cfs.deleteFile(fileNames[i]);
							doReset = true;
						}

					}
				}
			}
		}

		if (((mode & CLEAN_DFS) == CLEAN_DFS) && (dfs != null))
		{
			logger.info("Unreferenced directories is being checked...");

			ArrayList<DfsFile> unreferencedDirectoriesList = getUnreferencedDirectories(Millennium.UNREF_APP_DIR);

			for (int i = 0; i < unreferencedDirectoriesList.size(); i++)
			{
				try
				{
					logger.info("Deleting unreferenced directory " + unreferencedDirectoriesList.get(i).getName());

					dfs.deleteRootDirectory(unreferencedDirectoriesList.get(i).getName());
					doReset = true;
				}
				catch (Exception e)
				{
				}
			}
		}

		logger.info("File system cleaning is completed");

		// The program list is reloaded only if something was deleted.
		if (doReset)
		{
			cacheManage.getCacheCfsManage().updateProgramList();
		}
	}

	/**
	 * Gets the list of the unreferenced DFS root directories
	 * 
	 * @param mode
	 * @return unreferenced Directories list
	 * @throws DecodeException
	 * @throws ConnectionDroppedException
	 * @throws IngProtocolException
	 * @throws InterruptedByListenerException
	 */
	public ArrayList<DfsFile> getUnreferencedDirectories(byte mode) throws DecodeException, ConnectionDroppedException, IngProtocolException, InterruptedByListenerException
	{
		ArrayList<DfsFile> unreferencedDirectoriesList = new ArrayList<DfsFile>();

		ArrayList<String> confFileList = new ArrayList<String>();

		if (dfs != null)
		{
			List<Program> appList = getApplicationList();
			for (int i = 0; i < appList.size(); i++)
			{
				confFileList.add(appList.get(i).getName());
			}

			ArrayList<DfsFile> rootList = dfs.getRootDirectories(mode);

			for (int i = 0; i < rootList.size(); i++)
			{
				DfsFile rootFile = rootList.get(i);

				// A root directory is unreferenced when no application has that name.
				if (!confFileList.contains(rootFile.getName()))
				{
					unreferencedDirectoriesList.add(new DfsFile(rootFile.getName(), rootFile.getSize(), rootFile.getDateTime(), rootFile.isDirectory(), rootFile.isLocalFile()));
				}
			}
		}

		return unreferencedDirectoriesList;
	}

	/**
	 * Updates the file lists from the terminal. After calling this method the
	 * DFS root directory information should be updated from the terminal.
	 * <p>
	 * Clear the Dfs cache. After calling this method the DFS root directory
	 * information will be retrieved from the terminal and not a cache.
	 * 
	 * @throws DecodeException
	 * @throws ConnectionDroppedException
	 * @throws IngProtocolException
	 * @throws InterruptedByListenerException
	 */
	public void refresh() throws DecodeException, ConnectionDroppedException, IngProtocolException, InterruptedByListenerException
	{
		cacheManage.getCacheCfsManage().updateProgramList();

		if (dfs != null)
		{
			dfs.resetCache();
		}
	}

	/**
	 * Disconnect from the terminal abandoning any in-progress operation without
	 * changing anything in the terminal.
	 * 
	 * This opperation must be the last one called on the Millennium object.
	 * 
	 * @throws InterruptedByListenerException
	 * @throws ConnectionDroppedException
	 * @throws DecodeException
	 * @throws IngProtocolException
	 */
	public void close() throws InterruptedByListenerException, ConnectionDroppedException, DecodeException, IngProtocolException
	{
		if (!notifier.notifyBeforeDisconnected())
		{
			throw new InterruptedByListenerException("Disconnecting is interrupted by Millennium event listener");
		}

		communicator.disconnect();

		notifier.notifyAfterDisconnected();

		if (operationListener != null)
		{
			operationListener.close();
			operationListener = null;
		}
		reset();
	}

	/**
	 * Disconnect from the terminal abandoning any in-progress operation without
	 * changing anything in the terminal.
	 * 
	 * This opperation must be the last one called on the Millennium object.
	 * 
	 * @param terminalBehaviour <code>TERMINAL_REBOOT</code> = Reboot the
	 *            terminal between two command processing,
	 *            <code>TERMINAL_DEFRAG</code> = Perform terminal file system
	 *            defragmentation / reboot the terminal between two command
	 *            processing, <code>TERMINAL_RECONNECT</code> = Reconnection and
	 *            authentication Support after the reboot
	 * @throws InterruptedByListenerException
	 * @throws ConnectionDroppedException
	 * @throws DecodeException
	 * @throws IngProtocolException
	 */
	public void close(byte terminalBehaviour) throws InterruptedByListenerException, ConnectionDroppedException, DecodeException, IngProtocolException
	{
		// check if input parameter for close() is valid ?
		if (terminalBehaviour > (TERMINAL_REBOOT | TERMINAL_DEFRAG | TERMINAL_RECONNECT))
		{
			throw new IllegalArgumentException("Terminal behaviour parameter : Outside value.");
		}

		if (!notifier.notifyBeforeDisconnected())
		{
			throw new InterruptedByListenerException("Disconnecting is interrupted by Millennium event listener");
		}

		// if current Terminal SSA version (unknown when the IngeTrust check closes before identification: the newer close)
		if (this.getTerminalInfo() != null && this.getTerminalInfo().getSSACoreVersion() < Integer.parseInt("250", 36))
		{
			boolean reboot = (terminalBehaviour & TERMINAL_REBOOT) == TERMINAL_REBOOT;
			boolean defrag = (terminalBehaviour & TERMINAL_DEFRAG) == TERMINAL_DEFRAG;
			boolean reconnect = (terminalBehaviour & TERMINAL_RECONNECT) == TERMINAL_RECONNECT;

			if ((defrag && reconnect) || // Reboot and defrag, and restart session
					(defrag && !reconnect) || // Defrag without restart session
					(reboot && !defrag && reconnect) ||  // Restart session without defrag
					(!reboot && !defrag && reconnect)) // Just restart session
			{
				// Every combination that asks for defragmentation or reconnection runs a CFS
				// defragmentation on older terminals.
				communicator.defragCfsVolume();
			}
			else if (reboot && !defrag && !reconnect)
			{
				// just reboot the terminal: create and delete an empty
				// download script
				String[] fileNames = {};
				communicator.createDownloadScript("0DWNLD90ING3", fileNames, 0, null);
				communicator.deleteCodeFile("0DWNLD90ING3", "CFS:", null, 0, true);
				communicator.disconnect(TERMINAL_BEHAVIOUR_BACKWARD);
			}
			else if (!reboot && !defrag && !reconnect)
			{
				// just disconnect
				communicator.disconnect(TERMINAL_BEHAVIOUR_BACKWARD);
			}

		} // terminal SSA version is >= 250
		else
		{
			MessageTransmitable protocol = this.getCommunicator().getProtocol();
			// Bit 0 is always set. Bit 1 is added for the maintenance service protocol. A
			// defragmentation request also sets the reboot request bit.
			byte closeMode = BIT0_BACKWARD_COMPATIBILITY;

			// close() is initiator
			if (protocol instanceof MaintenanceServiceProtocol)
			{
				closeMode |= BIT1_NOT_INFORM_CALLER;
			}

			if ((terminalBehaviour & TERMINAL_REBOOT) == TERMINAL_REBOOT)
			{
				closeMode |= BIT3_REBOOT_REQUEST;
			}

			if ((terminalBehaviour & TERMINAL_DEFRAG) == TERMINAL_DEFRAG)
			{
				closeMode |= (BIT2_DEFRAG_REQUEST | BIT3_REBOOT_REQUEST);
			}

			communicator.disconnect(closeMode);

			try
			{
				if (protocol instanceof MaintenanceServiceProtocol)
				{
					MaintenanceServiceProtocol msp = (MaintenanceServiceProtocol) protocol;
					if ((terminalBehaviour & TERMINAL_RECONNECT) == TERMINAL_RECONNECT)
					{
						// For reconnection the maintenance service protocol gets the value 10,
						// otherwise the plain disconnect.
						msp.disconnect(10);
					}
					else
					{
						msp.disconnect();
					}
				}
				else if (protocol instanceof LocalDownloadProtocol)
				{
					LocalDownloadProtocol ldp = (LocalDownloadProtocol) protocol;
					ldp.disconnect();
				}
				else if (protocol instanceof LocalDownloadProtocolJComm)
				{
					LocalDownloadProtocolJComm ldp = (LocalDownloadProtocolJComm) protocol;
					ldp.disconnect();
				}
			}
			catch (InvalidDataException e)
			{
				logger.finest(e.getMessage());
				// InvalidDataException while closing the transport returns before notifying
				// listeners, closing the operation listener or resetting state.
				return;
			}
			catch (InterruptedException e)
			{
				throw new ConnectionDroppedException(e, e.getMessage());
			}
			catch (IOException e)
			{
				throw new ConnectionDroppedException(e, e.getMessage());
			}
		}

		notifier.notifyAfterDisconnected();

		if (operationListener != null)
		{
			operationListener.close();
			operationListener = null;
		}
		reset();
	}

	/**
	 * Adds a Millennium event listener. An instance which is both a
	 * <code>MillenniumEventListener</code> and a
	 * <code>CfsEventListener</code> can be added at the same time.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void addMillenniumEventListener(EventListener listener)
	{
		// One listener may implement several listener interfaces and is registered with each
		// matching component. CFS and DFS registrations are skipped when those components do not
		// exist.
		if (listener instanceof MillenniumEventListener)
		{
			notifier.addEventListener((MillenniumEventListener) listener);
		}
		if ((listener instanceof CfsEventListener) && (cfs != null))
		{
			cfs.addEventListener((CfsEventListener) listener);
		}
		if ((listener instanceof DfsEventListener) && (dfs != null))
		{
			dfs.addEventListener((DfsEventListener) listener);
		}
		if (listener instanceof DataTxEventListener)
		{
			communicator.addEventListener((DataTxEventListener) listener);
		}
	}

	/**
	 * Removes a Millennium event listener. A
	 * <code>MillenniumEventListener</code> and a
	 * <code>CfsEventListener</code> listener can be removed at the same
	 * time.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void removeMillenniumEventListener(EventListener listener)
	{
		if (listener instanceof MillenniumEventListener)
		{
			notifier.removeEventListener((MillenniumEventListener) listener);
		}
		if ((listener instanceof CfsEventListener) && (cfs != null))
		{
			cfs.removeEventListener((CfsEventListener) listener);
		}
		if ((listener instanceof DfsEventListener) && (dfs != null))
		{
			dfs.removeEventListener((DfsEventListener) listener);
		}
		if (listener instanceof DataTxEventListener)
		{
			communicator.removeEventListener((DataTxEventListener) listener);
		}
	}

	/**
	 * 
	 * Removes all the Millennium event listener, that are linked to the current
	 * Millennium object.
	 */
	public void removeAllMillenniumEventListeners()
	{
		notifier.removeAllEventListeners();
		if (dfs != null)
			dfs.removeAllEventListeners();
		if (cfs != null)
			cfs.removeAllEventListeners();
		communicator.removeAllEventListeners();
	}

	/**
	 * Adds an error recovery listener.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void addRetryEventListener(RetryEventListener listener)
	{
		retryNotifier.addEventListener(listener);
		if (cfs != null)
		{
			cfs.addRetryEventListener(listener);
		}
		if (dfs != null)
		{
			dfs.addRetryEventListener(listener);
		}
	}

	/**
	 * Removes a error recovery listener.
	 * 
	 * @param listener
	 *            the listener
	 */
	public boolean removeRetryEventListener(RetryEventListener listener)
	{
		// The return value comes from the retry notifier only.
		if (cfs != null)
		{
			cfs.removeRetryEventListener(listener);
		}
		if (dfs != null)
		{
			dfs.removeRetryEventListener(listener);
		}
		return retryNotifier.removeRetryEventListener(listener);
	}

	/**
	 * Removes all error recovery listeners.
	 */
	public void removeAllRetryEventListeners()
	{
		if (cfs != null)
		{
			cfs.removeAllRetryEventListeners();
		}
		if (dfs != null)
		{
			dfs.removeAllRetryEventListeners();
		}
		retryNotifier.removeAllRetryEventListeners();
	}

	/**
	 * The <code>CheckDescriptor</code> class describes the failures reported by
	 * a check operation on the CFS.
	 * 
	 * <p>
	 * Each of the components of this class provide different information about
	 * the condition of the CFS. These components are null of they are empty.
	 * They can be recovered via the methods:
	 * <ul>
	 * <li><code>getProtectedFilenames()</code>: names of the program files
	 * protected by a download script.
	 * <li><code>getInvalidFilenames()</code>: names of invalid program files
	 * <li><code>getIncompleteProgramFilenames()</code>: names of program files
	 * not completely down-loaded in the CFS
	 * </ul>
	 */
	public class CheckDescriptor
	{
		private String[] protectedFilenames;

		private String[] invalidFilenames;

		private String[] incompleteProgramFilenames;

		CheckDescriptor(String[] protectedFilenames, String[] invalidFilenames, String[] incompleteProgramFilenames)
		{

			this.protectedFilenames = protectedFilenames;
			this.invalidFilenames = invalidFilenames;
			this.incompleteProgramFilenames = incompleteProgramFilenames;
		}

		/**
		 * Returns the names of the program files protected by a download script
		 * 
		 * @return the file names
		 */
		public String[] getProtectedFilenames()
		{
			return protectedFilenames;
		}

		/**
		 * Returns the names of invalid program files
		 * 
		 * @return the file names
		 */
		public String[] getInvalidFilenames()
		{
			return invalidFilenames;
		}

		/**
		 * Returns the names of the program files not completely down-loaded in
		 * the CFS
		 * 
		 * @return the file names
		 */
		public String[] getIncompleteProgramFilenames()
		{
			return incompleteProgramFilenames;
		}

		@Override
		public String toString()
		{
			StringBuffer sBuf = new StringBuffer();

			sBuf.append("protectedFiles={");
			if (protectedFilenames != null)
			{
				for (int i = 0; i < protectedFilenames.length; i++)
				{
					if (i > 0)
					{
						sBuf.append(", ");
					}
					sBuf.append(protectedFilenames[i]);
				}
			}
			else
			{
				sBuf.append("none");
			}
			sBuf.append("}; ");

			sBuf.append("invalidFiles={");
			if (invalidFilenames != null)
			{
				for (int i = 0; i < invalidFilenames.length; i++)
				{
					if (i > 0)
					{
						sBuf.append(", ");
					}
					sBuf.append(invalidFilenames[i]);
				}
			}
			else
			{
				sBuf.append("none");
			}
			sBuf.append("}; ");

			sBuf.append("incompleteProgramFiles={");
			if (incompleteProgramFilenames != null)
			{
				for (int i = 0; i < incompleteProgramFilenames.length; i++)
				{
					if (i > 0)
					{
						sBuf.append(", ");
					}
					sBuf.append(incompleteProgramFilenames[i]);
				}
			}
			else
			{
				sBuf.append("none");
			}
			sBuf.append("}; ");

			return sBuf.toString();
		}
	}

	/**
	 * Determines whether or not the developer mode property is true.
	 * 
	 * @return the developer mode property of this Millennium instance
	 */
	public boolean isDeveloperMode()
	{
		// Only a value that Boolean.parseBoolean accepts as true enables developer mode. A missing
		// property means false.
		if (developerModeProperty == null)
		{
			return false;
		}
		if (Boolean.parseBoolean(developerModeProperty))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Method that calculates the block size to 4KB
	 * 
	 * @param size
	 *            the size of the file to download
	 * 
	 * @return the 4KB size block
	 */
	private int calculateBlockSize(int size)
	{
		// Rounds a size up to the next multiple of 4096 bytes, since CFS space is counted in 4 KB
		// blocks. For example 5000 gives 8192, 8192 stays 8192, and 0 stays 0.
		int blockOf4KB = size / 4096;

		if (blockOf4KB * 4096 < size)
		{
			size = (blockOf4KB + 1) * 4096;
		}
		return size;
	}

	/**
	 * Compare the file size and the available memory
	 * 
	 * @param size
	 *            the size of the file to download
	 * @throws DecodeException
	 * @throws InterruptedByListenerException
	 * @throws RebootRequiredException
	 * @throws IngProtocolException
	 * @throws ConnectionDroppedException
	 */
	private void checkAvailableMemory(int size) throws DecodeException, InterruptedByListenerException, RebootRequiredException, IngProtocolException, ConnectionDroppedException
	{
		// A size of 0 still fails when virtualFreeMemory is 0 or negative, which is how the
		// no-argument overload checks whether the running budget has gone below zero.
		if (size >= virtualFreeMemory)
		{
			// When the request fits once dirty memory is reclaimed, the terminal is closed with
			// defragmentation and reconnection, and the caller must reconnect after the
			// defragmentation. For example free=4096, dirty=8192, size=10000 takes this branch.
			// Size=20000 falls through to the volume-full error.
			if (size <= (virtualFreeMemory + dirtyMemory))
			{
				close((byte) (TERMINAL_DEFRAG | TERMINAL_RECONNECT));
				throw new RebootRequiredException(
						"CFS has not enough amount of free erased memory to allocate required space: free=" + virtualFreeMemory + (size == 0 ? "" : ", required=" + size)
								+ ".\nHowever there will be enough memory if popup CFS ==> Auto defragmetation is started.\nWhen it finishes connect to terminal and continue process");
			}

			throw new IngVolumeFullException(
					"MNT",
					"CFS has not enough amount of memory to allocate required space: free=" + (virtualFreeMemory + dirtyMemory) + (size == 0 ? "" : ", required=" + size) + ".\nTerminal not updatable with this package.",
					ErrorDescriptor.ERROR_CACHE_VOLUMEFULL);
		}
	}

	/**
	 * Compare the file size and the available memory
	 * 
	 * @throws InterruptedByListenerException
	 * @throws DecodeException
	 * @throws IngProtocolException
	 * @throws RebootRequiredException
	 * @throws ConnectionDroppedException
	 */
	private void checkAvailableMemory() throws InterruptedByListenerException, DecodeException, IngProtocolException, RebootRequiredException, ConnectionDroppedException
	{
		checkAvailableMemory(0);
	}

	/**
	 * Return a list of files to remove (files of the existent application that
	 * must not appear in the new package version) when updating/replacing the
	 * application
	 * 
	 * @param applicationId
	 * 
	 * @param codefiles
	 * 
	 * @param type
	 * 
	 * @return List of files to remove
	 * @throws InterruptedByListenerException
	 * @throws DecodeException
	 * @throws ConnectionDroppedException
	 * @throws IngProtocolException
	 */
	private Vector<String> findApplicationFilesToRemove(Uc32SoftwarePackage desc, String applicationId, ArrayList<CodeFile> codefiles, SoftwareType type) throws InterruptedByListenerException, DecodeException, ConnectionDroppedException,
			IngProtocolException
	{
		Vector<String> vFilesToRemove = new Vector<String>();

		// package app file names
		Vector<String> vPkgAppFileNames = new Vector<String>();

		// common module file names of the package app
		Vector<String> vCommonFilePkgFileName = new Vector<String>();

		// app file names
		String[] appFileNames = null;

		String configFilename = null;

		for (CodeFile cFile : codefiles)
		{
			String fileName = cFile.getTarget().getLocation();

			vPkgAppFileNames.add(fileName);

			if (U32File.isConfigurationFile(fileName))
			{
				configFilename = fileName;
			}

			if (U32File.isCommonModule(fileName) && !(vCommonFilePkgFileName.contains(fileName)))
			{
				vCommonFilePkgFileName.add(fileName);
			}
		}

		Application oldApplication = findApplication(applicationId);

		if (oldApplication != null)
		{
			// Files of the installed application that are missing from the new package are
			// removed. Common modules are excluded here and decided below.
			String[] oldApplicationFilenames = oldApplication.getAllCodefileNames();
			for (String filename : oldApplicationFilenames)
			{
				if (!vPkgAppFileNames.contains(filename) && !(U32File.isCommonModule(filename)))
				{
					vFilesToRemove.add(filename);
				}
			}
		}

		try
		{
			appFileNames = cfs.getAppFileNames();
		}
		catch (Exception e)
		{
		}

		if (appFileNames != null)
		{
			for (String appfilename : appFileNames)
			{
				// A common module is removed only when both the installed and the new application
				// are not system ones, or the package has no files. It must also be unused by the
				// new package and used only by applications this package installs. Otherwise every
				// installed application file missing from the package is removed.
				if (((!U32File.isSystemBusinessApplication(configFilename)) && (!U32File.isSystemApplication(configFilename))) || ((!U32File.isSystemBusinessApplication(appfilename)) && (!U32File.isSystemApplication(appfilename)))
						|| (vPkgAppFileNames.size() == 0))
				{

					if (U32File.isCommonModule(appfilename))
					{
						if ((vCommonFilePkgFileName.size() != 0) && !(vCommonFilePkgFileName.contains(appfilename)))
						{
							try
							{
								int count = 0;

								List<Application> appList = getApplicationContaining(appfilename);

								if (appList != null)
								{
									for (Application app : appList)
									{
										ArrayList<com.alnolix.packagemanager.uc32.Application> applications = desc.getApplications();

										if (applications != null)
										{
											for (com.alnolix.packagemanager.uc32.Application application : applications)
											{
												if (app.getName().equals(application.getId()))
												{
													count++;
												}
											}
										}
									}

									// The module is removed only if every application using it is
									// in this package, so shared modules survive.
									if (count == appList.size())
									{
										vFilesToRemove.add(appfilename);
									}
								}
							}
							catch (Exception e)
							{
							}
						}
					}
				} // configFile
				else
				{
					if (!vPkgAppFileNames.contains(appfilename) && !vFilesToRemove.contains(appfilename))
					{
						vFilesToRemove.add(appfilename);
					}
				}
			}
		}

		return vFilesToRemove;
	}

	/**
	 * Test if a string exist in string array
	 * 
	 * @param strArray
	 * @param fileName
	 * @return true if the string is found
	 */
	private boolean fileExistsInStringArray(String[] strArray, String fileName)
	{
		if (strArray == null)
		{
			return false;
		}

		for (String item : strArray)
		{
			if (item.equals(fileName))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Compare the hash of the file in the terminal with the one in the package
	 * 
	 * @param packageParser
	 * @param codefile
	 * @return true if the hashes are identical
	 * @throws DecodeException
	 * @throws ConnectionDroppedException
	 * @throws IngProtocolException
	 * @throws InterruptedByListenerException
	 */
	private boolean isHashIdentical(Uc32PackageParser packageParser, CodeFile codefile) throws DecodeException, ConnectionDroppedException, IngProtocolException, InterruptedByListenerException
	{
		// Compares the hash in the terminal file header with the hash in the header of the
		// packaged file.
		byte[] terminalHash = cfs.getProgramFileHeader(codefile.getTarget().getLocation()).getHash().getData();
		byte[] data = packageParser.getFileContent(codefile.getSource().getLocation());
		byte[] packageHash = Communicator.getProgramFileHeader(new ByteArrayInputStream(data)).getHash().getData();

		if (Arrays.equals(terminalHash, packageHash))
		{
			return true;
		}

		return false;
	}

	/**
	 * Find the package location for download the put filename, with the asked
	 * type (0 normal, 1 compressed, 2 delta)
	 * 
	 * @param cFile
	 * @param type
	 * @return the package location
	 */
	private String findPackageLocation(CodeFile cFile, int type)
	{
		String pkgLocation = null;

		ArrayList<Delta> deltaList = cFile.getDelta();
		Compressed compressedFile = cFile.getCompressed();

		if (type == FileSystem.FILETYPE_DELTA)
		{
			if (deltaList != null)
			{
				for (Delta deltaFile : deltaList)
				{
					// A delta is usable only if its ancestor file is on the terminal. The first
					// such delta is taken.
					if ((lTerminalFiles != null) && lTerminalFiles.contains(deltaFile.getAncestor()))
					{
						pkgLocation = deltaFile.getLocation();
						break;
					}
				}
			}
		}
		else if (type == FileSystem.FILETYPE_NORMAL_COMPRESSED_ZIP)
		{
			if (compressedFile != null)
			{
				pkgLocation = compressedFile.getLocation();
			}
		}
		else if (type == FileSystem.FILETYPE_NORMAL_UNCOMPRESSED)
		{
			pkgLocation = cFile.getSource().getLocation();
		}
		return pkgLocation;
	}

	/**
	 * Download a code file in CFS, in delta, compressed or normal mode
	 * 
	 * @param packageParser
	 * @param cFile
	 * @param oldFileName
	 * @throws DecodeException
	 * @throws IngProtocolException
	 * @throws ConnectionDroppedException
	 * @throws InterruptedByListenerException
	 */
	private void downloadFile(Uc32PackageParser packageParser, CodeFile cFile, String oldFileName) throws DecodeException, IngProtocolException, ConnectionDroppedException, InterruptedByListenerException
	{
		String fileName;

		String pkgLocation = null;
		int type = FileSystem.FILETYPE_NORMAL_UNCOMPRESSED;

		fileName = cFile.getTarget().getLocation();
		String descendantPkgLocation = findPackageLocation(cFile, FileSystem.FILETYPE_NORMAL_UNCOMPRESSED);
		String deltaPkgLocation = findPackageLocation(cFile, FileSystem.FILETYPE_DELTA);
		String compressedPkgLocation = findPackageLocation(cFile, FileSystem.FILETYPE_NORMAL_COMPRESSED_ZIP);

		// check SSA version or UC32 version included in SSA
		if (((ssaWwVersion == null) && (this.getTerminalInfo().getSSACoreVersion() > Integer.parseInt("170", 36))) || ((ssaWwVersion != null) && (ssaWwVersion.compareTo(RevisionData.createRevision("5.00")) < 0)) || (ssaWwVersion != null)
				&& (ssaWwVersion.compareTo(RevisionData.createRevision("5.10")) >= 0))
		{
			if (deltaPkgLocation != null)
			{
				pkgLocation = deltaPkgLocation;
				type = FileSystem.FILETYPE_DELTA;
				logger.info("Downloading file " + cFile.getTarget().getLocation() + " (Delta mode)");
			}
			else if (compressedPkgLocation != null)
			{
				pkgLocation = compressedPkgLocation;
				type = FileSystem.FILETYPE_NORMAL_COMPRESSED_ZIP;
				logger.info("Downloading file " + cFile.getTarget().getLocation() + " (Compressed mode)");
			}
			else
			{
				pkgLocation = descendantPkgLocation;
				logger.info("Downloading file " + cFile.getTarget().getLocation());
			}
		}
		else
		{
			pkgLocation = descendantPkgLocation;
			if ((deltaPkgLocation == null) && (compressedPkgLocation == null))
			{
				logger.info("Downloading file " + cFile.getTarget().getLocation());
			}
			else
			{
				logger.info(
						"Downloading file " + cFile.getTarget().getLocation() + " - (The SSA version does not support Delta/Compressed)");
			}
		}

		while (true)
		{
			byte[] buf = packageParser.getFileContent(pkgLocation);
			ByteArrayInputStream bais = new ByteArrayInputStream(buf);

			try
			{

				cfs.downloadFile(fileName, getApplicationFromMap(fileName), bais, buf.length, type, oldFileName);
				break;
			}
			catch (IngProtocolException e)
			{
				// A failed delta download is retried compressed, or plain if there is no
				// compressed form. A failed compressed download is retried plain. A plain failure
				// propagates, so the loop makes at most three attempts.
				if (type == FileSystem.FILETYPE_DELTA)
				{
					logger.fine("Exception '" + e.getClass().getName() + "' catched with message : '" + e.getMessage() + "'");
					if (compressedPkgLocation != null)
					{
						type = FileSystem.FILETYPE_NORMAL_COMPRESSED_ZIP;
						pkgLocation = compressedPkgLocation;
						logger.info("Delta file download did not succeed. Trying to download file " + cFile.getTarget().getLocation() + " in compressed mode");
					}
					else
					{
						type = FileSystem.FILETYPE_NORMAL_UNCOMPRESSED;
						pkgLocation = descendantPkgLocation;
						logger.info("Delta file download did not succeed. Trying to download file " + cFile.getTarget().getLocation() + " in normal mode");
					}
				}
				else if (type == FileSystem.FILETYPE_NORMAL_COMPRESSED_ZIP)
				{
					logger.fine("Exception '" + e.getClass().getName() + "' catched with message : '" + e.getMessage() + "'");
					type = FileSystem.FILETYPE_NORMAL_UNCOMPRESSED;
					pkgLocation = descendantPkgLocation;
					logger.info("Compressed file download did not succeed. Trying to download file " + cFile.getTarget().getLocation() + " in normal mode");
				}
				else
				{
					throw e;
				}
			}
		}
	}

	/**
	 * Download Dfs file, in compressed or normal mode
	 * 
	 * @param packageParser
	 * @param dfsFile
	 * @param dfsPath
	 * @throws PackageException
	 * @throws DecodeException
	 * @throws ConnectionDroppedException
	 * @throws IngProtocolException
	 * @throws InterruptedByListenerException
	 */
	private void downloadDfsFile(Uc32PackageParser packageParser, DataFile dfsFile, DfsPath dfsPath, boolean fileExists) throws PackageException, DecodeException, ConnectionDroppedException, IngProtocolException, InterruptedByListenerException
	{
		if (dfs == null)
		{
			return;
		}

		String dfsFileToDownload = null;

		// default mode
		int type = FileSystem.FILETYPE_NORMAL_UNCOMPRESSED;

		String fileName = dfsFile.getTarget().getLocation();

		String compressedDfsFileLocation = null;
		String dfsFileLocation = dfsFile.getSource().getLocation();

		// check SSA version or UC32 version included in SSA
		if (((ssaWwVersion == null) && (this.getTerminalInfo().getSSACoreVersion() > Integer.parseInt("170", 36))) || ((ssaWwVersion != null) && (ssaWwVersion.compareTo(RevisionData.createRevision("5.00")) < 0)) || (ssaWwVersion != null)
				&& (ssaWwVersion.compareTo(RevisionData.createRevision("5.10")) >= 0))
		{

			if (dfsFile.getCompressed() != null)
			{
				compressedDfsFileLocation = dfsFile.getCompressed().getLocation();
			}

			if (compressedDfsFileLocation != null)
			{
				dfsFileToDownload = compressedDfsFileLocation;
				type = FileSystem.FILETYPE_NORMAL_COMPRESSED_ZIP;
				logger.info("Downloading file " + fileName + " (Compressed mode)");
			}
			else
			{
				dfsFileToDownload = dfsFileLocation;
				logger.info("Downloading file " + fileName);
			}

		}
		else
		{
			// dfsFile does not include compressed file
			dfsFileToDownload = dfsFileLocation;
			logger.info("Downloading file " + fileName + " - (The SSA version does not support download of Dfs Compressed files)");
		}

		while (true)
		{
			try
			{
				byte[] dataFile = packageParser.getFileContent(dfsFileToDownload);
				if (dataFile == null)
				{
					throw new PackageException("File '" + dfsFileToDownload + "' was not found in the package.");
				}

				InputStream is = new ByteArrayInputStream(dataFile);

				DatafileInputStreamProvider provider = new DatafileInputStreamProvider(dfsPath.getPath(), dfsFileToDownload, is, type);

				// An existing DFS file is passed as the name to replace.
				if (fileExists)
				{
					getDfs().downloadFile(dfsPath, provider, true, dfsPath.getFileName());
				}
				else
				{
					getDfs().downloadFile(dfsPath, provider, true, null);
				}

				break;
			}
			catch (IngProtocolException e)
			{
				// A failed compressed DFS download is retried once in plain mode. A plain failure
				// propagates.
				if (type == FileSystem.FILETYPE_NORMAL_COMPRESSED_ZIP)
				{
					logger.fine("Exception '" + e.getClass().getName() + "' catched with message : '" + e.getMessage() + "'");
					type = FileSystem.FILETYPE_NORMAL_UNCOMPRESSED;
					dfsFileToDownload = dfsFileLocation;
					logger.info("Compressed file download did not succeed. Trying to download file " + fileName + " in normal mode");
				}
				else
				{
					throw e;
				}
			}
		}
	}

	/**
	 * Download Platform Extra Files
	 * 
	 * @param packageParser
	 * @param platformExtraFile
	 * @throws DecodeException
	 * @throws IngProtocolException
	 * @throws ConnectionDroppedException
	 * @throws InterruptedByListenerException
	 */
	private void downloadPlatformExtraFile(Uc32PackageParser packageParser, CodeFile platformExtraFile) throws DecodeException, IngProtocolException, ConnectionDroppedException, InterruptedByListenerException
	{
		String targetFile = platformExtraFile.getTarget().getLocation();

		if (lPlatformExtraFiles.contains(targetFile))
		{
			logger.info("The same file already exists on the terminal '" + targetFile + "' - Nothing to be done.");
			return;
		}

		String oldFileName = findSoftwareOfSameType(targetFile, SoftwareType.PLATFORM_EXTRA);
		if (oldFileName != null)
		{
			logger.info("A file of same type already exists on the terminal '" + oldFileName + "' will be replaced by '" + targetFile + "'");
		}

		downloadFile(packageParser, platformExtraFile, oldFileName);
	}

	/**
	 * Install Data files in Dfs
	 * 
	 * @param packageParser
	 *            the parser file
	 * @param applicationName
	 *            program name
	 * @param data
	 *            program data descriptor
	 * @throws DecodeException
	 * @throws IngProtocolException
	 * @throws InterruptedByListenerException
	 * @throws PackageException
	 * @throws ConnectionDroppedException
	 */
	private void installData(Uc32PackageParser packageParser, String applicationName, ArrayList<DataFile> data) throws DecodeException, IngProtocolException, InterruptedByListenerException, PackageException, ConnectionDroppedException
	{
		if (dfs == null)
		{
			return;
		}

		String tempDatafileName = "TMP$DATAFILE";

		boolean ssaManagesDataFileDwl = false;

		// On SSA core versions at or above the base-36 threshold the terminal handles the data
		// file replacement. Older ones need the temporary file, delete and rename steps below.
		if (this.getTerminalInfo().getSSACoreVersion() >= Integer.parseInt("120", 36))
		{
			ssaManagesDataFileDwl = true;
		}

		DfsPath[] files = getDfs().getFiles(getDfs().buildDirectory(applicationName, ""), true);

		for (DataFile file : data)
		{
			String path;
			String targetName = file.getTarget().getLocation();
			String sourceName = file.getSource().getLocation();
			String flag = file.getFlag();

			int separator = targetName.lastIndexOf('/');
			if (separator == -1)
			{
				path = "";
			}
			else
			{
				path = targetName.substring(0, separator);
			}
			String filename = targetName.substring(separator + 1);

			DfsPath dfsPath = new DfsPath(getDfs().buildDirectory(applicationName, path), filename);
			boolean fileExists = false;
			if (files != null)
			{
				for (int i = 0; i < files.length; i++)
				{
					if (dfsPath.equals(files[i]))
					{
						fileExists = true;
						break;
					}
				}
			}

			// Flag rules: none or "force" always writes, "create" only when the file is absent,
			// and "update" only when it exists. Any other flag skips the file.
			if ((flag == null) || ((flag.equals("create")) && !fileExists) || ((flag.equals("update")) && fileExists) || (flag.equals("force")))
			{
				if (ssaManagesDataFileDwl)
				{
					downloadDfsFile(packageParser, file, dfsPath, fileExists);
				}
				else
				{
					byte[] dataFile = packageParser.getFileContent(sourceName);
					if (dataFile == null)
					{
						throw new PackageException("File '" + sourceName + "' was not found in the package.");
					}

					InputStream is = new ByteArrayInputStream(dataFile);
					Application application = dfsPath.getApplication();
					DfsPath tempPath = application.getDfsPath(dfsPath, tempDatafileName);
					DatafileInputStreamProvider tempDatafileProvider = new DatafileInputStreamProvider(tempPath.getPath(), tempDatafileName, is, FileSystem.FILETYPE_NORMAL_UNCOMPRESSED);

					logger.info("Downloading Temporary Data File " + tempPath.getFileName());

					// The new content is written to a temporary file first. The old file is
					// removed only after that write succeeds.
					getDfs().downloadFile(tempPath, tempDatafileProvider, true, null);

					try
					{
						getDfs().deleteFile(dfsPath);
					}
					catch (IngProtocolException e)
					{
						int error = e.getErrorCode();

						// Error codes 6 and 8198 on deleting the old file are ignored, for example
						// when the file does not exist yet.
						if (error != ErrorDescriptor.ERROR_FILENOTFOUND && (error != ErrorDescriptor.ERROR_CACHE_FILENOTFOUND))
						{
							throw e;
						}
					}

					logger.info("Renaming Data File " + dfsPath.getFileName());

					getDfs().renameFile(tempPath, dfsPath.getFileName());
				}
			}
		}
	}

	/**
	 * Create application directory
	 * 
	 * @param appId
	 * @param configFilename
	 * @throws DecodeException
	 * @throws ConnectionDroppedException
	 * @throws IngProtocolException
	 * @throws InterruptedByListenerException
	 */
	public void createApplicationDirectory(String appId, String configFilename) throws DecodeException, ConnectionDroppedException, IngProtocolException, InterruptedByListenerException
	{
		if (dfs == null)
		{
			return;
		}

		try
		{
			getDfs().createApplicationDirectory(appId);
		}
		catch (Exception e)
		{
			// When the directory cannot be created under the package id, it is retried under the
			// system name from the configuration file template. Without a configuration file name
			// the failure is swallowed.
			if (configFilename != null)
			{
				ConfigfileAdditionalData configfileAdditionalData = (ConfigfileAdditionalData) getApplicationByConfigfile(configFilename).getConfigfileHeader().getAdditionalData();
				appId = configfileAdditionalData.getConfigurationTemplate().getSystemName();
				getDfs().createApplicationDirectory(appId);
			}
		}
	}

	/**
	 * Creates an operation with the operationListener and adds it to the list
	 * 
	 * @param operationList
	 *            the list of operation descriptor
	 * @throws TokenManagementException
	 */
	private void addToOperationList(LinkedList<Object> operationList, String operation, String name, String revision) throws TokenManagementException
	{
		try
		{
			if (operationListener != null)
			{
				operationList.add(operationListener.createOperation(operation, name, revision));
			}
		}
		catch (Exception e)
		{
			throw new TokenManagementException("Token Management error", e);
		}
	}

	/**
	 * Method that calls the operationListener before doing anything
	 * 
	 * @param operationList
	 *            the list of operation descriptor
	 * @throws TokenManagementException
	 */
	private void beforeCommit(LinkedList<Object> operationList) throws TokenManagementException
	{
		try
		{
			if (operationListener != null)
			{
				if (!operationList.isEmpty())
				{
					operationListener.beforeCommit(operationList);
				}
			}
		}
		catch (Exception e)
		{
			throw new TokenManagementException("Token Management error", e);
		}
	}

	/**
	 * Method that calls the operationListener after doing anything
	 * 
	 * @param operationList
	 *            the list of operation descriptor
	 * @throws TokenManagementException
	 */
	private void afterCommit(LinkedList<Object> operationList) throws TokenManagementException
	{
		try
		{
			if (operationListener != null)
			{
				if (!operationList.isEmpty())
				{
					operationListener.afterCommit(operationList);
				}
			}
		}
		catch (Exception e)
		{
			throw new TokenManagementException("Token Management error", e);
		}
	}

	/**
	 * Initialize a Logger : log file path and server version
	 */
	private void initializeLogger()
	{
		if (logPath == null)
		{
			// The log path is fixed once per instance, from the terminal serial number and the
			// connection date.
			logPath = "logs/" + getTerminalInfo().getSerialNumber() + "_" + connectionDate + ".log";

			loggerUc32CoreActive = configProperties.getBooleanProperty(PROPERTYNAME_ACTIVE_LOGGING, false);

			String serverString = ProductInfo.getServerString(false);
			if (serverString != null)
			{
				startLoggerMillenium();
				logger.info(serverString);
				stopLoggerMillenium();
			}
		}
	}

	/**
	 * Activate the Uc32Core logger (thread file)
	 */
	public void startLoggerMillenium()
	{
		try
		{
			// The thread file handler is attached only when the property enables it. Errors while
			// attaching are ignored.
			if (loggerUc32CoreActive)
			{
				LinkedList<String> list = new LinkedList<String>();
				list.add("Uc32Core");
				list.add("Millennium");
			    list.add("Millennium.Communicator");
			    list.add("Millennium.CFS");
			    list.add("Millennium.DFS");
			    list.add("MultiProcessorMillennium");
			    list.add("Millennium.ApplicativeProtocolWrapper");
			    list.add("Millennium.LocalDownloadProtocol");
			    list.add("Millennium.LocalDownloadProtocolJComm");
			    list.add("Millennium.MaintenanceServiceProtocol");
			    list.add("Millennium.TlvManager");
			    list.add("Millennium.IngeTrust");
			    list.add("Millennium.OCSP");

				LoggerFileHandler.addThread(logPath, list);
			}
		}
		catch (Exception e){}
	}

	/**
	 * Deactivate the Uc32Core logger (thread file)
	 */
	public void stopLoggerMillenium()
	{
		if (loggerUc32CoreActive)
		{
			LoggerFileHandler.removeThread();
		}
	}

	/**
	 * Method to get information on all installed firmware.
	 * 
	 * @return firmwareInfo table that container information on all installed firmware.
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public FirmwareInfo[] getFirmwaresInfo() throws IOException, InterruptedException
    {
        FirmwareInfo[] allFirmware = null;

        MessageTransmitable protocol = this.getCommunicator().getProtocol();
        if (protocol instanceof MaintenanceServiceProtocol)
        {
            MaintenanceServiceProtocol serviceProtocol = (MaintenanceServiceProtocol) protocol;
            TerminalFirmwares terminalFirmwares = serviceProtocol.getFirmwares();
            if (terminalFirmwares != null)
            {
                allFirmware = terminalFirmwares.getFirmwaresInfo();
            }
        }
        return allFirmware;
    }
	
	/**
	 * Get the Terminal date/time
	 * 
	 * @return Calendar.
	 * @throws IOException
	 */
	public Calendar getTerminalDateTime() throws IOException
    {
	    Calendar date = null;
        
		if (this.getCommunicator().getProtocol() instanceof MaintenanceServiceProtocol)
		{
			MaintenanceServiceProtocol serviceProtocol = (MaintenanceServiceProtocol) this.getCommunicator().getProtocol();
			try
			{
				logger.info("Get terminal date time.");
                date = serviceProtocol.getTerminalDateTime();
                String dateTime = String.format("%1$tY/%1$tm/%1$td %1$tH:%1$tM", date);
                logger.info("TErminal date time = " + dateTime);
			}
			catch (InterruptedException e)
			{
				throw new IOException("Operation is interrupted");
			}
		}
        return date;
	}
	
	/**
	 * Set the Terminal date/time
	 * 
	 * @param date
	 *            the date/time to set
	 * @throws IOException
	 */
	public void setTerminalDateTime(Calendar date) throws IOException
	{
		if (this.getCommunicator().getProtocol() instanceof MaintenanceServiceProtocol)
		{
			MaintenanceServiceProtocol serviceProtocol = (MaintenanceServiceProtocol) this.getCommunicator().getProtocol();
			try
			{
			    String dateTime = String.format("%1$tY/%1$tm/%1$td %1$tH:%1$tM", date);
                logger.info("Set the call scheduling date time : " + dateTime);
			    serviceProtocol.setTerminalDateTime(date);
			}
			catch (InterruptedException e)
			{
				throw new IOException("Operation is interrupted");
			}
		}
	}

	/**
	 * Get the Call Scheduling date/time
	 * 
	 * @return Calendar.
	 * @throws IOException
	 */
	public Calendar getCallSchedulingDateTime() throws IOException
    {
	    Calendar date = null;
        
		if (this.getCommunicator().getProtocol() instanceof MaintenanceServiceProtocol)
		{
			MaintenanceServiceProtocol serviceProtocol = (MaintenanceServiceProtocol) this.getCommunicator().getProtocol();
			try
			{
				logger.info("Get the call scheduling date time.");
                date = serviceProtocol.getCallSchedulingDateTime();
                String dateTime = String.format("%1$tY/%1$tm/%1$td %1$tH:%1$tM", date);
                logger.info("Scheduling date time = " + dateTime);
			}
			catch (InterruptedException e)
			{
				throw new IOException("Operation is interrupted");
			}
		}
        return date;
	}
	
	/**
	 * Set the Call Scheduling date/time
	 * 
	 * @param date
	 *            the date/time to set
	 * @throws ForbiddenOperationException
	 * @throws IOException
	 */
	public void setCallSchedulingDateTime(Calendar date) throws IOException, ForbiddenOperationException
	{
		if (this.getCommunicator().getProtocol() instanceof MaintenanceServiceProtocol)
		{
			MaintenanceServiceProtocol serviceProtocol = (MaintenanceServiceProtocol) this.getCommunicator().getProtocol();
			try
			{
			    String dateTime = String.format("%1$tY/%1$tm/%1$td %1$tH:%1$tM", date);
                logger.info("Set the call scheduling date time : " + dateTime);
			    serviceProtocol.setCallSchedulingDateTime(date);
			}
			catch (InterruptedException e)
			{
				throw new IOException("Operation is interrupted");
			}
		}
		else
		{
			throw new ForbiddenOperationException("Protocol does not support to set terminal date for Call Scheduling");
		}
	}

	/**
	 * Start the ECR serializable stream provider
	 * 
	 * @param properties
	 * @throws Exception
	 */
	private static void startSerializableStreamProvider(Properties properties) throws Exception
	{
		try
		{
			SerializableStreamProvider provider = SerializableStreamProvider.getInstance();
			if (!provider.isInitialised())
			{
				// Ports come from a list separated by ',' or ';', with ranges such as the default
				// 2005-2010. Each is tried in turn until one opens. A blank property opens the
				// provider without a port.
				String ports = properties.getProperty(PROP_KEY_SSP_PORTS, PROP_DEF_SSP_PORTS);
				if (ports == null || ports.trim().length() == 0)
				{
					provider.initialise();
					ConnectorStreamFactory.setSerializableStreamProvider(provider);
				}
				else
				{
					NumberRangeTraverser nrt = new NumberRangeTraverser(ports, ",;");
					int nextPortToTry = nrt.getNextNumber();
					while (nextPortToTry != -1)
					{
						try
						{
							provider.initialise(nextPortToTry);
							ConnectorStreamFactory.setSerializableStreamProvider(provider);
							logger.info("Opened serializable stream provider on port " + nextPortToTry);
							break;
						}
						catch (Exception e)
						{
							logger.info("Failed to open serializable stream provider on port " + nextPortToTry);
							nextPortToTry = nrt.getNextNumber();
						}
					}
				}
			}
			// The provider is a shared singleton, so it is opened once per process. Later
			// instances reuse it.
			if (!provider.isInitialised())
			{
				throw new Exception("No valid or available ports have been specified in millennium properties");
			}
		}
		catch (Exception e)
		{
			throw new Exception("Could not initialise serialzable stream provider port", e);
		}
	}

	private void cacheInitialise()
	{
        cacheManage = new CacheManage(this);
	}
	
	/** Allows management (caching...) of the last acquired informations on the Cfs and fresh them from
	 * the terminal only when needed.
	 * 
	 * @return cacheManage
	 */
	public CacheManage getCacheManage() 
	{
		return cacheManage;
	}

	public void closeProcessor() throws ConnectionDroppedException, DecodeException, IngProtocolException, InterruptedByListenerException
	{
		this.closeProcessor(false);
	}

	public void closeProcessor(boolean onlyReset) throws ConnectionDroppedException, DecodeException, IngProtocolException, InterruptedByListenerException
	{
		// Does nothing unless connected. With onlyReset true the local state is dropped without
		// disconnecting from the terminal.
		if (!isProcessorConnected)
			return;

		if (onlyReset)
		{
			reset();
		}
		else
		{
			close();
		}
	}

	public void openProcessor(MessageTransmitable protocol, MillenniumContext context) throws DecodeException, ConnectionDroppedException, IngProtocolException, InterruptedByListenerException
	{
		// Reuses the components and memory figures saved in the context instead of reading them
		// from the terminal again. Authentication is still done.
		if (isProcessorConnected)
			return;
		
		initialise(this.configProperties);
		communicator = new Communicator(protocol, context.getMillenniumStateSnapshot().getCommunicatorSnapshot());
		initializeLogger();
        terminalInitialise(context);
	}
	
    public void openProcessor() throws DecodeException, ConnectionDroppedException, IngProtocolException, InterruptedByListenerException, IngeTrustException
    {
        if (isProcessorConnected)
            return;

        initialise(this.configProperties);
        this.ingeTrustValidation();
        this.identificationServer();
        initializeLogger();
        terminalInitialise();
    }	

	public MillenniumContext getProcessorContext()
	{
		return new MillenniumContext(this);
	}
	
    private void terminalInitialise() throws DecodeException, InterruptedByListenerException, ConnectionDroppedException, IngProtocolException
    {
        terminalInitialise(true);
    }

    /**
     * Components are created after authentication. DFS exists only when its status can be read.
     * The connected flag is set last, so a failure part way leaves it false.
     */
    private void terminalInitialise(boolean bAuthenticate) throws DecodeException, InterruptedByListenerException, ConnectionDroppedException, IngProtocolException
    {
        if(bAuthenticate)
        {
            authenticateServer();
        }

        cfs = new Cfs(this);
        initialiseDFS();

        display = new Display(this);
        printer = new Printer(this);
        cacheInitialise();
        initialiseSapCodesList();
 	    isProcessorConnected = true;    
    }

	private void terminalInitialise(MillenniumContext context) throws DecodeException, ConnectionDroppedException, IngProtocolException, InterruptedByListenerException
	{
        authenticateServer();

        cfs = context.getCfs();
		dfs = context.getDfs();
		display = context.getDisplay();
		printer = context.getPrinter();
		ingeTrust = context.getIngeTrust();
		cacheManage = context.getCacheManage();
		dirtyMemory = context.getDirtyMemory();
		virtualFreeMemory = context.getVirtualFreeMemory();
		isProcessorConnected = context.isProcessorConnected();
        lSapCodesTerminal.addAll(context.getSapCodesTerminal());
		ssaWwVersion = context.getSsaWwVersion();
	}
	
	private void reset()
	{
		cfs = null;
		dfs = null;
		display = null;
		printer = null;
		cacheManage = null;
		virtualFreeMemory = 0;
		dirtyMemory = 0;
		ssaWwVersion = null;
		ingeTrust = null;
        // Passing a list to its own removeAll empties it.
        lSapCodesTerminal.removeAll(lSapCodesTerminal);
		lTerminalFiles.removeAll(lTerminalFiles);
		lFilesToAdd.removeAll(lFilesToAdd);
		lSoftwareToAdd.removeAll(lSoftwareToAdd);
		lFilesToDelete.removeAll(lFilesToDelete);
		lSoftwareToDelete.removeAll(lSoftwareToDelete);
		lTerminalFilesActive.removeAll(lTerminalFilesActive);
		lTerminalOsSwActive.removeAll(lTerminalOsSwActive);
		lTerminalApplicationsActive.removeAll(lTerminalApplicationsActive);
		lPlatformExtraFiles.removeAll(lPlatformExtraFiles);
		isProcessorConnected = false;
	}

	public class MillenniumContext
    {
        private Cfs cfs = null;

        private Dfs dfs = null;

        private Display display = null;

        private Printer printer = null;

        private IngeTrust ingeTrust = null;

        private CacheManage cacheManage = null;

        private int virtualFreeMemory = 0;

        private int dirtyMemory = 0;

        private RevisionData ssaWwVersion = null;
        
        private ArrayList<String> lSapCodesTerminal = new ArrayList<String>();
        
        private boolean isProcessorConnected = false;

        private MillenniumStateSnapshot snapShot = null;

        MillenniumContext(Millennium millennium)
        {
            this.cfs = millennium.cfs;
            this.dfs = millennium.dfs;
            this.display = millennium.display;
            this.printer = millennium.printer;
            this.ingeTrust = millennium.ingeTrust;
            this.cacheManage = millennium.cacheManage;
            this.virtualFreeMemory = millennium.virtualFreeMemory;
            this.dirtyMemory = millennium.dirtyMemory;
            this.ssaWwVersion = millennium.ssaWwVersion;
            // The context copies the SAP code list, so later changes to the Millennium list do not
            // affect it. The components are shared references, not copies.
            this.lSapCodesTerminal.removeAll(lSapCodesTerminal);
            this.lSapCodesTerminal.addAll(millennium.lSapCodesTerminal);
            this.isProcessorConnected = millennium.isProcessorConnected;
            this.snapShot = millennium.getStateSnapshot();
        }

        Cfs getCfs()
        {
            return cfs;
        }

        Dfs getDfs()
        {
            return dfs;
        }

        Display getDisplay()
        {
            return display;
        }

        Printer getPrinter()
        {
            return printer;
        }

        IngeTrust getIngeTrust()
        {
            return ingeTrust;
        }

        CacheManage getCacheManage()
        {
            return cacheManage;
        }

        int getVirtualFreeMemory()
        {
            return virtualFreeMemory;
        }

        int getDirtyMemory()
        {
            return dirtyMemory;
        }

        RevisionData getSsaWwVersion()
        {
            return ssaWwVersion;
        }

        ArrayList<String> getSapCodesTerminal()
        {
            return lSapCodesTerminal;
        }

        boolean isProcessorConnected()
        {
            return isProcessorConnected;
        }

        MillenniumStateSnapshot getMillenniumStateSnapshot()
        {
            return snapShot;
        }
    }

	/*Class for pattern matching*/
	private class MyMatcher
	{
		private int MATCH_PATTERN = 6;
		private int MATCH_LITERAL = 5;
		private int MATCH_RANGE = 4;
		private int MATCH_ABORT = 3;
		private int MATCH_END = 2;
		private int MATCH_VALID = 1;

		private MyPattern pattern = new MyPattern();
		private String text = "";

		MyMatcher()
		{
		}

		MyMatcher(MyPattern pattern)
		{
			this.pattern = pattern;
		}

		MyMatcher(MyPattern pattern, String text)
		{
			this.pattern = pattern;
			this.text = text;
		}

		boolean matches()
		{
			int error_type;
			error_type = match(pattern.getPattern(), text);
			return (error_type == MATCH_VALID);
		}

		boolean matches(String text)
		{
			this.text = text;
			return matches();
		}

		boolean matches(String pattern, String text)
		{
			this.pattern = new MyPattern(pattern);
			if (this.pattern.getError() != this.pattern.PATTERN_VALID)
			{
				return false;
			}
			this.text = text;
			return matches();
		}

		/* match: test char array s against pattern */
		private int match(String p, String t)
		{
			int indexP;
			int indexT;
			int lenText;
			int lenPattern;
			boolean invert;
			boolean member_match;
			boolean loop; /* True if we are in a [...] */
			char range_start;
			char range_end; /* start and end in range */
			MyPattern pLocal = new MyPattern(p);
			// A pattern without special characters is compared as plain text.
			if (!pLocal.hasSpecialCharacters())
			{
				if (p.compareTo(t) == 0)
					return (MATCH_VALID);
				else
					return (MATCH_ABORT);
			}

			indexP = 0;
			indexT = 0;
			lenText = t.length();
			lenPattern = p.length();

			for (indexP = 0; indexP < lenPattern; indexP++)
			{
				// Once the text is used up, only a final '*' still matches.
				if (indexT == lenText)
				{
					/* Only a trailing '*' matches the end of the text */
					if ((p.charAt(indexP) == '*') && (indexP + 1 == lenPattern))
						return (MATCH_VALID);
					return (MATCH_ABORT);
				}
				// Glob matching: '?' matches any one character, '*' any run, '[...]' a set or
				// range negated by '!' or '^', and '\' makes the next character literal.
				switch (p.charAt(indexP))
				{
					case '\\':
						/* Literal match with following character. */
						indexP++;
						if (indexP == lenPattern)
							return (MATCH_PATTERN);
						/* FALLTHROUGH */
					default:
						if (p.charAt(indexP) != t.charAt(indexT))
							return (MATCH_LITERAL);
						break;
					case '?':
						break;
					case '*':
						return (matchAfterStar(p.substring(indexP), t.substring(indexT)));
					case '[':
						indexP++;
						invert = false;
						if ((p.charAt(indexP) == '!') || (p.charAt(indexP) == '^'))
						{
							invert = true;
							indexP++;
						}
						if (p.charAt(indexP) == ']')
							return (MATCH_PATTERN);
						member_match = false;
						loop = true;
						while (loop)
						{
							if (p.charAt(indexP) == ']')
							{
								loop = false;
								continue;
							}
							if (p.charAt(indexP) == '\\')
							{
								indexP++;
								range_start = p.charAt(indexP);
								range_end = range_start;
							}
							else
							{
								range_start = p.charAt(indexP);
								range_end = range_start;
							}
							if (indexP == lenPattern)
								return (MATCH_PATTERN);
							indexP++;
							if (p.charAt(indexP) == '-')
							{
								indexP++;
								range_end = p.charAt(indexP);
								if ((range_end == ']') || (range_end == '\0'))
									return (MATCH_PATTERN);
								if (range_end == '\\')
								{
									indexP++;
									range_end = p.charAt(indexP);
									if (indexP == lenPattern)
										return (MATCH_PATTERN);
								}
								indexP++;
							}
							// Ranges may be written in either order, so "z-a" matches the same as
							// "a-z".
							if (range_start < range_end)
							{
								if ((t.charAt(indexT) >= range_start) && (t.charAt(indexT) <= range_end))
								{
									member_match = true;
									loop = false;
								}
							}
							else
							{
								if ((t.charAt(indexT) >= range_end) && (t.charAt(indexT) <= range_start))
								{
									member_match = true;
									loop = false;
								}
							}
						}
						// Fails when an inverted set matches, or a normal set does not.
						if ((invert && member_match) || !(invert || member_match))
							return (MATCH_RANGE);
						if (member_match)
						{
							/* Skip the rest of the [...] */
							while (p.charAt(indexP) != ']')
							{
								if (indexP == lenPattern)
									return (MATCH_PATTERN);
								if (p.charAt(indexP) == '\\')
								{
									indexP++;
									if (indexP == lenPattern)
										return (MATCH_PATTERN);
								}
								indexP++;
							}
						}
						break;
				}
				indexT++;
			}
			if (indexT != lenText)
				return (MATCH_END);
			return (MATCH_VALID);
		}

		/*
		 * match_after_star: called by match, to search for the next
		 * matching character
		 */
		private int matchAfterStar(String p, String t)
		{
			int result = 0;
			int indexP;
			char nextp;
			int lenText;
			int indexT;
			int lenPattern;

			indexP = 0;
			indexT = 0;
			lenText = t.length();
			lenPattern = p.length();
			/* Eat all the '?' and '*' characters at the start of the pattern */
			while (indexP < lenPattern)
			{
				if (p.charAt(indexP) == '?')
				{
					if (indexT == lenText)
					{
						return (MATCH_ABORT);
					}
					indexT++;
					indexP++;
				}
				else if (p.charAt(indexP) == '*')
				{
					indexP++;
				}
				else
				{
					break;
				}
			}
			if (indexP == lenPattern)
			{
				return (MATCH_VALID);
			}
			nextp = p.charAt(indexP);
			if (nextp == '\\')
			{
				indexP++;
				if (indexP == lenPattern)
				{
					return (MATCH_PATTERN);
				}
				nextp = p.charAt(indexP);
			}
			// Tries the remainder of the pattern at each text position where the next literal or a
			// '[' could start. It stops at a match, an abort or a pattern error.
			do
			{
				if (indexT < lenText)
				{
					if ((nextp == t.charAt(indexT)) || (nextp == '['))
					{
						result = match(p.substring(indexP), t.substring(indexT));
					}
					indexT++;
				}
				else
				{
					result = MATCH_ABORT;
				}
			}
			while ((result != MATCH_VALID) && (result != MATCH_ABORT) && (result != MATCH_PATTERN));
			return (result);
		}

	}

	/*Class for pattern pattern manipulation*/
	private class MyPattern
	{
		private int PATTERN_VALID = 0;
		private int PATTERN_ESC = -1;
		private int PATTERN_RANGE = -2;
		private int PATTERN_CLOSE = -3;
		private int PATTERN_EMPTY = -4;
		private int NOT_A_PATTERN = -5;

		private String pattern = "*";
		private int error = PATTERN_VALID;

		MyPattern()
		{
		}

		/**
		 * An invalid pattern leaves the default "*" with a non-zero error code. Callers must check
		 * getError() before matching.
		 */
		MyPattern(String pattern)
		{
			if (isValidPattern(pattern))
			{
				this.pattern = pattern;
			}
		}

		MyMatcher matcher()
		{
			return new MyMatcher(this);
		}

		MyMatcher matcher(String text)
		{
			return new MyMatcher(this, text);
		}

		int getError()
		{
			return error;
		}

		String getPattern()
		{
			return pattern;
		}

		/* hasSpecialCharacters: reports if the pattern contains any special characters */
		boolean hasSpecialCharacters()
		{
			return hasSpecialCharacters(pattern);
		}

		/**
		 * Reports whether the text contains any glob special character.
		 */
		boolean hasSpecialCharacters(String pattern)
		{
			int loop = 0;

			while (loop < pattern.length())
			{
				switch (pattern.charAt(loop))
				{
					case '?':
					case '*':
					case '\\':
					case '[':
						return true;
				}

				loop++;
			}

			return false;
		}

		boolean isValidPattern()
		{
			return isValidPattern(pattern);
		}

		/* isValidPattern: ensures that ranges are valid */
		boolean isValidPattern(String pattern)
		{
			int loop = 0;
			int length = pattern.length();

			error = PATTERN_VALID;

			while (loop < length)
			{
				switch (pattern.charAt(loop))
				{
					case '\\':
						/* Forbid \ at the end of a pattern. */
						if (loop++ == length)
						{
							error = PATTERN_ESC;
							return false;
						}
						else
						{
							/* Eat the escaped character. */
							loop++;
						}
						break;
					case '[':
						/* Make sure all of the [..] are valid. */
						if (++loop == length)
						{
							error = PATTERN_CLOSE;
							return false;
						}
						else if (pattern.charAt(loop) == ']')
						{
							error = PATTERN_EMPTY;
							return false;
						}
						else
						{
							while (pattern.charAt(loop) != ']')
							{
								if (pattern.charAt(loop) == '\\')
								{
									/* Forbid \ at the end of a pattern. */
									if (loop++ == length)
									{
										error = PATTERN_ESC;
										return false;
									}
									else
									{
										/* Eat the escaped character. */
										loop++;
									}
								}
								else
								{
									/* Eat the character. */
									loop++;
								}

								/* Forbid [ at the end of a pattern. */
								if (loop == length)
								{
									error = PATTERN_CLOSE;
									return false;
								}
								else if (pattern.charAt(loop) == '-')
								{
									/* Forbid -] in a pattern. */
									if (loop++ == length || pattern.charAt(loop) == ']')
									{
										error = PATTERN_RANGE;
										return false;
									}
									else
									{
										/* Eat the character. */
										if (pattern.charAt(loop) == '\\')
										{
											loop++;
										}

										/* Forbid [ at the end of a pattern. */
										if (loop++ == length)
										{
											error = PATTERN_ESC;
											return false;
										}
									}
								}
							}
						}
					default:
						/* Eat unmatched characters. */
						loop++;
						break;
				}
			}

			return true;
		}
	}
	
	/**
	 * Function for check application ids.
	 * 
	 * @param uc32PackageParser
	 * @throws DecodeException
	 */
	public static void validateApplicationIds(Uc32PackageParser uc32PackageParser) throws DecodeException
	{
	    Uc32SoftwarePackage uc32Package = uc32PackageParser.getDescriptor();
	    ArrayList<com.alnolix.packagemanager.uc32.Application> applications = uc32Package.getApplications();
	    
	    if (applications != null)
	    {
	        for (com.alnolix.packagemanager.uc32.Application application : applications)
	        {
	            // Each package application id is overwritten with the name in its configuration
	            // file header.
	            ByteArrayInputStream configfileStream = new ByteArrayInputStream(uc32PackageParser.getFileContent(application.getConfigFilePath()));
	            ProgramFileHeaderData pfh = Communicator.getProgramFileHeader(configfileStream);
	            Application app = new Application(null, (ConfigfileHeaderData) pfh, Program.STATUS_NOTEXISTS);
	            application.setId(app.getName());
	        }
	    }
	}
}
