package com.alnolix.millennium;

import com.alnolix.millennium.communicator.DecodeException;
import com.alnolix.millennium.communicator.ErrorDescriptor;
import com.alnolix.millennium.communicator.ErrorDescriptors;
import com.alnolix.millennium.communicator.IngFileAlreadyExistsException;
import com.alnolix.millennium.communicator.IngFileNotFoundException;
import com.alnolix.millennium.communicator.IngProtocolException;
import com.alnolix.millennium.events.DfsEventListener;
import com.alnolix.millennium.events.DfsEventNotifier;
import com.alnolix.util.ConnectionDroppedException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * The class <code>Dfs</code> implements a mechanism for handling the
 * Millennium File System.
 * 
 * @see Millennium
 */
public class Dfs extends FileSystemImpl implements FileSystem {
    /**
     * Standard constant for the file separator "/", as a single character.
     */
    public static final char FILE_SEPARATOR = '/';
    
    private DfsEventNotifier notifier = new DfsEventNotifier();

    private static final String UNREFERENCED = "unreferenced";
    private static final String ROOT = "root";

    private boolean supportExtendedFunctions = true;

    protected static final Logger logger = Logger.getLogger("Millennium.DFS");

    Dfs(Millennium terminal) {
        super(terminal);
    }
    
    /**
     * The DFS public interface
     * Add the interface to the DFS events to be notified
     * @param listener a listener implementing the DfsEventListener interface.
     */
    public void addEventListener(DfsEventListener listener) {
        notifier.addEventListener(listener);
    }
    
    /**
     * The DFS public interface
     * Remove the interface from the DFS events to be notified
     * @param listener a listener implementing the DfsEventListener interface.
     * @return true if the listener has been removed successfully, false otherwise.
     */
    public boolean removeEventListener(DfsEventListener listener) {
        return notifier.removeEventListener(listener);
    }
    
    /**
     * The DFS public interface
     * Remove all the interfaces from the DFS events to be notified
     */
    void removeAllEventListeners() {
        notifier.removeAllEventListeners();
    }

    /**
     * Clear the data of a cached directory.
     * 
     * @param directoryPath The DfsDirectory object representing the directory.
     */
    public void clearCachedDirectory(DfsDirectory directoryPath) {
        terminal.getCacheManage().getCacheDfsManage().removeFile(directoryPath);
    }

    /**
     * Reset the Dfs cache to its initial stage
     */
    public void resetCache() {
        terminal.getCacheManage().getCacheDfsManage().reset();
    }

    private VolumeStatus[] getVolumeStatus() throws DecodeException,
            InterruptedByListenerException, ConnectionDroppedException,
            IngProtocolException {
        if (!notifier.notifyBeforeStatusRead()) {
            throw new InterruptedByListenerException(
                    "Volume status reading is interrupted by DFS event listener");
        }
        
        VolumeStatus[] tabStatus = terminal.getCommunicator().readDfsStatus();
        
        if (tabStatus.length == 0){
        	notifier.notifyAfterStatusRead(null);            
            throw new DecodeException("TLV Parsing Error - The volume number is erroneous");
        }
        
        notifier.notifyAfterStatusRead(tabStatus);            
        return tabStatus;
    }
    
    /**
     * Retrieve the DFS status of the default volume.
     *
     * @return A VolumeStatus object with the allowed free space and space used at this moment on the DFS.
     * @throws DecodeException
     * @throws ConnectionDroppedException
     * @throws IngProtocolException
     * @throws InterruptedByListenerException superseded by a decline by the DfsEventListener
     *             user-listener.
     * @see VolumeStatus
     */
    public VolumeStatus getStatus() throws DecodeException,
            ConnectionDroppedException, IngProtocolException,
            InterruptedByListenerException {
        return getVolumeStatus()[0];
    }

    /**
     * Retrieve the DFS status of all volumes available in the Millennium terminal.
     * 
     * @return An array of VolumeStatus objects having the free space and space 
     *         used for each volume in the terminal
     * @throws InterruptedByListenerException superseded by a decline by the 
     *         DfsEventListener user-listener.
     * @see VolumeStatus
     */
    public VolumeStatus[] getAllStatus() throws DecodeException,
            InterruptedByListenerException, ConnectionDroppedException,
            IngProtocolException {
        return getVolumeStatus();
    }
    
    /**
     * Get the names of the subdirectories in the DFS root of every application available in the terminal
     * @return string array containing the names of the first level sub-directories in the root folder.
     */
    public String[] getFileNames() throws DecodeException, InterruptedByListenerException, ConnectionDroppedException, IngProtocolException {
        DfsFile[] fileList;
        String DFS_ROOT = "c:ROOT\\";

        if (!notifier.notifyBeforeDirectoryRead(null, "")) {
            throw new InterruptedByListenerException(
                    "Ingenico root directory reading is interrupted by DFS event listener");
        }

        // Loops at most twice: once with the extended list command while it is still enabled, then
        // once with the basic one after error 255 has switched the extended one off for this and
        // later calls.
        while(true) {
            try {
                if (supportExtendedFunctions) {
                    fileList = terminal.getCommunicator().readDfsFileListEx(
                            "IngenicoUser", null, DFS_ROOT);
                } else {
                    fileList = terminal.getCommunicator().readDfsFileList(
                            "IngenicoUser", null, DFS_ROOT);
                }
                break;
            } catch (IngProtocolException e) {
                int errorCode = e.getErrorCode();
                // Extended command not supported: retry with the basic one
                if (errorCode == ErrorDescriptor.ERROR_UNKNOWNORDER && supportExtendedFunctions) {
                    supportExtendedFunctions = false;
                    continue;
                }
                throw(e);
            }
        }

        String[] dirNames;
        if (fileList == null) {
            dirNames = new String[0];
        } else {
            dirNames = new String[fileList.length];
            for (int i = 0; i < fileList.length; i++) {
                dirNames[i] = fileList[i].getName();
            }
        }
        notifier.notifyAfterDirectoryRead(null, "", dirNames);
        return dirNames;
    }

