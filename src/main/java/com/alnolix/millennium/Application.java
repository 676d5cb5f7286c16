package com.alnolix.millennium;

import com.alnolix.millennium.communicator.DecodeException;
import com.alnolix.millennium.communicator.IngProtocolException;
import com.alnolix.naming.u32.U32File;
import com.alnolix.util.ConnectionDroppedException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Specifies class of <b>Millennium</b> Terminal application
 */

public class Application extends Program {

	protected Vector<DfsPath> datafilePaths; 
	
	protected int DOWNLOADOPERATION_TYPE_CREATE = 1;
	protected int DOWNLOADOPERATION_TYPE_REPLACE = 2;
	
	protected static final Logger logger = Logger.getLogger("Millennium.Application");//$NON-NLS-1$

	/** 
	 * Creates new instance of application and 
	 * sets to it application configfile header and status.
     * @param terminal reference to terminal composer {@link Millennium} itself
	 * @param fileHeader application configfile header
	 * @param status application status
	 */
	public Application(Millennium terminal, ConfigfileHeaderData fileHeader, int status) {
		super(terminal, fileHeader, status);
		// The type code 102 is set only on this path; the other constructors leave it to Program.
		this.type = PROGRAMTYPE_APP;
	}

	/**
	 * Creates instance of application from configfile InputStream.
	 * Note that application instance constructed
	 * from InputStream does not have relation to application dataprovider.
	 * @param terminal reference to terminal composer {@link Millennium} itself
	 * @param configfileInputStream application configfile InputStream
	 * @param status application status
	 * @throws Exception I/O errors and unsupported subtypes of program
	 */
	Application(Millennium terminal, InputStream configfileInputStream, int status) throws Exception {
		// No data provider is attached here, so countDatafilesTotalLength on such an instance
		// throws IllegalStateException.
		super(terminal, configfileInputStream, status);
	}

	/**
	 * Creates new instance of application. Specified dataprovider represents content
	 * of application with data (code-, config- and data-)
     * files to be deployed into Millennium terminal.
     * @param terminal reference to terminal composer {@link Millennium} itself
	 * @param dataProvider application data provider containing code-, config- and data-files
	 * @throws IllegalArgumentException broken application data content
	 * @throws IOException I/O error
	 * @throws DecodeException decoding error
	 * @see ApplicationDataProvider
	 */
	public Application(Millennium terminal, ApplicationDataProvider dataProvider) throws IllegalArgumentException, IOException, DecodeException {
		super(terminal, dataProvider);
	}

	/**
	 * The cast assumes the provider passed in was an ApplicationDataProvider; it returns null when
	 * none was given.
	 */
	public ApplicationDataProvider getAppDataProvider() {
		return (ApplicationDataProvider)dataProvider;
	}
	
	/**
	 * Return true if application is "system" or false, if not
	 * @return true, if application is "system" or false, if not 
	 */
	public boolean isSystem() {
		return U32File.isSystemApplication(configfileName);
	}

	/**
	 * Returns null, not an empty array, when no codefile name is a common module, so callers must
	 * check for null.
	 */
	public String[] getCommonModuleNames() {
		String[] codefileNames = getAllCodefileNames();
		Vector<String> commonModuleList = new Vector<String>();
		for (int i=0; i<codefileNames.length; i++) {
			if (U32File.isCommonModule(codefileNames[i])) {
				commonModuleList.add(codefileNames[i]);
			}
		}
		String[] commonModuleNames = null;
		int size = commonModuleList.size();
		if (size > 0) {
			commonModuleNames = new String[size];
			commonModuleList.toArray(commonModuleNames);
		}
		return commonModuleNames;
	}

	/**
	 * Counts total length of data files for this application
	 * @return total length of files
	 */
	public int countDatafilesTotalLength() {
		// The sum is kept in an int, so lengths whose total exceeds Integer.MAX_VALUE wrap to a
		// negative value.
		int totalLength = 0;
		if (dataProvider != null) {
			Enumeration<DatafileInputStreamProvider> datafileProviders = ((ApplicationDataProvider)dataProvider).getDatafileProviders();
			while (datafileProviders.hasMoreElements()) {
				DatafileInputStreamProvider fileISProvider = datafileProviders.nextElement();
				totalLength += fileISProvider.getDataLength();
			}
		} else {
			// Without a provider the total length is unknown, so this fails rather than returning
			// 0.
			throw new IllegalStateException("Total length of data files cannot be defined due uncertainty of application data provider");
		}
		return totalLength;
	}

