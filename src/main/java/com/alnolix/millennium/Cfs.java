package com.alnolix.millennium;

import com.alnolix.millennium.cache.CacheFileEntry;
import com.alnolix.millennium.communicator.DecodeException;
import com.alnolix.millennium.communicator.IngProtocolException;
import com.alnolix.millennium.events.CfsEventListener;
import com.alnolix.millennium.events.CfsEventNotifier;
import com.alnolix.naming.u32.NamingParser;
import com.alnolix.naming.u32.RevisionData;
import com.alnolix.naming.u32.U32File;
import com.alnolix.util.ConnectionDroppedException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * This class represents the Code File System (CFS) of the terminal. It allows files download to and delete from the terminal, get
 * terminal CFS parameters etc.
 */
public class Cfs extends FileSystemImpl implements FileSystem {
    
    /** Normal file type i.e. app, dll etc. */
    public static final int FILETYPE_NORMAL = 0; 

    /** Application configuration file type.*/
    public static final int FILETYPE_CONFIG = 1;
    
    /** System configuration file type. */
    public static final int FILETYPE_SYSTEMMAINTENANCE = 2;

    /** First download script name. */
    public static final String INGESTATE_DOWNLOADSCRIPT_NAME_1 = "0DWNLD90ING1";

    /** Second download script name. */
    public static final String INGESTATE_DOWNLOADSCRIPT_NAME_2 = "0DWNLD90ING2";

    /** CFS file to hold software configuration. */
    public static final String INGESTATE_SWCONFIGFILE_NAME = "0SWCFG10INGS";

    /** Cfs event notifier. */
    private CfsEventNotifier notifier = new CfsEventNotifier();

    /** Cfs logger. */
    protected static final Logger logger = Logger.getLogger("Millennium.CFS");

    /**
     * Instantiates a new cfs.
     *
     * @param terminal the terminal
     */
    Cfs(Millennium terminal) {
	super(terminal);
    }

    /**
     * Allows to register CFS event listener.
     * @param listener - the CFS event listener.
     */
    public void addEventListener(CfsEventListener listener) {
	notifier.addEventListener(listener);
    }

    /**
     * Removes CFS event listener.
     * @param listener - the CFS event listener.
     * @return true, if successful
     */
    public boolean removeEventListener(CfsEventListener listener) {
	return notifier.removeEventListener(listener);
    }

    /**
     * Removes All CFS event listener.
     */
    void removeAllEventListeners() {
	notifier.removeAllEventListeners();
    }

    /**
     * returns the name of download script to be written in CFS, in accordance with download script names naming rules.
     * 
     * @return String name of download script to be written in CFS
     * 
     * @throws InterruptedByListenerException if operation was interrupted by CFS event listener.
     * @throws DecodeException if server message could not be decoded.
     * @throws ConnectionDroppedException if server connection was dropped.
     * @throws IngProtocolException if server returned an error.
     */
    public String getDownloadScriptNameToCreate() throws InterruptedByListenerException, DecodeException, ConnectionDroppedException,
	    IngProtocolException {
	if (containsFile(INGESTATE_DOWNLOADSCRIPT_NAME_1)) {
	    return INGESTATE_DOWNLOADSCRIPT_NAME_2;
	} else {
	    return INGESTATE_DOWNLOADSCRIPT_NAME_1;
	}
    }

    /**
     * returns the name of current active download script
     * 
     * @return String name of current downloadscript or null if no downloadscript exists
     * 
     * @throws InterruptedByListenerException if operation was interrupted by CFS event listener.
     * @throws DecodeException if server message could not be decoded.
     * @throws ConnectionDroppedException if server connection was dropped.
     * @throws IngProtocolException if server returned an error.
     */
    public String getCurrentDownloadScriptName() throws InterruptedByListenerException, DecodeException, ConnectionDroppedException,
	    IngProtocolException {
	// The first name is checked before the second, so if both scripts exist the first one is
	// reported as current.
	if (containsFile(INGESTATE_DOWNLOADSCRIPT_NAME_1)) {
	    return INGESTATE_DOWNLOADSCRIPT_NAME_1;
	}
	if (containsFile(INGESTATE_DOWNLOADSCRIPT_NAME_2)) {
	    return INGESTATE_DOWNLOADSCRIPT_NAME_2;
	}
	return null;
    }