    /**
     * This method retrieves the full content list of a given directory.
     * 
     * @param directoryPath The <code>DfsDirectory</code> object containing the path and 
     *            application name.
     * @return An array of <code>DfsDirectory</code> Path objects giving, for each file, 
     *    its path.
	 * @throws InterruptedByListenerException superseded by a decline by the DfsEventListener
	 *             user-listener.
	 * @throws ConnectionDroppedException 
     * @see Application
     * @see DfsDirectory
     * @see DfsPath
     */
    public DfsDirectory[] getEntries(DfsDirectory directoryPath) throws DecodeException,
            InterruptedByListenerException, ConnectionDroppedException,
            IngProtocolException {
    	
    	if(terminal.getCacheManage().getCacheDfsManage().isDirectoryLoaded(directoryPath))
    		return terminal.getCacheManage().getCacheDfsManage().getChildren(directoryPath);
    
        // The directoryPath may be instantiated from DfsPath, in order to
        // avoid creating runtime exception (cast error) below
        directoryPath = new DfsDirectory(directoryPath.getApplication(),
				directoryPath.getPath(), directoryPath.getSize(),
				directoryPath.getDateTime());
        
        if (!notifier.notifyBeforeDirectoryRead(directoryPath.getApplication().getName(), directoryPath
                .getPath())) {
            throw new InterruptedByListenerException(
                    "DFS directory reading is interrupted by DFS event listener");
        }

        DfsFile[] fileList = terminal.getCommunicator().readDfsFileList(
                directoryPath.getApplication().getConfigfileName(),
                directoryPath.getApplication().getName(), 
                directoryPath.toString());

        String[] dirNames;
        if (fileList == null) {
            dirNames = new String[0];
        } else {
            dirNames = new String[fileList.length];
            for (int i = 0; i < fileList.length; i++) {
                dirNames[i] = fileList[i].getName();
            }
        }
        notifier.notifyAfterDirectoryRead(directoryPath.getApplication().getName(), directoryPath
                .getPath(), dirNames);
        if(!terminal.getCacheManage().getCacheDfsManage().containsFile(directoryPath)){
        	terminal.getCacheManage().getCacheDfsManage().addFile(directoryPath, fileList);
       }else{
        	terminal.getCacheManage().getCacheDfsManage().updateFile(directoryPath, fileList);
       }
        return terminal.getCacheManage().getCacheDfsManage().getChildren(directoryPath);
    }

    /**
     * This method retrieves the full content list of a given directory.
     * This option should be used if fast retrieval of the directory content is needed. 
     * The method uses the specific functionality of Ingenico terminals. Compared to 
     * {@link #getEntries} the method should be used instead only if it is known that the
     * terminal supports the command.
     * 
     * This method uses an extended version of the Ingenico directory retrieval protocol
     * command. If the terminal reports the command as not implemented, the extended
     * functions are disabled for further calls and the error is rethrown.
     * 
     * @param directoryPath The <code>DfsDirectory</code> object containing the path and 
     *            application name.
     * @return An array of <code>DfsDirectory</code> Path objects giving, for each file, 
     *    its path.
     * @throws InterruptedByListenerException superseded by a decline by the DfsEventListener
	 *             user-listener.
	 * @throws ConnectionDroppedException 
     * @see #getEntries(DfsDirectory)
     */
    public DfsDirectory[] getEntriesEx(DfsDirectory directoryPath) throws DecodeException,
            InterruptedByListenerException, ConnectionDroppedException,
            IngProtocolException {

    	if(terminal.getCacheManage().getCacheDfsManage().isDirectoryLoaded(directoryPath))
    		return terminal.getCacheManage().getCacheDfsManage().getChildren(directoryPath);
    	
    	// The directoryPath may be instantiated from DfsPath, in order to
        // avoid creating runtime exception (cast error) below
    	directoryPath = new DfsDirectory(directoryPath.getApplication(),
				directoryPath.getPath(), directoryPath.getSize(),
				directoryPath.getDateTime());
        
    	if (!notifier.notifyBeforeDirectoryRead(directoryPath.getApplication().getName(), directoryPath
                .getPath())) {
            throw new InterruptedByListenerException(
                    "DFS directory reading is interrupted by DFS event listener");
        }
    	
    	try{
	        DfsFile[] fileList = terminal.getCommunicator().readDfsFileListEx(
	                directoryPath.getApplication().getConfigfileName(),
	                directoryPath.getApplication().getName(), 
	                directoryPath.toString());
	
	        String[] dirNames;
	        if (fileList == null) {
	            dirNames = new String[0];
	        } else {
	            dirNames = new String[fileList.length];
	            for (int i = 0; i < fileList.length; i++) {
	                dirNames[i] = fileList[i].getName();
	            }
	        }
	        
	        notifier.notifyAfterDirectoryRead(directoryPath.getApplication().getName(), directoryPath
	        		.getPath(), dirNames);
	        if(!terminal.getCacheManage().getCacheDfsManage().containsFile(directoryPath)){
	        	terminal.getCacheManage().getCacheDfsManage().addFile(directoryPath, fileList);
	       }else{
	        	terminal.getCacheManage().getCacheDfsManage().updateFile(directoryPath, fileList);
	       }
	        return terminal.getCacheManage().getCacheDfsManage().getChildren(directoryPath);
    	} catch (IngProtocolException e) {
            int errorCode = e.getErrorCode();
            if ( errorCode == ErrorDescriptor.ERROR_UNKNOWNORDER) {
                supportExtendedFunctions = false;
            }
            throw(e);
        }
    }