	/* MILLENNIUM TERMINAL LOCAL DATA FILES OPERATIONS */

	/**
	 * Gets root DFS directory of this application.
	 * @return reference to root directory
	 */
	public DfsDirectory getDfsRootDirectory() {
		return new DfsDirectory(this);
	}

	/**
	 * The two zero longs are passed as they stand; DfsPath and DfsDirectory define what they mean.
	 */
	public DfsDirectory getDfsDirectory(String path) {
		return new DfsDirectory(this, path, 0L, 0L);
	}

	public DfsPath getDfsPath(String path, String downloadedFileID) {
		return new DfsPath(this, path, downloadedFileID, 0L, 0L);
	}

	public DfsPath getDfsPath(DfsDirectory directory, String downloadedFileID) {
		return new DfsPath(directory, downloadedFileID);
	}

	/**
	 * Checks existence of data file of current Millennium application
	 * @param filePath path to a file which existence is required to check
	 * @throws DecodeException decoding error
	 * @throws ConnectionDroppedException throws if connection with terminal has been lost
	 * @throws IngProtocolException throws if errors occur during interaction with terminal's operating system
	 * @throws InterruptedByListenerException if the operation is interrupted
	 * @return true if the file with specified path belongs to this application
	 * and exists on the terminal, otherwise false
	 */
	public boolean containsDatafile(DfsPath filePath) throws DecodeException, InterruptedByListenerException, ConnectionDroppedException, IngProtocolException {
		boolean containsFile = false;
		// The check is by identity, so a path built for another Application instance gives false
		// without any call to the terminal.
		if (this == filePath.getApplication()) {
			Dfs dfs = terminal.getDfs();
			containsFile = dfs.containsFile(filePath);
		}
		return containsFile;
	}

    /**
     * Downloads new data file of current Millennium application to Millennium terminal
     * @param dirPath <b>Millennium</b> terminal target filesystem path
     * @param downloadedFileID new file name
     * @param dataProvider datafile InputStream provider
     * @return path of the new file
     * @throws DecodeException decoding error
     * @throws ConnectionDroppedException connection breakdown
     * @throws IngProtocolException protocol breakdown
     * @throws InterruptedByListenerException if downloading operation is interrupted
     */
    public DfsPath createDatafile(String dirPath, String downloadedFileID, FileInputStreamProvider dataProvider) throws DecodeException, InterruptedByListenerException, ConnectionDroppedException, IngProtocolException {
		// The name is checked before anything is sent, so a bad name fails without touching the
		// terminal.
		terminal.getDfs().validateFilename(downloadedFileID);
		Dfs dfs = terminal.getDfs();
		DfsPath filePath = new DfsPath(this, dirPath, downloadedFileID, 0L, 0L);
		// The null last argument means no rename; replaceDatafile passes the new name in that slot
		// instead.
		dfs.downloadFile(filePath, dataProvider, true, null);
		return filePath;
	}

    /**
     * Downloads new data file of current Millennium application to Millennium terminal
     * @param dirPath <b>Millennium</b> terminal target directory
     * @param downloadedFileID new file name
     * @param dataProvider datafile InputStream provider
     * @return path of the new file
     * @throws DecodeException decoding error
     * @throws ConnectionDroppedException connection breakdown
     * @throws IngProtocolException protocol breakdown
     * @throws InterruptedByListenerException if downloading operation is interrupted
     */
    public DfsPath createDatafile(DfsDirectory dirPath, String downloadedFileID, FileInputStreamProvider dataProvider) throws DecodeException, InterruptedByListenerException, ConnectionDroppedException, IngProtocolException {
		terminal.getDfs().validateFilename(downloadedFileID);
		Dfs dfs = terminal.getDfs();
		DfsPath filePath = new DfsPath(dirPath, downloadedFileID);
		dfs.downloadFile(filePath, dataProvider, true, null);
		return filePath;
	}