    /**
     * check, whether this is a name name of active download script
     * 
     * @param nameScript name to be checked
     * 
     * @return boolean boolean true if name is active name of download script, else false
     */
    public boolean isCurrentDownloadScriptName(String nameScript) {
	// This is a pure name check against the two fixed script names, case-insensitively; it does
	// not ask the terminal whether the file exists. A null argument throws NullPointerException.
	if (nameScript.equalsIgnoreCase(INGESTATE_DOWNLOADSCRIPT_NAME_1)) {
	    return true;
	} else if (nameScript.equalsIgnoreCase(INGESTATE_DOWNLOADSCRIPT_NAME_2)) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * gets the status information of the CFS volume.
     * 
     * @return VolumeStatus object which contains the status information.
     * 
     * @throws InterruptedByListenerException if operation was interrupted by CFS event listener
     * @throws ConnectionDroppedException if server connection was dropped.
     * @throws DecodeException if server message could not be decoded.
     * @throws IngProtocolException if server returned an error.
     */
    public VolumeStatus getStatus() throws InterruptedByListenerException, ConnectionDroppedException, DecodeException,
	    IngProtocolException {
	// A listener returning false vetoes the read before any terminal request is sent; the
	// after-notification is sent only when the read succeeded.
	if (!notifier.notifyBeforeStatusRead()) {
	    throw new InterruptedByListenerException("Volume status reading is interrupted by CFS event listener");
	}
	VolumeStatus status = terminal.getCommunicator().readCfsStatus();
	notifier.notifyAfterStatusRead(status);
	return status;
    }

    /**
     * checks whether a defragmentation is required. It is the case if the "quantity of memory freed-up from DirtyMemory" is greater
     * than 0.
     * 
     * @return boolean boolean true if defragmentation required, else false
     * 
     * @throws DecodeException if server message could not be decoded.
     * @throws InterruptedByListenerException if operation was interrupted by CFS event listener
     *             <p>reading is interrupted by CFS event listener
     * @throws ConnectionDroppedException if server connection was dropped.
     * @throws IngProtocolException if server returned an error.
     */
    public boolean isDefragmentationRequired() throws DecodeException, InterruptedByListenerException, ConnectionDroppedException,
	    IngProtocolException {
	// Any dirty memory at all, even one byte, counts as requiring defragmentation.
	if (getStatus().getFreeDirtyMemory() > 0) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * reads directory-record of the terminal CFS.
     * 
     * @return DirectoryRecord object which contains the directory-record.
     * 
     * @throws DecodeException if server message could not be decoded.
     * @throws InterruptedByListenerException if operation was interrupted by CFS event listener
     *             <p>reading is interrupted by CFS event listener
     * @throws ConnectionDroppedException if server connection was dropped.
     * @throws IngProtocolException if server returned an error.
     */
    public CfsDirectoryRecordData getDirectoryRecord() throws DecodeException, InterruptedByListenerException,
	    ConnectionDroppedException, IngProtocolException {
	CfsDirectoryRecordData directoryRecord = null;
	if (!notifier.notifyBeforeDirectoryRead()) {
	    throw new InterruptedByListenerException("Directory record reading is interrupted by CFS event listener");
	}
	// The directory record always comes from the terminal, never from the cache, and only the file
	// names are passed to listeners.
	directoryRecord = terminal.getCommunicator().readCfsDirectoryRecord();

	CfsFileEntryData[] entries = directoryRecord.getFileEntries();
	String[] filenames = new String[entries.length];
	for (int i = 0; i < entries.length; i++) {
	    filenames[i] = entries[i].getName();
	}
	notifier.notifyAfterDirectoryRead(filenames);
	return directoryRecord;
    }

    /**
     * returns list names of files that exist in the terminal CFS.
     * 
     * @return String list of names of existing files or null if terminal CFS is empty
     * 
     * @throws DecodeException if server message could not be decoded.
     * @throws InterruptedByListenerException if operation was interrupted by CFS event listener
     * @throws ConnectionDroppedException if server connection was dropped.
     * @throws IngProtocolException if server returned an error.
     */
    public String[] getFileNames() throws DecodeException, InterruptedByListenerException, ConnectionDroppedException,
	    IngProtocolException {
	// The file list comes from the cache manager, not from a fresh terminal read, so it reflects
	// the cache's view of CFS.
	return terminal.getCacheManage().getCacheCfsManage().getFiles();
    }

    /**
     * get names of all existing kernel files.
     * 
     * @return String names of all existing kernel files in CFS
     * 
     * @throws DecodeException if server message could not be decoded.
     * @throws InterruptedByListenerException if operation was interrupted by CFS event listener
     * @throws ConnectionDroppedException if server connection was dropped.
     * @throws IngProtocolException if server returned an error.
     */
    public String[] getKernelNames() throws DecodeException, InterruptedByListenerException, ConnectionDroppedException,
	    IngProtocolException {
	String[] names = getFileNames();
	if (names != null) {
	    Vector<String> v = new Vector<>();
	    for (int i = 0; i < names.length; i++) {
		if (U32File.isKernel(names[i])) {
		    v.add(names[i]);
		}
	    }
	    int size = v.size();
	    // An empty result is reported as null rather than as an empty array, matching the other
	    // name filters in this class.
	    if (size > 0) {
		String[] kernelNames = new String[size];
		v.toArray(kernelNames);
		return kernelNames;
	    }
	}
	return null;
    }

    /**
     * Check if the CFS contains a download script.
     * 
     * @return true, if successfull
     * 
     * @throws DecodeException if server message could not be decoded.
     * @throws InterruptedByListenerException if operation was interrupted by CFS event listener
     * @throws ConnectionDroppedException if server connection was dropped.
     * @throws IngProtocolException if server returned an error.
     */
    public boolean containsDownloadScript() throws DecodeException, InterruptedByListenerException, ConnectionDroppedException,
	    IngProtocolException {
	String[] names = getFileNames();
	if (names != null) {
	    for (int i = 0; i < names.length; i++) {
		if (U32File.isDownloadScript(names[i])) {
		    return true;
		}
	    }
	}
	return false;
    }

    /**
     * get names of all existing download scripts.
     * 
     * @return String names of all existing download scripts in CFS
     * 
     * @throws DecodeException if server message could not be decoded.
     * @throws InterruptedByListenerException if operation was interrupted by CFS event listener
     * @throws ConnectionDroppedException if server connection was dropped.
     * @throws IngProtocolException if server returned an error.
     */
    public String[] getDownloadScriptNames() throws DecodeException, InterruptedByListenerException, ConnectionDroppedException,
	    IngProtocolException {
	String[] names = getFileNames();
	if (names != null) {
	    Vector<String> v = new Vector<>();
	    for (int i = 0; i < names.length; i++) {
		if (U32File.isDownloadScript(names[i])) {
		    v.add(names[i]);
		}
	    }
	    int size = v.size();
	    if (size > 0) {
		String[] dsNames = new String[size];
		v.toArray(dsNames);
		return dsNames;
	    }
	}
	return null;
    }

    /**
     * get descriptor of all existing download scripts.
     * 
     * @return descriptors of all existing download scripts in CFS
     * 
     * @throws DecodeException if server message could not be decoded.
     * @throws InterruptedByListenerException if operation was interrupted by CFS event listener
     * @throws ConnectionDroppedException if server connection was dropped.
     * @throws IngProtocolException if server returned an error.
     */
    public DownloadScriptDescriptor[] getDownloadScripts() throws DecodeException, ConnectionDroppedException, IngProtocolException,
	    InterruptedByListenerException {
	String[] names = getDownloadScriptNames();
	if (names != null) {
	    Vector<DownloadScriptDescriptor> descCollection = new Vector<>();
	    for (int i = 0; i < names.length; i++) {

		// A header is fetched per script; a null header still yields a descriptor, with null
		// protected names.
		ProgramFileHeaderData dsHeader = getProgramFileHeader(names[i]);
		String[] protectedFileNames = null;

		if (dsHeader != null) {
		    // The cast assumes every download script header carries maintenance additional data; a
		    // header of another kind throws ClassCastException.
		    protectedFileNames = ((MaintenanceFileAdditionalData) dsHeader.getAdditionalData()).getConfigurationTemplate()
			    .getCodefileNames();
		}
		descCollection.add(new DownloadScriptDescriptor(names[i], protectedFileNames));

	    }
	    int size = descCollection.size();
	    if (size > 0) {
		DownloadScriptDescriptor[] descs = new DownloadScriptDescriptor[size];
		descCollection.toArray(descs);
		return descs;
	    }
	}
	return null;
    }

    /**
     * get descriptor of active download script.
     * 
     * @return descriptor of active download script if exists, else null
     * 
     * @throws DecodeException if server message could not be decoded.
     * @throws InterruptedByListenerException if operation was interrupted by CFS event listener
     * @throws ConnectionDroppedException if server connection was dropped.
     * @throws IngProtocolException if server returned an error.
     */
    public DownloadScriptDescriptor getDownloadScriptInfo() throws DecodeException, ConnectionDroppedException, IngProtocolException,
	    InterruptedByListenerException {
	String dsName = getCurrentDownloadScriptName();
	if (dsName != null) {
	    ProgramFileHeaderData dsHeader = getProgramFileHeader(dsName);

	    String[] protectedFileNames = null;
	    if (dsHeader != null) {
		protectedFileNames = ((MaintenanceFileAdditionalData) dsHeader.getAdditionalData()).getConfigurationTemplate()
			.getCodefileNames();
	    }
	    return new DownloadScriptDescriptor(dsName, protectedFileNames);
	} else {
	    return null;
	}
    }

    /**
     * Check, whether the CFS contains a S/W configuration.
     * 
     * @return true, if successful
     * 
     * @throws DecodeException if server message could not be decoded.
     * @throws InterruptedByListenerException if operation was interrupted by CFS event listener
     * @throws ConnectionDroppedException if server connection was dropped.
     * @throws IngProtocolException if server returned an error.
     */
    public boolean containsSWConfig() throws DecodeException, InterruptedByListenerException, ConnectionDroppedException,
	    IngProtocolException {
	String[] names = getFileNames();
	if (names != null) {
	    for (int i = 0; i < names.length; i++) {
		if (U32File.isSWConfig(names[i])) {
		    return true;
		}
	    }
	}
	return false;
    }

    /**
     * get names of all existing S/W configuration files in CFS.
     * 
     * @return String[] names of all existing software configurations in CFS
     * 
     * @throws DecodeException if server message could not be decoded.
     * @throws InterruptedByListenerException if operation was interrupted by CFS event listener
     * @throws ConnectionDroppedException if server connection was dropped.
     * @throws IngProtocolException if server returned an error.
     */
    public String[] getSWConfigNames() throws DecodeException, InterruptedByListenerException, ConnectionDroppedException,
	    IngProtocolException {
	String[] names = getFileNames();
	if (names != null) {
	    Vector<String> v = new Vector<>();
	    for (int i = 0; i < names.length; i++) {
		if (U32File.isSWConfig(names[i])) {
		    v.add(names[i]);
		}
	    }
	    int size = v.size();
	    if (size > 0) {
		String[] swConfigNames = new String[size];
		v.toArray(swConfigNames);
		return swConfigNames;
	    }
	}
	return null;
    }

    /**
     * get descriptors of all existing S/W configurations in CFS.
     * 
     * @return SWConfigDescriptors[] array of descriptors of existing software configurations in CFS
     * 
     * @throws DecodeException if server message could not be decoded.
     * @throws InterruptedByListenerException if operation was interrupted by CFS event listener
     * @throws ConnectionDroppedException if server connection was dropped.
     * @throws IngProtocolException if server returned an error.
     */
    public SWConfigDescriptor[] getSWConfigs() throws DecodeException, ConnectionDroppedException, IngProtocolException,
	    InterruptedByListenerException {
	String[] names = getSWConfigNames();
	if (names != null) {
	    Vector<SWConfigDescriptor> descCollection = new Vector<>();
	    for (int i = 0; i < names.length; i++) {
		ProgramFileHeaderData swcHeader = getProgramFileHeader(names[i]);
		// Files whose header is null are skipped rather than reported without dates, so the result
		// may be shorter than the name list.
		if (swcHeader != null) {
		    SWConfigConfigurationTemplateData configurationTemplate = (SWConfigConfigurationTemplateData) ((MaintenanceFileAdditionalData) swcHeader
			    .getAdditionalData()).getConfigurationTemplate();

		    Calendar startingDate = configurationTemplate.getStartingDate();
		    Calendar expirationDate = configurationTemplate.getExpirationDate();

		    String[] configFilenames = configurationTemplate.getCodefileNames();
		    descCollection.add(new SWConfigDescriptor(names[i], startingDate, expirationDate, configFilenames));
		}
	    }
	    int size = descCollection.size();
	    if (size > 0) {
		SWConfigDescriptor[] descs = new SWConfigDescriptor[size];
		descCollection.toArray(descs);
		return descs;
	    }
	}
	return null;
    }

    /**
     * Provides header for the file, which has specified name.
     * 
     * @param name file name.
     * @return header.
     * @throws DecodeException the decode exception
     * @throws InterruptedByListenerException if operation was interrupted by CFS event listener
     * @throws ConnectionDroppedException if server connection was dropped.
     * @throws IngProtocolException if server returned an error.
     */
    public final ProgramFileHeaderData getProgramFileHeader(String name) throws DecodeException, InterruptedByListenerException,
	    ConnectionDroppedException, IngProtocolException {
	validateFilename(name);

	if (!notifier.notifyBeforeFileHeaderRead(name)) {
	    throw new InterruptedByListenerException("File header reading is interrupted by CFS event listener");
	}
	// A cached program entry is served without contacting the terminal, and in that case no
	// after-read notification is sent; the before-read veto still applies.
	if (terminal.getCacheManage().getCacheCfsManage().getCacheProgramList().containsEntry(name)) {
	    Program prog = terminal.getCacheManage().getCacheCfsManage().getCacheProgramList().getSubentries(name);
	    return prog.getConfigfileHeader();
	} else {
	    // Only headers read from the terminal trigger the after-read notification.
	    ProgramFileHeaderData header = terminal.getCommunicator().getCodefileHeader(name);
	    notifier.notifyAfterFileHeaderRead(name, header);
	    return header;
	}
    }

    /**
     * Gets collection of codefile headers of the specified type.
     * 
     * @param type the type
     * @return headers.
     * @throws IngProtocolException 
     * @throws ConnectionDroppedException 
     * @throws DecodeException 
     * @throws InterruptedByListenerException 
     */
    protected final Hashtable getFileHeaders(int type) throws DecodeException, InterruptedByListenerException, ConnectionDroppedException, IngProtocolException {
	String[] files = getFileNames();
	if (files != null) {
	    Hashtable<String, ProgramFileHeaderData> typifiedFiles = new Hashtable<>();
	    for (int i = 0; i < files.length; i++) {
		// Every file's header is read, one request each when not cached; a null header here throws
		// NullPointerException.
		ProgramFileHeaderData header = getProgramFileHeader(files[i]);
		if (header.getAdditionalData().getFlagsAndControls().getFileType() == type) {
		    typifiedFiles.put(files[i], header);
		}
	    }
	    // No matching file gives null, not an empty table.
	    if (typifiedFiles.size() > 0) {
		return typifiedFiles;
	    } else {
		return null;
	    }
	}
	return null;
    }

    /**
     * Returns list names of files containing application data.
     * 
     * @return String names of files containing application data or null if not exists
     * @throws IngProtocolException 
     * @throws ConnectionDroppedException 
     * @throws DecodeException 
     * @throws InterruptedByListenerException 
     */
    public String[] getConfigfileNames() throws DecodeException, InterruptedByListenerException, ConnectionDroppedException, IngProtocolException {
	String[] fileNames = getFileNames();
	if (fileNames != null) {
	    Vector<String> v = new Vector<>();
	    for (int i = 0; i < fileNames.length; i++) {
		// Kernels, software configurations and download scripts are excluded even though they also
		// pass the configuration-file test.
		if (U32File.isConfigurationFile(fileNames[i]) && !U32File.isKernel(fileNames[i])
			&& !U32File.isSWConfig(fileNames[i]) && !U32File.isDownloadScript(fileNames[i])) {
		    v.add(fileNames[i]);
		}
	    }
	    int size = v.size();
	    if (size > 0) {
		// When every name matches, the original array from the cache is returned as is instead of
		// a copy.
		if (size < fileNames.length) {
		    fileNames = new String[size];
		    v.toArray(fileNames);
		}
		return fileNames;
	    }
	}
	return null;
    }

    /**
     * Returns list names of files containing OS kernel.
     * 
     * @return String names of files containing OS kernel or null if not exists
     * 
     * @throws DecodeException 
     * @throws InterruptedByListenerException 
     * @throws ConnectionDroppedException 
     * @throws IngProtocolException 
     */
    public String[] getOsFileNames() throws DecodeException, InterruptedByListenerException, ConnectionDroppedException, IngProtocolException {
	String[] fileNames = getFileNames();
	if (fileNames != null) {
	    Vector<String> v = new Vector<>();
	    for (int i = 0; i < fileNames.length; i++) {
		if (U32File.isOsFile(fileNames[i])) {
		    v.add(fileNames[i]);
		}
	    }
	    int size = v.size();
	    if (size > 0) {
		if (size < fileNames.length) {
		    fileNames = new String[size];
		    v.toArray(fileNames);
		}
		return fileNames;
	    }
	}
	return null;
    }

    /**
     * Returns list names of files containing applications.
     * 
     * @return String names of files containing applications or null if not exists
     * @throws IngProtocolException 
     * @throws ConnectionDroppedException 
     * @throws InterruptedByListenerException 
     * @throws DecodeException 
     */
    public String[] getAppFileNames() throws DecodeException, InterruptedByListenerException, ConnectionDroppedException,
	    IngProtocolException {
	String[] fileNames = getFileNames();
	if (fileNames != null) {
	    Vector<String> v = new Vector<>();
	    for (int i = 0; i < fileNames.length; i++) {
		if (!U32File.isOsFile(fileNames[i])) {
		    v.add(fileNames[i]);
		}
	    }
	    int size = v.size();
	    if (size > 0) {
		if (size < fileNames.length) {
		    fileNames = new String[size];
		    v.toArray(fileNames);
		}
		return fileNames;
	    }
	}
	return null;
    }

    /**
     * returns object for the file revision.
     * 
     * @param fileName name of the file
     * @return RevisionData object for the file revision
     */
    public static RevisionData getFileRevision(String fileName) {
	// Any parse failure, including an unparsable name, is turned into null rather than propagated.
	try {
	    return NamingParser.getParser(fileName).getRevisionData();
	} catch (Exception e) {
	    return null;
	}
    }

    /**
     * returns object for the kernel file revision.
     * 
     * @return RevisionData object for the kernel revision or null if no kernel present.
     * 
     * @throws DecodeException 
     * @throws InterruptedByListenerException 
     * @throws ConnectionDroppedException 
     * @throws IngProtocolException 
     */
    public RevisionData getKernelRevision() throws DecodeException, InterruptedByListenerException, ConnectionDroppedException,
	    IngProtocolException {
	String[] kernelNames = getKernelNames();
	// the info about the last kernel
	if (kernelNames != null) {
	    Vector<String> kernelNameList = new Vector<>();
	    for (int i = 0; i < kernelNames.length; i++) {
		// Kernels protected by the current download script are left out of the comparison, but if
		// every kernel is protected all of them are used again so a revision is still found.
		if (!isFileProtected(kernelNames[i])) {
		    kernelNameList.add(kernelNames[i]);
		}
	    }
	    if (kernelNameList.size() == 0) {
		kernelNameList = new Vector<>(Arrays.asList(kernelNames));
	    }

	    RevisionData newestRevision = null;
	    int size = kernelNameList.size();
	    for (int i = 0; i < size; i++) {
		RevisionData revision = getFileRevision(kernelNameList.get(i));
		// compareTo is tested for exactly -1 here; a revision that is null because its name did
		// not parse is passed to compareTo and depends on RevisionData's handling of null.
		if (newestRevision == null || newestRevision.compareTo(revision) == -1) {
		    newestRevision = revision;
		}
	    }

	    return newestRevision;
	}
	return null;
    }

    /**
     * returns the greatest revision among the kernel and peripheral files that are not protected by the current download script.
     * 
     * @see com.alnolix.naming.u32.U32File#isPeripheral(String)
     * @see com.alnolix.naming.u32.U32File#isKernel(String)
     * @return RevisionData object containing the greatest revision, or null if there are no such files
     * @throws ConnectionDroppedException 
     * @throws DecodeException 
     * @throws InterruptedByListenerException 
     * @throws IngProtocolException 
     */
    public RevisionData getPlatformRevision() throws DecodeException, ConnectionDroppedException, IngProtocolException,
	    InterruptedByListenerException {
	String[] platformFilenames = getFileNames();

	if (platformFilenames != null) {
	    ArrayList<String> lPlatform = new ArrayList<>();

	    for (int i = 0; i < platformFilenames.length; i++) {
		// Only kernel and peripheral files that are not protected count; unlike getKernelRevision
		// there is no fallback when all are protected, so the result is null then.
		if ((U32File.isKernel(platformFilenames[i]) || U32File.isPeripheral(platformFilenames[i]))

			&& (!isFileProtected(platformFilenames[i]))) {
		    lPlatform.add(platformFilenames[i]);
		}

	    }
	    RevisionData newestRevision = null;

	    for (int i = 0; i < lPlatform.size(); i++) {
		RevisionData revision = getFileRevision(lPlatform.get(i));
		// Any negative comparison result is accepted here, so the newest revision wins; ties keep
		// the first one seen.
		if (newestRevision == null || newestRevision.compareTo(revision) < 0) {
		    newestRevision = revision;
		}
	    }
	    return newestRevision;

	} else {
	    return null;
	}
    }

    /**
     * Checks, whether CFS contains all files.
     * 
     * @param names files which must be in CFS.
     * @return true, if CFS contains all files, otherwise false.
     * @throws IngProtocolException 
     * @throws ConnectionDroppedException 
     * @throws InterruptedByListenerException 
     * @throws DecodeException 
     */
    public boolean containsFiles(String[] names) throws DecodeException, InterruptedByListenerException, ConnectionDroppedException,
	    IngProtocolException {
	String[] fileNames = getFileNames();
	if (fileNames != null) {
	    // Each requested name must match some CFS name case-insensitively; the labelled continue
	    // skips to the next requested name on the first match.
	    locatingNames: for (int i = 0; i < names.length; i++) {
		for (int j = 0; j < fileNames.length; j++) {
		    if (names[i].equalsIgnoreCase(fileNames[j])) {
			continue locatingNames;
		    }
		}
		return false;
	    }
	    return true;
	}
	// An empty CFS, reported as null, yields false even when the requested list is empty.
	return false;
    }

    /**
     * Checks, whether CFS contains specified file.
     * 
     * @param name file name.
     * @return true, if CFS contains the file, otherwise false.
     * @throws IngProtocolException 
     * @throws ConnectionDroppedException 
     * @throws InterruptedByListenerException 
     * @throws DecodeException 
     */
    public boolean containsFile(String name) throws DecodeException, InterruptedByListenerException, ConnectionDroppedException,
	    IngProtocolException {
	return containsFiles(new String[] { name });
    }

    /**
     * creates download script and places it to terminal CFS. Nothing is created if there are no files to protect.
     * 
     * @param fileNames the list of filenames protected by this DownloadScript
     * @param type the type of CFS write after creation
     * 
     * @param autoReplace not used
     * @throws DecodeException 
     * @throws ConnectionDroppedException 
     * @throws IngProtocolException 
     * @throws InterruptedByListenerException 
     */
    public void createDownloadScript(String[] fileNames, int type, boolean autoReplace) throws DecodeException, ConnectionDroppedException, IngProtocolException,
	    InterruptedByListenerException {
	// Logging only; the list is joined with ", " and the trailing separator is cut off, e.g. "A,
	// B, " becomes "A, B".
	if ((fileNames == null) || (fileNames.length == 0)) {
	    logger.fine("Download script files: There are no files to protect");
	} else {
	    StringBuffer sBuf = new StringBuffer("Download script files: ");
	    for (int i = 0; i < fileNames.length; i++) {
		sBuf.append(fileNames[i]).append(", ");
	    }
	    logger.fine(sBuf.substring(0, sBuf.length() - 2));
	}

	// Both names are taken before anything is written, so the new script gets the free slot name
	// and the old one is passed along to be replaced.
	String dsName = getDownloadScriptNameToCreate();
	String oldName = getCurrentDownloadScriptName();

	// With no files to protect, nothing is sent to the terminal and the cache is left unchanged.
	if ((fileNames != null) && (fileNames.length != 0)) {

	    for (int i = 0; i < fileNames.length; i++) {
		// All names are validated before the listener is asked or the terminal touched, so an
		// invalid name aborts without a partial write.
		validateFilename(fileNames[i]);
	    }

	    if (!notifier.notifyBeforeFileCreated(null, dsName, -1)) {
		throw new InterruptedByListenerException("Download script file creation is interrupted by CFS event listener");
	    }

	    terminal.getCommunicator().createDownloadScript(dsName, fileNames, type, oldName);

	    notifier.notifyAfterFileCreated(null, dsName, -1);

	    // The cache is updated to the new script only after the terminal call returned; the old
	    // script entry is dropped and the new one added with a fixed size of 1024.
	    terminal.getCacheManage().getCacheCfsManage().setDownloadScriptDescriptor(new DownloadScriptDescriptor(dsName, fileNames));
	    if (oldName != null) {
		terminal.getCacheManage().getCacheCfsManage().removeFile(oldName);
	    }
	    terminal.getCacheManage().getCacheCfsManage().addFile(dsName, 1024L);
	}
    }

    /**
     * creates Software configuration and places it to CFS of the terminal.
     * 
     * @param swConfigName name of the swCconfig file
     * @param startingDate starting date for the configuration
     * @param expirationDate ending date for the configuration
     * @param fileNames the list of filenames protected by this config
     * @param autoReplace the flag passed on with the creation request
     * @throws IngProtocolException 
     * @throws ConnectionDroppedException 
     * @throws DecodeException 
     * @throws InterruptedByListenerException 
     */
    public void createSWConfig(String swConfigName,
	    Calendar startingDate,
	    Calendar expirationDate,
	    String[] fileNames,
	    boolean autoReplace) throws InterruptedByListenerException, DecodeException, IngProtocolException, ConnectionDroppedException {

	// Without files nothing is created; the call is silently ignored.
	if ((fileNames != null) && (fileNames.length != 0)) {

	    if (!notifier.notifyBeforeFileCreated(null, swConfigName, -1)) {
		throw new InterruptedByListenerException("S/W config file creation is interrupted by CFS event listener");
	    }
	    terminal.getCommunicator().createSWConfig(swConfigName,
		    startingDate,
		    expirationDate,
		    fileNames,
		    0,
		    autoReplace);

	    notifier.notifyAfterFileCreated(null, swConfigName, -1);

	    // The cached active software configuration is cleared so getActualConfiguration recomputes
	    // it including the new file.
	    terminal.getCacheManage().getCacheCfsManage().resetSoftwareDescriptor();
	    terminal.getCacheManage().getCacheCfsManage().addFile(swConfigName, 1024L);
	}
    }

    /**
     * finds downloadscript that protects list of files
     * 
     * @param fileNames array containing names of files to be searched with protection.
     * @return DownloadScriptDescriptor instance containing information on download script that protects this list of files or null
     *         if such not found
     * @throws ConnectionDroppedException 
     * @throws InterruptedByListenerException 
     * @throws IngProtocolException 
     * @throws DecodeException 
     */
    protected final DownloadScriptDescriptor findDSProtectingFiles(String[] fileNames) throws DecodeException, ConnectionDroppedException,
	    IngProtocolException, InterruptedByListenerException {
	// With no cached descriptor, the current script's header is read and cached as a side effect
	// before the check.
	if (terminal.getCacheManage().getCacheCfsManage().isDownloadScriptDescriptorNull()) {
	    String dsName = getCurrentDownloadScriptName();
	    if (dsName != null) {
		ProgramFileHeaderData dsHeader = getProgramFileHeader(dsName);
		if (dsHeader != null) {
		    String[] codefileNames = ((MaintenanceFileAdditionalData) dsHeader.getAdditionalData()).getConfigurationTemplate()
			    .getCodefileNames();
		    terminal.getCacheManage().getCacheCfsManage().setDownloadScriptDescriptor(new DownloadScriptDescriptor(dsName, codefileNames));

		    if (codefileNames != null) {
			ArrayList<String> filesSW = new ArrayList<>(Arrays.asList(codefileNames));
			ArrayList<String> filesIn = new ArrayList<>(Arrays.asList(fileNames));
			// Protection means every requested name is listed in the script; the comparison is
			// exact and case-sensitive, unlike containsFiles.
			if (filesSW.containsAll(filesIn)) {
			    return terminal.getCacheManage().getCacheCfsManage().getDownloadScriptDescriptor();
			} else {
			    return null;
			}
		    }
		}
	    }
	} else {
	    String[] codefileNames = terminal.getCacheManage().getCacheCfsManage().getDownloadScriptDescriptor().getFilenames();
	    if (codefileNames != null) {
		ArrayList<String> filesScript = new ArrayList<>(Arrays.asList(codefileNames));
		ArrayList<String> filesIn = new ArrayList<>(Arrays.asList(fileNames));
		if (filesScript.containsAll(filesIn)) {
		    return terminal.getCacheManage().getCacheCfsManage().getDownloadScriptDescriptor();
		} else {
		    return null;
		}
	    }
	}
	return null;
    }

    /**
     * check, whether files are protected by some active download script.
     * 
     * @param fileNames - names of files for checking.
     * @return true, if files are protected by some download script, otherwise false.
     * @throws IngProtocolException 
     * @throws InterruptedByListenerException 
     * @throws ConnectionDroppedException 
     * @throws DecodeException 
     * @see #getCurrentDownloadScriptName()
     */
    public final boolean areFilesProtected(String[] fileNames) throws DecodeException, ConnectionDroppedException, IngProtocolException,
	    InterruptedByListenerException {
	return findDSProtectingFiles(fileNames) != null;
    }

    /**
     * returns descriptor of the most recent active S/W configuration which starting date is not after the current date. If more then
     * one configurations fulfil these conditions, then most recent is the one in which starting date is nearest to the current date.
     * 
     * @return descriptor of the most recent active S/W configuration
     * @see #getSWConfigs()
     * @throws DecodeException 
     * @throws InterruptedByListenerException 
     * @throws ConnectionDroppedException 
     * @throws IngProtocolException 
     */
    protected final SWConfigDescriptor getActualConfiguration() throws DecodeException, InterruptedByListenerException, ConnectionDroppedException,
	    IngProtocolException {
	// The active configuration is computed only when none is cached; a cached descriptor is
	// returned without checking its dates again.
	if (terminal.getCacheManage().getCacheCfsManage().isSoftwareDescriptorNull()) {
	    String[] swcNames = getSWConfigNames();
	    if (swcNames != null) {
		ProgramFileHeaderData recentConfigHeader = null;
		Calendar startingDate = null;
		Calendar expirationDate = null;
		// The current time is taken once so all configurations are compared against the same
		// instant.
		Calendar currentDate = new GregorianCalendar();
		for (int i = 0; i < swcNames.length; i++) {
		    ProgramFileHeaderData swcHeader = getProgramFileHeader(swcNames[i]);
		    if (swcHeader != null) {
			SWConfigConfigurationTemplateData configurationTemplate = (SWConfigConfigurationTemplateData) ((MaintenanceFileAdditionalData) swcHeader
				.getAdditionalData()).getConfigurationTemplate();
			Calendar configStartingDate = configurationTemplate.getStartingDate();
			Calendar configExpirationDate = configurationTemplate.getExpirationDate();

			// we search for configuration where is fulfilled:
			// startingDate <= current date, and
			// expirationDate > current date
			// than the configuration with the most recent
			// starting date

			if (((configStartingDate.before(currentDate) || (configStartingDate.equals(currentDate))))
				&& ((configExpirationDate.after(currentDate)))) {

			    // The first eligible configuration is always taken; a later one replaces it when
			    // its starting date is the same or later, so on ties the last one in name order
			    // wins.
			    if (((startingDate == null) && (expirationDate == null))

				    ||

				    ((startingDate != null) && (expirationDate != null)
					    && ((configStartingDate.after(startingDate)) || (configStartingDate.equals(startingDate))))) {
				startingDate = configStartingDate;
				expirationDate = configExpirationDate;
				recentConfigHeader = swcHeader;
			    }
			}
		    }
		}
		// When no configuration is currently valid nothing is cached, and the method returns
		// whatever the cache holds, normally null.
		if (recentConfigHeader != null) {
		    SWConfigConfigurationTemplateData configurationTemplate = (SWConfigConfigurationTemplateData) ((MaintenanceFileAdditionalData) recentConfigHeader
			    .getAdditionalData()).getConfigurationTemplate();
		    terminal.getCacheManage().getCacheCfsManage().setSoftwareDescriptor(new SWConfigDescriptor(recentConfigHeader.getProgramHeader()
			    .getProgramId().getFilename(), configurationTemplate.getStartingDate(), configurationTemplate.getExpirationDate(),
			    configurationTemplate.getCodefileNames()));
		}
	    }
	}
	return terminal.getCacheManage().getCacheCfsManage().getSoftwareDescriptor();

    }

    /**
     * check, whether 'file' belongs to actual software configuration.
     * 
     * @param fileName CFS file.
     * @return true, if there is no actual configuration or the file is listed in the actual configuration, otherwise false.
     * @see #getActualConfiguration()
     * @throws InterruptedByListenerException 
     * @throws DecodeException 
     * @throws ConnectionDroppedException 
     * @throws IngProtocolException 
     */
    public final boolean belongsToActualConfiguration(String fileName)
	    throws
	    IngProtocolException,
	    DecodeException,
	    ConnectionDroppedException,
	    InterruptedByListenerException {
	// Without an active configuration every file is treated as belonging to it.
	SWConfigDescriptor swcDesc = getActualConfiguration();
	if (swcDesc != null) {
	    String[] activeFilenames = swcDesc.getFilenames();
	    if (activeFilenames != null) {
		ArrayList<String> files = new ArrayList<>(Arrays.asList(activeFilenames));
		// Matching is exact and case-sensitive.
		if (files.contains(fileName)) {
		    return true;
		}
	    }
	    return false;
	}
	return true;
    }

    /**
     * returns true if file is protected from removal by current DS or false otherwise.
     * 
     * @param name name of file to check for protection.
     * @return boolean true if file is protected from removal by current DS or false otherwise.
     * @throws DecodeException 
     * @throws InterruptedByListenerException 
     * @throws ConnectionDroppedException 
     * @throws IngProtocolException 
     */
    public final boolean isFileProtected(String name) throws DecodeException, InterruptedByListenerException, ConnectionDroppedException,
	    IngProtocolException {
	String[] codefileNames = null;
	// The cached descriptor is filled from the current script's header when absent, so later calls
	// avoid the header read.
	if (terminal.getCacheManage().getCacheCfsManage().isDownloadScriptDescriptorNull()) {
	    String dsName = getCurrentDownloadScriptName();

	    if (dsName != null) {
		ProgramFileHeaderData dsHeader = getProgramFileHeader(dsName);
		if (dsHeader != null) {
		    codefileNames = ((MaintenanceFileAdditionalData) dsHeader.getAdditionalData()).getConfigurationTemplate()
			    .getCodefileNames();
		    terminal.getCacheManage().getCacheCfsManage().setDownloadScriptDescriptor(new DownloadScriptDescriptor(dsName, codefileNames));
		}
	    }
	} else {
	    codefileNames = terminal.getCacheManage().getCacheCfsManage().getDownloadScriptDescriptor().getFilenames();
	}
	if (codefileNames != null) {
	    ArrayList<String> files = new ArrayList<>(Arrays.asList(codefileNames));
	    // Protection is checked by exact, case-sensitive name.
	    if (files.contains(name)) {
		return true;
	    }
	}
	return false;
    }

    /**
     * deletes current active download script from the terminal CFS.
     * 
     * @param readResponse the flag, indicating whether to read response from terminal. Common usage for true.
     * @throws IngProtocolException 
     * @throws InterruptedByListenerException 
     * @throws ConnectionDroppedException 
     * @throws DecodeException 
     */
    public final void deleteDownloadScript(boolean readResponse) throws DecodeException, ConnectionDroppedException, IngProtocolException,
	    InterruptedByListenerException {
	String dsName = getCurrentDownloadScriptName();
	if (dsName != null) {
	    // The script is deleted on the terminal before the cached descriptor and file entry are
	    // cleared, so a failed deletion leaves the cache unchanged.
	    deleteFile(dsName, "CFS:", readResponse);
	    terminal.getCacheManage().getCacheCfsManage().resetDownloadScriptDescriptor();
	    terminal.getCacheManage().getCacheCfsManage().removeFile(dsName);
	}
    }

    /**
     * deletes current active download script from the terminal CFS.
     * 
     * @throws DecodeException if server message could not be decoded.
     * @throws IOException if connection error occurred
     * @throws InterruptedByListenerException if operation was interrupted by CFS event listener
     * @throws IngProtocolException if server returned an error.
     */
    protected final void deleteDownloadScript() throws DecodeException, IOException, InterruptedByListenerException, IngProtocolException {
	deleteDownloadScript(true);
    }

    /**
     * gets filenames of files protected by current download script.
     * 
     * @return protected filenames or null if no DS present
     * @throws InterruptedByListenerException 
     * @throws IngProtocolException 
     * @throws DecodeException 
     * @throws ConnectionDroppedException 
     */
    protected final String[] getProtectedFilenames() throws DecodeException, ConnectionDroppedException, IngProtocolException,
	    InterruptedByListenerException {
	if (terminal.getCacheManage().getCacheCfsManage().isDownloadScriptDescriptorNull()) {
	    String dsName = getCurrentDownloadScriptName();
	    if (dsName != null) {
		ProgramFileHeaderData header = getProgramFileHeader(dsName);
		// Unlike the other readers of the script header, this one does not check for a null
		// header.
		String[] codefileNames = ((MaintenanceFileAdditionalData) header.getAdditionalData()).getConfigurationTemplate()
			.getCodefileNames();
		terminal.getCacheManage().getCacheCfsManage().setDownloadScriptDescriptor(new DownloadScriptDescriptor(dsName, codefileNames));

		if (codefileNames != null) {
		    ArrayList<String> files = new ArrayList<>(Arrays.asList(codefileNames));
		    String[] names = new String[files.size()];
		    files.toArray(names);
		    return names;
		}
	    }
	    return null;
	} else {
	    // With a cached descriptor, a fresh array built from the descriptor's list is returned.
	    return terminal.getCacheManage().getCacheCfsManage().getDownloadScriptDescriptor().getFilenames();
	}
    }

    /**
     * downloads a file into the terminal CFS.
     * 
     * @param fileName name of the file to be downloaded
     * @param applicationName the name of application to which the download (and subsequent files saving) must be addressed
     * @param is InputStream from which data must be downloaded
     * @param fileSize the size of downloading file
     * @param type the type of CFS write after creation
     * @param oldFileName name of the file to be updated into fileName.
     * @throws DecodeException 
     * @throws ConnectionDroppedException 
     * @throws IngProtocolException 
     * @throws InterruptedByListenerException 
     */
    public void downloadFile(String fileName,
	    String applicationName,
	    InputStream is,
	    int fileSize,
	    int type,
	    String oldFileName) throws InterruptedByListenerException, DecodeException, IngProtocolException, ConnectionDroppedException {

	// The listener may veto before data is sent; the cache is updated only after the terminal
	// transfer returned.
	if (!notifier.notifyBeforeFileCreated(applicationName, fileName, fileSize)) {
	    throw new InterruptedByListenerException("File creation is interrupted by CFS event listener");
	}

	terminal.getCommunicator().downloadCodeFile(fileName, applicationName, is, fileSize, type, oldFileName);

	notifier.notifyAfterFileCreated(applicationName, fileName, fileSize);

	// When an existing file is being updated, its old cache entry is removed before the new one is
	// added under the new name.
	if (oldFileName != null) {
	    terminal.getCacheManage().getCacheCfsManage().removeFile(oldFileName);
	}

	terminal.getCacheManage().getCacheCfsManage().addFile(fileName, fileSize);
    }

    /**
     * reads a file from the terminal CFS into stream located in CodefileOutputStreamProvider.
     * 
     * @param provider CodefileOutputStreamProvider which provides the OutputStream the data is written to.
     * @param applicationName application name which is addressed by this request
     * @throws DecodeException 
     * @throws IOException 
     * @throws ConnectionDroppedException 
     * @throws IngProtocolException 
     * @throws InterruptedByListenerException 
     */
    public void readFile(CodefileOutputStreamProvider provider, String applicationName)
	    throws InterruptedByListenerException, DecodeException, IngProtocolException, ConnectionDroppedException, IOException {

	String name = provider.getFileName();
	validateFilename(name);
	if (!notifier.notifyBeforeFileRead(applicationName, provider.getFileName())) {
	    throw new InterruptedByListenerException("File reading is interrupted by CFS event listener");
	}
	terminal.getCommunicator().readCodeFile(name, applicationName, provider.getOutputStream(), provider.getDataType());
	notifier.notifyAfterFileRead(applicationName, provider.getFileName());
    }

    /**
     * reads a file from the terminal CFS.
     * 
     * @param name name of the file to be read
     * @param applicationName application name which is addressed by this request
     * @param type the type of the data to read
     * @return byte[] containing the data of the file
     * @throws DecodeException 
     * @throws ConnectionDroppedException 
     * @throws IngProtocolException 
     * @throws InterruptedByListenerException 
     */
    public byte[] readFile(String name, String applicationName, int type)
	    throws DecodeException, InterruptedByListenerException, ConnectionDroppedException, IngProtocolException {

	validateFilename(name);
	if (!notifier.notifyBeforeFileRead(applicationName, name)) {
	    throw new InterruptedByListenerException("File reading is interrupted by CFS event listener");
	}

	byte[] data = terminal.getCommunicator().readCodeFile(name, applicationName, type);

	notifier.notifyAfterFileRead(applicationName, name);

	return data;
    }

    /**
     * deletes a file from the terminal CFS.
     * 
     * @param name name of the file to be deleted
     * @param applicationName the name of application to which the request must be addressed.
     *            <P>
     *            <BR>
     *            use this parameter to address a file in application's file system in case if this file system is encapsulated by
     *            the application. For example if application place its files into zip archive
     * @param readResponse the flag, indicating whether to read response from terminal. Common usage for true.
     * @throws InterruptedByListenerException 
     * @throws DecodeException 
     * @throws IngProtocolException 
     * @throws ConnectionDroppedException 
     */
    public void deleteFile(String name, String applicationName, boolean readResponse)
	    throws InterruptedByListenerException, DecodeException, IngProtocolException, ConnectionDroppedException {

	validateFilename(name);
	if (!notifier.notifyBeforeFileDeleted(applicationName, name)) {
	    throw new InterruptedByListenerException("File deletion is interrupted by CFS event listener");
	}
	terminal.getCommunicator().deleteCodeFile(name, applicationName, null, 0, readResponse);

	notifier.notifyAfterFileDeleted(applicationName, name);

	// Deleting any configuration file or the software configuration file invalidates the cached
	// active configuration.
	if (U32File.isConfigurationFile(name) || name.equalsIgnoreCase(INGESTATE_SWCONFIGFILE_NAME)) {
	    terminal.getCacheManage().getCacheCfsManage().resetSoftwareDescriptor();
	}

	terminal.getCacheManage().getCacheCfsManage().removeFile(name);
    }

    /**
     * deletes a file from the terminal CFS.
     * 
     * @param name name of the file to be deleted
     * @param applicationName the name of application to which the request must be addressed.
     *            <P>
     *            <BR>
     *            use this parameter to address a file in application's file system in case if this file system is encapsulated by
     *            the application. For example if application place its files into zip archive
     * @throws InterruptedByListenerException 
     * @throws DecodeException 
     * @throws IngProtocolException 
     * @throws ConnectionDroppedException 
     */
    public void deleteFile(String name, String applicationName)
	    throws DecodeException, IngProtocolException, ConnectionDroppedException, InterruptedByListenerException {
	deleteFile(name, applicationName, true);
    }

    /**
     * deletes a file from the terminal CFS.
     * 
     * @param name name of the file to be deleted
     * @throws InterruptedByListenerException 
     * @throws DecodeException 
     * @throws IngProtocolException 
     * @throws ConnectionDroppedException 
     */
    public void deleteFile(String name)
	    throws DecodeException, IngProtocolException, ConnectionDroppedException, InterruptedByListenerException {
	deleteFile(name, "CFS:", true);
    }

    /**
     * returns length of the file.
     * 
     * @param name name of the file to get size for.
     * @return length of the file.
     * @throws InterruptedByListenerException 
     * @throws DecodeException 
     * @throws IngProtocolException 
     * @throws ConnectionDroppedException 
     */
    public int getFileLength(String name)
	    throws DecodeException, IngProtocolException, ConnectionDroppedException, InterruptedByListenerException {
	CacheFileEntry fileEntry = terminal.getCacheManage().getCacheCfsManage().getFile(name);
	if (fileEntry != null) {
	    // The size comes from the cache entry and is narrowed to int.
	    return (int) fileEntry.getSize();
	}
	// A file not in the cache is reported as an internal error rather than as zero length.
	throw new MillenniumInternalException("File " + name + " does not exists");
    }

    /**
     * returns full size of the file that includes memory, allocated for file.
     * 
     * @param name name of the file to get size for.
     * @return full size of the file that includes memory, allocated for file.
     * @throws InterruptedByListenerException 
     * @throws DecodeException 
     * @throws IngProtocolException 
     * @throws ConnectionDroppedException 
     */
    public int getFileAllocationMemorySize(String name)
	    throws DecodeException, IngProtocolException, ConnectionDroppedException, InterruptedByListenerException {
	return getFileAllocationMemorySize(getFileLength(name));
    }

    /**
     * defragments the CFS.
     * 
     * @throws DecodeException 
     * @throws InterruptedByListenerException 
     * @throws ConnectionDroppedException 
     * @throws IngProtocolException 
     */
    public void defragment() throws DecodeException, InterruptedByListenerException, ConnectionDroppedException, IngProtocolException {
	// A listener veto stops the request before the terminal is contacted.
	if (!notifier.notifyBeforeDefragmentationRequested()) {
	    throw new InterruptedByListenerException("De-fragmentation request is interrupted by CFS event listener");
	}
	terminal.getCommunicator().defragCfsVolume();
	notifier.notifyAfterDefragmentationRequested();
    }

    /**
     * throws MillenniumInternalException if passed filename is not valid
     * 
     * @param name File name to validate
     */
    @Override
    public void validateFilename(String name) {
	// A name is valid only when the naming parser recognises it; an unparsable name throws an
	// unchecked exception.
	if (NamingParser.getParser(name) == null) {
	    throw new MillenniumInternalException("Name " + name + " is not valid name for code file");
	}
    }

    /**
     * The Class FilenameContainer.
     */
    public class FilenameContainer implements Serializable {

	/** The name. */
	protected String name;

	/** The filename list. */
	protected Vector<String> filenameList = new Vector<>();

	/**
	 * Instantiates a new filename container.
	 *
	 * @param name the name
	 * @param filenames the filenames
	 */
	public FilenameContainer(String name, String[] filenames) {
	    // The given array's elements are copied into a new list, so later changes to the array do
	    // not affect the container; a null array gives an empty list.
	    super();
	    this.name = name;
	    if (filenames != null) {
		for (int i = 0; i < filenames.length; i++) {
		    filenameList.add(filenames[i]);
		}
	    }
	}

	/**
	 * Instantiates a new filename container.
	 *
	 * @param name the name
	 */
	public FilenameContainer(String name) {
	    this(name, null);
	}

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName() {
	    return name;
	}

	/**
	 * Adds the filename.
	 *
	 * @param name the name
	 */
	public void addFilename(String name) {
	    filenameList.add(name);
	}

	/**
	 * Gets the filename count.
	 *
	 * @return the filename count
	 */
	public int getFilenameCount() {
	    return filenameList.size();
	}

	/**
	 * Gets the filenames.
	 *
	 * @return the filenames
	 */
	public String[] getFilenames() {
	    // A new array is returned each call, so callers may change it without affecting the
	    // container.
	    String[] names = new String[filenameList.size()];
	    filenameList.toArray(names);
	    return names;
	}

	/**
	 * Removes the filename.
	 *
	 * @param name the name
	 * @return true, if successful
	 */
	public boolean removeFilename(String name) {
	    return filenameList.remove(name);
	}
    }

    /**
     * The Class DownloadScriptDescriptor.
     */
    public class DownloadScriptDescriptor extends FilenameContainer {

	/**
	 * Instantiates a new download script descriptor.
	 *
	 * @param fileName the file name
	 * @param filenames the filenames
	 */
	public DownloadScriptDescriptor(String fileName, String[] filenames) {
	    super(fileName, filenames);
	}

	/**
	 * Instantiates a new download script descriptor.
	 *
	 * @param fileName the file name
	 */
	public DownloadScriptDescriptor(String fileName) {
	    this(fileName, null);
	}

    }

    /**
     * The Class SWConfigDescriptor.
     */
    public class SWConfigDescriptor extends FilenameContainer {

	/** The starting date. */
	protected Calendar startingDate;

	/** The expiration date. */
	protected Calendar expirationDate;

	/**
	 * Instantiates a new SW config descriptor.
	 *
	 * @param fileName the file name
	 * @param startingDate the starting date
	 * @param expirationDate the expiration date
	 * @param filenames the filenames
	 */
	public SWConfigDescriptor(String fileName, Calendar startingDate, Calendar expirationDate, String[] filenames) {
	    super(fileName, filenames);
	    this.startingDate = startingDate;
	    this.expirationDate = expirationDate;
	}

	/**
	 * Instantiates a new SW config descriptor.
	 *
	 * @param fileName the file name
	 * @param startingDate the starting date
	 * @param expirationDate the expiration date
	 */
	public SWConfigDescriptor(String fileName, Calendar startingDate, Calendar expirationDate) {
	    this(fileName, startingDate, expirationDate, null);
	}

	/**
	 * Gets the starting date.
	 *
	 * @return the starting date
	 */
	public Calendar getStartingDate() {
	    return startingDate;
	}

	/**
	 * Gets the expiration date.
	 *
	 * @return the expiration date
	 */
	public Calendar getExpirationDate() {
	    return expirationDate;
	}
    }
}