    public enum RetrieveOption {ALL, DIRECTORY, FILE}; 
	public DfsDirectory[] retrieveEntries(DfsDirectory directoryPath, boolean fetchFiles, int level, 
			RetrieveOption option) throws DecodeException,
            ConnectionDroppedException, InterruptedByListenerException, IngProtocolException{
    	
		DfsDirectory[] entries = null;
		int stepExtendFunction = 2;
		// Two-step loop: step 2 tries the extended listing if still enabled, step 1 retries with
		// the basic listing after error 255. Any other outcome sets the step to 0 and ends the
		// loop.
		while(stepExtendFunction > 0) {
	    	try{
	    		if((stepExtendFunction == 2)&&(supportExtendedFunctions)){
	    			entries = getEntriesEx(directoryPath);
	    		}
	    		else{
	    			entries = getEntries(directoryPath);
	    		}
	    		stepExtendFunction = 0;
	    	} catch (IngProtocolException e) {
	        	int errorCode = e.getErrorCode();
	        	// Only the first pass may fall back. Error 255 on the basic listing reaches the
	        	// else branch and is rethrown, because 255 is not 9 or 1001.
	        	if((errorCode == ErrorDescriptor.ERROR_UNKNOWNORDER)&&(stepExtendFunction == 2)) {
		            stepExtendFunction = 1;
		            supportExtendedFunctions = false;
	        	}
	        	else{
	                stepExtendFunction = 0;
	                // Error 9 means the entry is not listable as a directory. It is recorded in
	                // the cache as a file under its parent, and null is returned so that callers
	                // treat it as a file.
	                if (errorCode == ErrorDescriptor.ERROR_PATHERROR) {
	                    // The entry cannot be listed as a directory:
	                    // it is cached as a file of its parent directory
	                	if(!directoryPath.isParent()){
	                		DfsPath filePath = new DfsPath(directoryPath.getParent(), directoryPath.getDirectoryName());
				        	// The presence check is made on the directory object while the add or
				        	// update uses the file path built from it.
				        	if(!terminal.getCacheManage().getCacheDfsManage().containsFile(directoryPath))
				        		terminal.getCacheManage().getCacheDfsManage().addFile(filePath);
				        	else{
				        			terminal.getCacheManage().getCacheDfsManage().updateFile(filePath);
				        	}
	                	}
	                	return null;
	                }
	                else if (errorCode == ErrorDescriptor.ERROR_INVALIDADDITIONALDATA) {            	
			        	if(!terminal.getCacheManage().getCacheDfsManage().containsFile(directoryPath))
			        		terminal.getCacheManage().getCacheDfsManage().addFile(directoryPath, new DfsDirectory[0]);
				        else
				        	terminal.getCacheManage().getCacheDfsManage().updateFile(directoryPath, new DfsDirectory[0]);
			        	
			        	return terminal.getCacheManage().getCacheDfsManage().getChildren(directoryPath);
	                }
	                else {
	                	throw(e);
	                }
	            }
	        }
    	}
		// With level 0 at the top call and level+1 on each recursion, level is above 0 for every
		// nested call. Without fetchFiles, nested calls return an empty array, so non-recursive
		// calls list only direct children.
		if (((level <= 0)||(fetchFiles))&&(entries != null)) {
			Vector<DfsDirectory> selected = new Vector<DfsDirectory>();
			for (int i = 0; i < entries.length; i++) {
				// Entries the cache does not report as having children are treated as files and
				// kept only for ALL or FILE.
				if(!terminal.getCacheManage().getCacheDfsManage().isGetChildren(entries[i])){
	        		if((option == RetrieveOption.ALL)||(option == RetrieveOption.FILE)){
	        			selected.add(entries[i]);
	        		}
	        	}
            	else{
		        	// Without extended functions, whether an entry is a directory is found by
		        	// listing it. A null result (error 9) turns it into a cached file.
		        	if(!supportExtendedFunctions){
		    			DfsDirectory[] dirs = retrieveEntries(entries[i], fetchFiles, level+1, option);
			            if(dirs != null){
			            	if((option == RetrieveOption.ALL)||(option == RetrieveOption.DIRECTORY)){
			            		selected.add(entries[i]);
			            	}
			    			if (fetchFiles) {
					            for(int j=0; j<dirs.length; j++){
					                selected.add(dirs[j]);
					            }
			            	}
			            } else {
		    	        	// Replaces the entry with its cached file form, as recorded by the
		    	        	// error-9 branch of the recursive call.
		    	        	entries[i] = terminal.getCacheManage().getCacheDfsManage().getFile(entries[i]);
			        		if((option == RetrieveOption.ALL)||(option == RetrieveOption.FILE)){
			                    	selected.add(entries[i]);
			            	}
			            }
		        	}
		        	else{
		        		if((option == RetrieveOption.ALL)||(option == RetrieveOption.DIRECTORY)){
		        			selected.add(entries[i]);
		        		}
		        		if (fetchFiles) {
		        			DfsDirectory[] dirs = retrieveEntries(entries[i], fetchFiles, level+1, option);
		        	        if(dirs != null){
			                    for(int j=0; j<dirs.length; j++){
			                        selected.add(dirs[j]);
			                    }
		        	        }
		        		}
		        	}
	        }
        }
        DfsDirectory[] paths = new DfsDirectory[selected.size()];
        selected.toArray(paths);
        	return paths;
		} else {
			// An empty array, not null, is returned when entries is null or the call is nested
			// without fetchFiles.
			return new DfsDirectory[0];
		}
    }
    
    private DfsFile[] getRoot() throws DecodeException,
			InterruptedByListenerException, ConnectionDroppedException,
			IngProtocolException {
    	if (!notifier.notifyBeforeDirectoryRead(ROOT, "\\")) {
            throw new InterruptedByListenerException(
                    "DFS directory reading is interrupted by DFS event listener");
        }
    	
        DfsFile[] fileList = terminal.getCommunicator().readDfsFileList(
        		ROOT, null, "\\");
        String[] dirNames;
        if (fileList == null) {
            dirNames = new String[0];
        } else {
            dirNames = new String[fileList.length];
            for (int i = 0; i < fileList.length; i++) {
                dirNames[i] = fileList[i].getName();
            }
        }
        notifier.notifyAfterDirectoryRead(ROOT, "\\", dirNames);
        return fileList;
	}
    
    private DfsFile[] getRootEx() throws InterruptedByListenerException,
			DecodeException, ConnectionDroppedException, IngProtocolException {
    	if (!notifier.notifyBeforeDirectoryRead(ROOT, "\\")) {
            throw new InterruptedByListenerException(
                    "DFS root reading is interrupted by DFS event listener");
        }
    	
    	try {
            DfsFile[] fileList = terminal.getCommunicator().readDfsFileListEx(
            		ROOT, null, "\\");

            String[] dirNames;
            if (fileList == null) {
                dirNames = new String[0];
            } else {
                dirNames = new String[fileList.length];
                for (int i = 0; i < fileList.length; i++) {
                    dirNames[i] = fileList[i].getName();
                }
            }
            notifier
                    .notifyAfterDirectoryRead(ROOT, "\\", dirNames);
            return fileList;
        } catch (IngProtocolException e) {
            int errorCode = e.getErrorCode();
            if ( errorCode == ErrorDescriptor.ERROR_UNKNOWNORDER) {
                supportExtendedFunctions = false;
            }
            throw(e);
        }
	}
    
    /**
     * Allows the retrieval of the entries located in the DFS root.
     *
     * @param mode 1 to retrieve the application entries (12 character names with '_' at position 6 or 8),
     * 2 to retrieve all the other entries
     * @return A list of entries in the DFS root.
     * @throws ConnectionDroppedException
     * @throws IngProtocolException
     * @throws DecodeException
     * @throws InterruptedByListenerException
     */
    