    /**
     * Downloads new data file of current Millennium application to Millennium terminal
     * @param targetPath <b>Millennium</b> terminal target filesystem path descriptor
     * @param dataProvider datafile InputStream provider
     * @throws DecodeException decoding error
     * @throws ConnectionDroppedException connection breakdown
     * @throws IngProtocolException protocol breakdown
     * @throws InterruptedByListenerException if downloading operation is interrupted
     */
    public void createDatafile(DfsPath targetPath, DatafileInputStreamProvider dataProvider) throws DecodeException, InterruptedByListenerException, ConnectionDroppedException, IngProtocolException {
		// Unlike the other overloads, this one sends the target name without calling
		// validateFilename.
		Dfs dfs = terminal.getDfs();
		dfs.downloadFile(targetPath, dataProvider, true, null);
	}

    /**
     * Downloads new data file of current Millennium application to Millennium terminal,
     * using the path and file name given by the provider
     * @param dataProvider datafile InputStream provider
     * @throws DecodeException decoding error
     * @throws ConnectionDroppedException connection breakdown
     * @throws IngProtocolException protocol breakdown
     * @throws InterruptedByListenerException if downloading operation is interrupted
     */
    public void createDatafile(DatafileInputStreamProvider dataProvider) throws DecodeException, InterruptedByListenerException, ConnectionDroppedException, IngProtocolException {
		Dfs dfs = terminal.getDfs();
		// The target directory and file name are taken from the provider itself, through
		// getDfsPath.
		DfsPath targetPath = getDfsPath(dataProvider.getPath(), dataProvider.getFileName());
		dfs.downloadFile(targetPath, dataProvider, true, null);
	}

    /**
     * Reads data file of current Millennium application from Millennium terminal
     * @param dirPath <b>Millennium</b> terminal file path
     * @param destinationDatafileType data type of the returned contents
     * @return file contents
     * @throws DecodeException decoding error
     * @throws IngProtocolException protocol breakdown
     * @throws ConnectionDroppedException connection breakdown
     * @throws InterruptedByListenerException if the operation is interrupted
     */
    public byte[] readDatafile(DfsPath dirPath, int destinationDatafileType) throws DecodeException, InterruptedByListenerException, ConnectionDroppedException, IngProtocolException {
		Dfs dfs = terminal.getDfs();
		return dfs.readFile(dirPath, destinationDatafileType);
	}

	/**
	 * Replaces existing data file of current <b>Millennium</b> terminal application
	 * @param oldFilePath path of the file to be replaced
	 * @param dataProvider datafile InputStream provider
	 * @param newDownloadedFileName new file name
     * @throws DecodeException decoding error
     * @throws ConnectionDroppedException connection breakdown
     * @throws IngProtocolException  protocol breakdown
     * @throws InterruptedByListenerException if downloading operation is interrupted
	 */
	public void replaceDatafile(DfsPath oldFilePath, FileInputStreamProvider dataProvider, String newDownloadedFileName) throws DecodeException, InterruptedByListenerException, ConnectionDroppedException, IngProtocolException {
		terminal.getDfs().validateFilename(newDownloadedFileName);
		Dfs dfs = terminal.getDfs();
		// The download is written over the existing path, and the new name is passed so the file
		// is renamed in the same call.
		dfs.downloadFile(oldFilePath, dataProvider, true, newDownloadedFileName);
	}

    /**
     * Deletes datafile of Millennium terminal application
     * @param filePath path of the file to be deleted
     * @throws DecodeException decoding error
     * @throws IngProtocolException protocol breakdown
     * @throws ConnectionDroppedException connection breakdown
     * @throws InterruptedByListenerException if the operation is interrupted
     */
    public void deleteDatafile(DfsPath filePath) throws DecodeException, InterruptedByListenerException, ConnectionDroppedException, IngProtocolException {
		
    	Dfs dfs = terminal.getDfs();
		dfs.deleteFile(filePath);
	}

	@Override
	public String toString() {
		// Only system applications get an extra suffix; others print exactly as Program does.
		return 	super.toString() + 
			(isSystem() ? ", type=System" : "");
				
	}
}