    public ArrayList<DfsFile> getRootDirectories(byte mode) throws DecodeException,
            ConnectionDroppedException, InterruptedByListenerException,
            IngProtocolException {
        DfsFile[] rootList = null;
        ArrayList<DfsFile> entries = new ArrayList<DfsFile>();
        
        // Same two-step fallback as in retrieveEntries: extended root listing first, basic listing
        // once after error 255, and any other error is rethrown.
        int stepExtendFunction = 2;
        while(stepExtendFunction > 0) {
	        try{
	    		if((stepExtendFunction == 2)&&(supportExtendedFunctions)){
	    			rootList = getRootEx();
	    		}
	    		else{
	    			rootList = getRoot();
	    		}
	        	stepExtendFunction = 0;
	        }
	        catch (IngProtocolException e) {
	            int errorCode = e.getErrorCode();
	            if ((errorCode == ErrorDescriptor.ERROR_UNKNOWNORDER)&&(stepExtendFunction == 2)) {
	                stepExtendFunction = 1;
	                supportExtendedFunctions = false;
	            }
	            else{
	                stepExtendFunction = 0;
	           		throw(e);
	            }
	        }
        }
        
        if (rootList != null) {
        	for(int i=0; i<rootList.length; i++){
	            DfsFile rootFile = rootList[i];
	        	String fileName = rootFile.getName();
            	// A 12-character name with '_' at index 6 or 8 counts as an application entry,
            	// kept for mode 1. All other names are kept for mode 2. Any other mode value
            	// returns an empty list.
            	if(fileName.length() == 12 && (fileName.charAt(6) == '_' || fileName.charAt(8) == '_')){
            		if(mode == 1) {
            			entries.add(rootFile);
            		}
	            }
            	else{
	                if(mode == 2) {
            			entries.add(rootFile);
	                }
	            }
	        }
        }
        return entries;
    }
    
    /**
     * This method retrieves the hierarchy of directories of a given directory. Files are neglected.
     * @param directoryPath The <code>DfsDirectory</code> object containing the path of the directory
     *        and application name.
     * @param recursively Set to true in order to retrieve all subdirectories and, recursively, the whole
     *        tree of the document. "false" only daughters are considered.
     * @return A list of all directories found in the hierarchy. The returned <code>DfsDirectory</code>s
     *         are instantiated as instances derived from <code>DfsDirectory</code> class, but some of
     *         their properties may not be set.
     * @throws ConnectionDroppedException
     * @throws IngProtocolException
     * @throws DecodeException
     * @throws InterruptedByListenerException
     * @see #getEntries(DfsDirectory)
     */
    public DfsDirectory[] getDirectories(DfsDirectory directoryPath, boolean recursively)
            throws DecodeException, IngProtocolException, InterruptedByListenerException, ConnectionDroppedException {
    	directoryPath = new DfsDirectory(directoryPath.getApplication(),
        		directoryPath.getPath(), directoryPath.getSize(), directoryPath.getDateTime());
    	// The recursively flag is passed as fetchFiles, so false lists only direct children.
    	DfsDirectory[] dirs = retrieveEntries(directoryPath, recursively, 0, RetrieveOption.DIRECTORY);
    	String[] dirNames;
        
    	if (dirs == null){
            dirNames = new String[0];
    	}
    	else{
	        dirNames = new String[dirs.length];	
	        for(int i=0; i<dirNames.length; i++){
	            dirNames[i] = dirs[i].getPath();
	        }
    	}
        // dirNames is built but never returned. The result is null when the path turned out to be
        // a file (error 9).
        return dirs;
    }

    /**
     * This method retrieves the hierarchy of files of a given directory. Directories are neglected, except that they are looked over
     * if recursively is set to true. In this case all files contained in the subdirectories are also returned.
     * @param directoryPath The <code>DfsDirectory</code> object containing the path and application name.
     * @param recursively Set to true in order to retrieve all subdirectories and, recursively, the whole tree of the document.
     *        "false" only daughters are considered.
     * @return A list of all <code>DfsPath</code>s of the files found in the hierarchy.
     * @throws DecodeException
     * @throws ConnectionDroppedException
     * @throws IngProtocolException
     * @throws InterruptedByListenerException
     * @see #getEntries(DfsDirectory)
     */
    public DfsPath[] getFiles(DfsDirectory directoryPath, boolean recursively)
            throws DecodeException, ConnectionDroppedException, IngProtocolException, InterruptedByListenerException {
        directoryPath = new DfsDirectory(directoryPath.getApplication(),
        		directoryPath.getPath(), directoryPath.getSize(), directoryPath.getDateTime());
        // Only FILE entries are selected, and the cast below relies on every such entry being a
        // DfsPath instance.
        DfsDirectory[] dirs = retrieveEntries(directoryPath, recursively, 0, RetrieveOption.FILE);
        DfsPath[] paths;
        String[] dirNames;
        
        if (dirs == null){
	        // Null, not an empty array, is returned when the given path is itself a file.
	        paths = null;
            dirNames = new String[0];
        } else{
	        dirNames = new String[dirs.length];
	        paths = new DfsPath[dirs.length];	
	        for(int i=0; i<dirs.length; i++){
	            paths[i] = (DfsPath)dirs[i];
	            dirNames[i] = paths[i].getFileName();
	        }
        }
        return paths;
    }
    
    /**
     * This method retrieves the hierarchy of directories and files of a given directory.
     * @param directoryPath The <code>DfsDirectory</code> object containing the path of the directory
     *        and application name.
     * @param recursively Set to true in order to retrieve all subdirectories and, recursively, the whole
     *        tree of the document. "false" only daughters are considered.
     * @return A list of all entries found in the hierarchy. The returned <code>DfsDirectory</code>s
     *         are instantiated as instances derived from <code>DfsDirectory</code> class, but some of
     *         their properties may not be set.
     * @throws ConnectionDroppedException
     * @throws IngProtocolException
     * @throws DecodeException
     * @throws InterruptedByListenerException
     * @see #getEntries(DfsDirectory)
     */
    public DfsDirectory[] getAllEntries(DfsDirectory directoryPath, boolean recursively)
            throws DecodeException, ConnectionDroppedException, IngProtocolException, InterruptedByListenerException {
    	directoryPath = new DfsDirectory(directoryPath.getApplication(),
        		directoryPath.getPath(), directoryPath.getSize(), directoryPath.getDateTime());
    	DfsDirectory[] dirs = retrieveEntries(directoryPath, recursively, 0, RetrieveOption.ALL);
    	String[] dirNames;
        
    	if (dirs == null){
            dirNames = new String[0];
    	}
    	else{
	        dirNames = new String[dirs.length];	
	        for(int i=0; i<dirNames.length; i++){
	            dirNames[i] = dirs[i].getPath();
	        }
    	}
        return dirs;
    }
    
    /**
     * This method builds a <code>DfsDirectory</code> object from an application name and a path string.
     * If the application specified by applicationName is not found in the terminal program list,
     * an unreferenced configuration file name is used.
     *
     * @param applicationName The <code>Application</code> name
     * @param path The <code>DfsDirectory</code> path to be associated with the <code>Dfs</code> directory
     * @return The <code>DfsDirectory</code> object associated with the DfsPath
     * @throws DecodeException
     * @throws ConnectionDroppedException
     * @throws IngProtocolException
     * @throws InterruptedByListenerException
     * @see #createDirectory(DfsDirectory)
     */
    public DfsDirectory buildDirectory(String applicationName, String path)
																       throws DecodeException, ConnectionDroppedException, IngProtocolException, InterruptedByListenerException {
    	List<Program> list = terminal.getProgramList();
    	String configFilename = null;
        // The first program whose name matches exactly gives the config file name. If none
        // matches, UNREFERENCED is used.
        for(Program prog : list) {
        	if (prog.getName().equals(applicationName)) {
        		configFilename = prog.getConfigfileName();
        		break;
        	}
        }
        
        // application is not found in the program list
        if (configFilename == null) {
        	configFilename = UNREFERENCED;
        }
    	ProgramFlagsAndControlsData pfcd = new ProgramFlagsAndControlsData((short)9);
    	ConfigurationTemplateData ctd = new ConfigurationTemplateData(applicationName, "");
    	ConfigfileAdditionalData cad = new ConfigfileAdditionalData(pfcd, ctd);
    	ProgramIdentificationData pid = new ProgramIdentificationData(configFilename);
        ProgramHeaderData phd = new ProgramHeaderData(pid);
    	ConfigfileHeaderData chd = new ConfigfileHeaderData(phd, null, null, cad);
    	// The Application is built from locally assembled header data rather than read from the
    	// terminal, so only the name and config file name are meaningful.
    	Application app = new Application(this.terminal, chd, 1);
    	// Size and date are 0 because the directory is only described here, not read from the
    	// terminal.
    	return new DfsDirectory(app, path, 0, 0);
    		
    }
    
    /**
     * This method creates a <code>DfsDirectory</code> on the Millennium terminal.
     * Return code provides an error if the directory already exists or the path doesn't exist.
     *
     * @param directoryPath The <code>DfsDirectory</code> path to be associated with the new folder
     * @throws IngProtocolException
     * @throws DecodeException
     * @throws ConnectionDroppedException
     * @throws InterruptedByListenerException
     * @see #createDirectory(DfsDirectory, boolean)
     */
    public void createDirectory(DfsDirectory directoryPath) throws DecodeException, InterruptedByListenerException, 
    	ConnectionDroppedException, IngProtocolException {
    	
    	// The directoryPath may be instantiated from DfsPath, in order to
        // avoid creating runtime exception (cast error) below
    	directoryPath = new DfsDirectory(directoryPath.getApplication(),
				directoryPath.getPath(), directoryPath.getSize(),
				directoryPath.getDateTime());
    	
		// The existence check lists the directory on the terminal, so it runs before the
		// before-create notification. An existing directory is reported as error 8196 without the
		// listener being asked.
		if (containsDirectory(directoryPath)) {
			int errorCode = ErrorDescriptor.ERROR_CACHE_FILEALREADYEXISTS;
			throw new IngFileAlreadyExistsException("MNT",
					ErrorDescriptors.getErrorMessage(errorCode),
					errorCode);
		}
        
		if (!notifier.notifyBeforeDirectoryCreated(directoryPath.getApplication().getName(),
                directoryPath.getPath())) {
            throw new InterruptedByListenerException(
                    "DFS directory creation is interrupted by DFS event listener");
        }
        terminal.getCommunicator().createDirectory(directoryPath.getApplication().getConfigfileName(),
        		directoryPath.getApplication().getName(), 
        		directoryPath.toString());
        notifier.notifyAfterDirectoryCreated(directoryPath.getApplication().getName(),
                directoryPath.getPath());
        // The cache is updated only after the terminal call returns, so a failed create leaves the
        // cache unchanged.
        terminal.getCacheManage().getCacheDfsManage().addFile(directoryPath);
    }
    
    /**
     * This method creates a <code>DfsDirectory</code> on the Millennium terminal.
     * Return code provides an error if the directory already exists or the path doesn't exist.
     *
     * @param directoryPath The <code>DfsDirectory</code> path to be associated with the new folder
     * @param autoBuildPath Set to true in order to create all the directories of the <code>DfsDirectory</code> path. Set to false
     *        to create just the last <code>DfsDirectory</code> name.
     * @throws DecodeException
     * @throws InterruptedByListenerException
     * @throws ConnectionDroppedException
     * @throws IngProtocolException
     * @see #createDirectory(DfsDirectory)
     */
    public void createDirectory(DfsDirectory directoryPath, boolean autoBuildPath)
            throws DecodeException, InterruptedByListenerException, ConnectionDroppedException, IngProtocolException {
        if (!autoBuildPath) {
            createDirectory(directoryPath);
        } else {
            // Each level of the hierarchy is created in order. Errors 4 and 8196 (already there)
            // on intermediate levels are ignored, but they are rethrown for the last level, so the
            // target itself must be new.
            DfsDirectory[] dirs = directoryPath.getHierarchy();
            for(int i=0; i<dirs.length; i++) {
                try {
                    createDirectory(dirs[i]);
                } catch(IngProtocolException e) {
                    int error = e.getErrorCode();
                    if (error == ErrorDescriptor.ERROR_FILEALREADYEXISTS || error == ErrorDescriptor.ERROR_CACHE_FILEALREADYEXISTS) {
                        if(i==dirs.length-1) {
                            throw(e);
                        }
                    }
                    else {
                        throw(e);
                    }
                }
            }
        }
    }
    
    /**
     * A convenience method to create a application 1st level receiver directory.
     *
     * @param applicationName The name of the target file directory you are creating in the DFS.
     * @throws DecodeException
     * @throws ConnectionDroppedException
     * @throws InterruptedByListenerException
     * @throws IngProtocolException
     * @see #createDirectory(DfsDirectory)
     */
    public void createApplicationDirectory(String applicationName) 
    	throws DecodeException, ConnectionDroppedException, InterruptedByListenerException, IngProtocolException {
    	try{
    		// A null path makes the directory the application's first-level folder.
    		DfsDirectory dfsDir = buildDirectory(applicationName, null);
    		this.createDirectory(dfsDir);
    	} catch (IngProtocolException e){
    		int error = e.getErrorCode();
            // Errors 4 and 8196 mean the folder already exists, so the call is idempotent.
            if (error == ErrorDescriptor.ERROR_FILEALREADYEXISTS || error == ErrorDescriptor.ERROR_CACHE_FILEALREADYEXISTS) {
                // the application folder already exists
            	// so we do nothing
            }
            else {
                throw(e);
            }
    	}
    }

    /**
     * This method deletes a DFS directory.
     *
     * @param directoryPath The <code>DfsDirectory</code> path of the folder to be deleted
     * @throws InterruptedByListenerException
     * @throws IngProtocolException
     * @throws DecodeException
     * @throws ConnectionDroppedException
     */
    public void deleteDirectory(DfsDirectory directoryPath) throws InterruptedByListenerException, 
    	DecodeException, ConnectionDroppedException, IngProtocolException {
    	
    	// The directoryPath may be instantiated from DfsPath, in order to
        // avoid creating runtime exception (cast error) below
    	directoryPath = new DfsDirectory(directoryPath.getApplication(),
				directoryPath.getPath(), directoryPath.getSize(),
				directoryPath.getDateTime());
    	
        // A missing directory is reported as error 8198 before the listener is asked or the
        // terminal is told to delete.
        if (!containsDirectory(directoryPath)) {
			int errorCode = ErrorDescriptor.ERROR_CACHE_FILENOTFOUND;
			throw new IngFileNotFoundException("MNT",
					ErrorDescriptors.getErrorMessage(errorCode),
					errorCode);
		}
    	
        if (!notifier.notifyBeforeDirectoryDeleted(directoryPath.getApplication().getName(),
                directoryPath.getPath())) {
            throw new InterruptedByListenerException(
                    "DFS directory deletion is interrupted by DFS event listener");
	    }
        terminal.getCommunicator().deleteDirectory(directoryPath.getApplication().getConfigfileName(),
        		directoryPath.getApplication().getName(),
        		directoryPath.toString());
        notifier.notifyAfterDirectoryDeleted(directoryPath.getApplication().getName(),
                directoryPath.getPath());
        // The directory is dropped from the cache only after a successful delete on the terminal.
        terminal.getCacheManage().getCacheDfsManage().removeFile(directoryPath);
    }
    
    /**
     * Deletes the file specified as the root directory.
     * 
     * @param path The path of the file to be deleted
     * @exception InterruptedByListenerException superseded by a decline by the DfsEventListener
     *             user-listener.
     * @exception DecodeException the response from Millennium has generated an unexpected situation.
     * @exception ConnectionDroppedException an already established communication channel with 
     *             the "Millennium" device has been solicited and that the frames exchanged on this channel are missing in the alloted time.
     * @exception IngProtocolException   
     */
    public void deleteRootDirectory(String path) throws InterruptedByListenerException, DecodeException, ConnectionDroppedException, IngProtocolException {
        // Takes a raw path and the ROOT marker rather than a DfsDirectory. The existence check and
        // cache update done by deleteDirectory are not performed here.
        if (!notifier.notifyBeforeDirectoryDeleted(ROOT,
                path)) {
            throw new InterruptedByListenerException(
                    "DFS directory deletion is interrupted by DFS event listener");
	    }
        terminal.getCommunicator().deleteDirectory(ROOT, null, path);
        notifier.notifyAfterDirectoryDeleted(ROOT,
                path);
    }
    
    /**
     * This method renames a <code>DfsDirectory</code> on the Millennium DFS.
     *
     * @param directoryPath  The <code>DfsDirectory</code> path of the old name
     * @param newName The new DFS directory name
     * @return The <code>DfsDirectory</code> object associated with the <code>DfsDirectory</code> with the modified name
     * @throws InterruptedByListenerException
     * @throws IngProtocolException
     * @throws DecodeException
     * @throws ConnectionDroppedException
     */
    public DfsDirectory renameDirectory(DfsDirectory directoryPath, String newName) 
    	throws InterruptedByListenerException, DecodeException, ConnectionDroppedException, IngProtocolException {
    	// Validation runs before any notification, so an invalid name fails with
    	// IllegalArgumentException and no terminal traffic.
    	validateFilename(newName);
    	// The directoryPath may be instantiated from DfsPath, in order to
        // avoid creating runtime exception (cast error) below
	    directoryPath = new DfsDirectory(directoryPath.getApplication(),
				directoryPath.getPath(), directoryPath.getSize(),
				directoryPath.getDateTime());
        if (!notifier.notifyBeforeDirectoryRenamed(directoryPath
                .getApplication().getName(), directoryPath.getPath(), newName)) {
            throw new InterruptedByListenerException(
                    "DFS directory renaming is interrupted by DFS event listener");
        }
        terminal.getCommunicator().renameDirectory(directoryPath.getApplication().getConfigfileName(),
        		directoryPath.getApplication().getName(), directoryPath.toString(),
                newName);
        notifier.notifyAfterDirectoryRenamed(directoryPath.getApplication()
                .getName(), directoryPath.getPath(), newName);
        terminal.getCacheManage().getCacheDfsManage().renameFile(directoryPath, newName);
        // The returned object is the renamed copy. The argument object keeps the old name.
        return directoryPath.renameDirectory(newName);
    }

    /**
     * This method checks whether a <code>DfsDirectory</code> Path contains a file. The directory path is retrieved and checked if it contains
     * some file which is equal to the one defined in <code>DfsPath</code> (same path and file name). The application is NOT checked.
     * @param filePath The <code>DfsPath</code> path to be checked in the associated <code>DfsDirectory</code> folder
     * @return A boolean which is set to True if the <code>DfsDirectory</code> directory contains a file, and set to False otherwise.
     * @throws DecodeException
     * @throws ConnectionDroppedException
     * @throws InterruptedByListenerException
     * @throws IngProtocolException
     * @see #containsDirectory(DfsDirectory)
     */
    public boolean containsFile(DfsPath filePath) throws DecodeException, ConnectionDroppedException, InterruptedByListenerException, IngProtocolException {
        try{
        	// A missing parent directory gives false without listing files.
        	if(!containsDirectory(filePath))
        		return false;
            // Non-recursive listing of the directory part of filePath, compared by equals. Error 8
            // is also read as not found.
            DfsPath[] paths = getFiles(filePath, false);
	        if (paths != null){
	        	for(int i=0; i<paths.length; i++){
	            	if(filePath.equals(paths[i])){
	                    return true;
	            	}
		        }
	            return false;
	        }else{
	            return false;
	        }
        }
    	catch (IngProtocolException e){
            if(e.getErrorCode() == ErrorDescriptor.ERROR_FATHERAPPNOTFOUND) {
                return false;
            }
            else {
                throw(e);
            }
        }
    }

    /**
     * This method checks whether a <code>DfsPath</code> directory is already present in the DFS.
     * @param dirPath The <code>DfsPath</code> to be checked for containing the associated <code>DfsDirectory</code> folder
     * @return A boolean which is set to True if the <code>DfsPath</code> is present in the DFS as an existing folder, and set to False
     *         if it does not exist.
     * @throws DecodeException
     * @throws InterruptedByListenerException
     * @throws ConnectionDroppedException
     * @throws IngProtocolException
     * @see #containsFile(DfsPath)
     */
    public boolean containsDirectory(DfsDirectory dirPath) throws DecodeException, InterruptedByListenerException, ConnectionDroppedException, IngProtocolException {
        // Existence is tested by listing: a successful listing means true, and error 9 (not a
        // directory) means false. Error 255 on the extended listing is retried once with the basic
        // listing.
        int stepExtendFunction = 2;
        
        while(stepExtendFunction > 0) {
	    	try{
	    		if((stepExtendFunction == 2)&&(supportExtendedFunctions)){
	    			getEntriesEx(dirPath);
	    		}
	    		else{
	    			getEntries(dirPath);
	    		}
	    	} catch (IngProtocolException e) {
	        	int errorCode = e.getErrorCode();
	        	if((errorCode == ErrorDescriptor.ERROR_UNKNOWNORDER)&&(stepExtendFunction == 2)) {
		            stepExtendFunction = 1;
		            supportExtendedFunctions = false;
	        	}
	        	else{
	                stepExtendFunction = 0;
	                if (errorCode != ErrorDescriptor.ERROR_PATHERROR) {
	                	throw(e);
	                }
	            }
	        	// After a fallback the loop runs again with step 1. After error 9 the step is 0,
	        	// so the loop ends and false is returned.
	        	continue;
	        }
	    	stepExtendFunction = 0;
	    	return true;
		}
        return false;
    }
    
    /**
     * This method writes a file on the Millennium DFS. This operation needs to know the
     * target DFS <code>Application</code> hosting the file.
     *
     * @param filePath The <code>DfsPath</code> path associated to the file to be downloaded
     * @param provider The <code>FileInputStreamProvider</code>
     * @param autoBuildPath Set to true in order to create all the directories of the <code>DfsDirectory</code> path. Set to false
     *        to create just the last <code>DfsDirectory</code> name.
     * @param newFileName The new name of the file, or null
     * @throws ConnectionDroppedException
     * @throws InterruptedByListenerException
     * @throws IngProtocolException
     * @throws DecodeException
     * @see #downloadFile(Application, DatafileInputStreamProvider, boolean, String)
     */
    public void downloadFile(DfsPath filePath, FileInputStreamProvider provider, boolean autoBuildPath, String newFileName)
            throws DecodeException, ConnectionDroppedException, InterruptedByListenerException, IngProtocolException {
 	   // A file whose name starts with a dot cannot be stored under a new name
 	   if ((newFileName != null && filePath.getFileName().charAt(0) == '.')) {
 		  throw new IllegalArgumentException("A data file starting from dot '.' cannot be updated.");	   
 	   } else {
            // If requested, creates folder (or path) in DFS to store the file
            if (autoBuildPath) {
                try {
                    createDirectory(filePath.getDfsDirectory(), true);
                } catch (IngProtocolException e) {
                    int error = e.getErrorCode();
                    // An already existing path (errors 4 or 8196) is fine when it is only being
                    // ensured before the write.
                    if (error != ErrorDescriptor.ERROR_FILEALREADYEXISTS && error != ErrorDescriptor.ERROR_CACHE_FILEALREADYEXISTS) {
                        throw(e);
                    }
                }
            }
            DatafileInputStreamProvider datafileProvider = new DatafileInputStreamProvider(filePath, provider);
	        Application application = filePath.getApplication();

	        try {
	        	// The wrapper stream is opened before the data length is read, so that
	        	// getDataLength() of the wrapper is available for the notification.
	        	datafileProvider.getInputStream();
	            int fileSize = datafileProvider.getDataLength();
	            if (!notifier.notifyBeforeFileCreated(filePath.getApplication().getName(), filePath.getPath(), filePath.getFileName(),
	                    fileSize)) {
	                throw new InterruptedByListenerException("File creation is interrupted by DFS event listener");
	            }
	            // The data is read from the wrapper opened above, which has already moved past the
	            // offset; opening the provider too would skip the offset twice on a shared stream.
	            terminal.getCommunicator().downloadDataFile(application.getConfigfileName(), application.getName(),
	                    filePath.toString(), datafileProvider.getInputStream(), 
	                    datafileProvider.getDataLength(), datafileProvider.getDataType(), newFileName);
	            notifier.notifyAfterFileCreated(application.getName(), filePath.getPath(), filePath.getFileName(), fileSize);
	            DfsPath newPath = new DfsPath(application, filePath.getPath(), filePath.getFileName(), fileSize, filePath.getDateTime());
	            // Removing and then adding replaces any stale cache entry with the new size.
	            terminal.getCacheManage().getCacheDfsManage().removeFile(newPath);
	            terminal.getCacheManage().getCacheDfsManage().addFile(newPath);
	        } catch (IOException e) {
	            throw new MillenniumInternalException("Error getting the data to download : " + e.getMessage());
	        }
        }
    }

    /**
     * This method writes a file on the Millennium DFS. This operation needs to know the
     * target DFS <code>Application</code> hosting the file.
     *
     * The path and name of the file are taken from the provider.
     *
     * @param application The <code>Application</code> object representing an application file on the Millennium terminal
     * @param provider The <code>DatafileInputStreamProvider</code>
     * @param autoBuildPath Set to true in order to create all the directories of the <code>DfsDirectory</code> path. Set to false
     *        to create just the last <code>DfsDirectory</code> name.
     * @param newFileName The new name of the file, or null
     * @throws ConnectionDroppedException
     * @throws IngProtocolException
     * @throws DecodeException
     * @throws InterruptedByListenerException
     * @see #downloadFile(DfsPath, FileInputStreamProvider, boolean, String)
     */
    public void downloadFile(Application application, DatafileInputStreamProvider provider, boolean autoBuildPath, String newFileName)
            throws DecodeException, ConnectionDroppedException, IngProtocolException,
            InterruptedByListenerException {
        // Size and date are 0 because they are not known until the data is sent. The real size is
        // stored in the cache after the download.
        DfsPath path = new DfsPath(application, provider.getPath(), provider.getFileName(), 0, 0);
        downloadFile(path, provider, autoBuildPath, newFileName);
    }

    /**
     * Retrieves the content of a file from the Millennium DFS.
     * @param filePath The <code>DfsPath</code> path associated to the file to be read
     * @param dataType The type of the data to be read
     * @return A byte array containing the data from the file
     * @throws DecodeException
     * @throws InterruptedByListenerException
     * @throws ConnectionDroppedException
     * @throws IngProtocolException
     */
    public byte[] readFile(DfsPath filePath,int dataType) throws DecodeException, InterruptedByListenerException, ConnectionDroppedException,
            IngProtocolException {
		// The listener is asked before the dot-name check, so it may be told of a read that is
		// then rejected.
		if (!notifier.notifyBeforeFileRead(filePath.getApplication().getName(), filePath.getPath(), filePath.getFileName())) {
			throw new InterruptedByListenerException("File reading is interrupted by DFS event listener");
		}
		// A file whose name starts with a dot cannot be read
		if (filePath.getFileName().charAt(0) == '.') {
			throw new IllegalArgumentException("A data file starting from dot '.' cannot be uploaded.");
		}
		byte[] data = terminal.getCommunicator().readDataFile(filePath.getApplication().getConfigfileName(), filePath.getApplication().getName(),
				filePath.toString(), dataType);
		notifier.notifyAfterFileRead(filePath.getApplication().getName(), filePath.getPath(), filePath.getFileName());
        // A successful read confirms the file exists, so it is recorded in the cache.
        terminal.getCacheManage().getCacheDfsManage().addFile(filePath);
		return data;
    }
 
    /**
     * This method removes a file inside a DFS <code>DfsDirectory Path</code>, required Millennium deletion function.
     *
     * @param filePath The <code>DfsPath</code> path associated to the file to be deleted
     * @throws DecodeException
     * @throws InterruptedByListenerException
     * @throws ConnectionDroppedException
     * @throws IngProtocolException
     */
    public void deleteFile(DfsPath filePath) throws DecodeException, InterruptedByListenerException, ConnectionDroppedException,
            IngProtocolException {
        if (!notifier.notifyBeforeFileDeleted(filePath.getApplication().getName(), filePath.getPath(), filePath.getFileName())) {
            throw new InterruptedByListenerException("File deletion is interrupted by DFS event listener");
        }
        terminal.getCommunicator().deleteDataFile(filePath.getApplication().getConfigfileName(),
        		filePath.getApplication().getName(),
        		filePath.toString());
        notifier.notifyAfterFileDeleted(filePath.getApplication().getName(), filePath.getPath(), filePath.getFileName());
        terminal.getCacheManage().getCacheDfsManage().removeFile(filePath);
    }

    /**
     * This method renames a file inside a DFS <code>DfsDirectory</code> Path, required Millennium renaming function.
     *
     * @param filePath The <code>DfsPath</code> path associated to the file to be renamed
     * @param newName The new DFS file name
     * @return The <code>DfsPath</code> object associated to the <code>DfsPath</code> with the renamed file
     * @throws DecodeException
     * @throws InterruptedByListenerException
     * @throws ConnectionDroppedException
     * @throws IngProtocolException
     */
    public DfsPath renameFile(DfsPath filePath, String newName) 
    throws DecodeException, InterruptedByListenerException, ConnectionDroppedException, IngProtocolException {
    	validateFilename(newName);
    	// A file whose name starts with a dot cannot be renamed
    	if (filePath.getFileName().charAt(0) == '.') {
    		throw new IllegalArgumentException("A data file starting from dot '.' cannot be renamed.");
    	} 
        if (!notifier.notifyBeforeFileRenamed(filePath.getApplication().getName(),
        		filePath.getPath(), filePath.getFileName(), newName)) {
            throw new InterruptedByListenerException(
                    "File renaming is interrupted by DFS event listener");
        }
        terminal.getCommunicator().renameDataFile(filePath.getApplication().getConfigfileName(),
                filePath.getApplication().getName(), 
                filePath.toString(),
                newName);
        notifier.notifyAfterFileRenamed(filePath.getApplication().getName(),
        		filePath.getPath(), filePath.getFileName(), newName);
        terminal.getCacheManage().getCacheDfsManage().renameFile(filePath, newName);
        return filePath.renameFile(newName);
    }

    protected void validateEntryName(String name){
	    // Example: "ABCDEFGHIJKLM" (13 characters) and "" are rejected on length, and "1ABC" is
	    // rejected on its first character. A leading dot is accepted here even though the file
	    // operations refuse it.
	    String commonMsg = "Illegal DFS entry name \""+name+"\" passed: ";	
	    int length = name.length();
	    if (length == 0 || length > MAXLEN_FILENAME) {
	        throw new IllegalArgumentException(
	            commonMsg + "Length of name must be between 1 and "+MAXLEN_FILENAME);
	    }
	    // First character of the name should be a letter or a dot
	    char ch = name.charAt(0);
	    if (!Character.isLetter(ch) && ch != '.') {
	        throw new IllegalArgumentException(commonMsg + "First character of name must be a letter");
	    }
	}
    
    @Override
    protected void validateFilename(String name){
	    // If the name has a directory part, only the text after that part and one separator
	    // character is validated. Example: for "dir/file", index+3+1 gives "file".
	    String dirPath = DfsDirectory.extractPathName(name);
    	if(dirPath != null){
	    	int index = name.indexOf(dirPath);
	    	// indexOf finds the first occurrence of the directory text, which is assumed to be the
	    	// leading part.
	    	name = name.substring(index+dirPath.length()+1);
	    }
    	validateEntryName(name);
	}
    
    protected void validateDirname(String name){
    	validateEntryName(name);
	}
    
}
