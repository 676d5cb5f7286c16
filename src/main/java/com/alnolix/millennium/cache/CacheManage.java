package com.alnolix.millennium.cache;

import com.alnolix.millennium.Application;
import com.alnolix.millennium.Cfs;
import com.alnolix.millennium.CfsDirectoryRecordData;
import com.alnolix.millennium.CfsFileEntryData;
import com.alnolix.millennium.ConfigfileHeaderData;
import com.alnolix.millennium.DfsDirectory;
import com.alnolix.millennium.DfsFile;
import com.alnolix.millennium.DfsPath;
import com.alnolix.millennium.IngeTrust;
import com.alnolix.millennium.InterruptedByListenerException;
import com.alnolix.millennium.Millennium;
import com.alnolix.millennium.OsProgram;
import com.alnolix.millennium.Program;
import com.alnolix.millennium.ProgramFileHeaderData;
import com.alnolix.millennium.communicator.DecodeException;
import com.alnolix.millennium.communicator.IngProtocolException;
import com.alnolix.naming.u32.U32File;
import com.alnolix.util.ConnectionDroppedException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Keeps per-terminal caches for the CFS program and file lists, the DFS tree and the IngeTrust
 * state; each cache is loaded from the terminal only when it is first needed.
 */
public class CacheManage implements Serializable {
    CacheCfsManage cacheCfsManage;
    CacheDfsManage cacheDfsManage;

    CacheIngeTrustManage cacheIngeTrustManage;

    private Millennium terminal;
    private Cfs cfs;

    protected static final Logger logger = Logger.getLogger("Millennium");

    public CacheManage(Millennium terminal) {
        this.terminal = terminal;

        this.cfs = terminal.getCfs();

        this.cacheCfsManage = new CacheCfsManage();
        this.cacheDfsManage = new CacheDfsManage();

        this.cacheIngeTrustManage = new CacheIngeTrustManage();
    }

    public CacheCfsManage getCacheCfsManage() {
        return cacheCfsManage;
    }

    public CacheDfsManage getCacheDfsManage() {
        return cacheDfsManage;
    }

    public CacheIngeTrustManage getCacheIngeTrustManage() {
        return cacheIngeTrustManage;
    }

    public class CacheIngeTrustManage implements Serializable {
        public String getStatus() throws DecodeException, ConnectionDroppedException, IngProtocolException {
            String res = "";

            // With no IngeTrust on the terminal the NOT_AVAILABLE state is reported rather than an
            // error.
            if (terminal.getIngeTrust() != null)
                res = terminal.getIngeTrust().getStatus();
            else
                res = IngeTrust.IngeTrustState.NOT_AVAILABLE.getInfoValue();

            return res;
        }

        public String getShortStatus() throws DecodeException, ConnectionDroppedException, IngProtocolException {
            String res = "";

            if (terminal.getIngeTrust() != null)
                res = terminal.getIngeTrust().getShortStatus();
            else
                res = IngeTrust.IngeTrustState.NOT_AVAILABLE.getStateValue();

            return res;
        }

        public void reset() {
            // Without an IngeTrust there is nothing cached, so reset does nothing.
            if (terminal.getIngeTrust() != null)
                terminal.getIngeTrust().resetCache();
        }
    }

    public class CacheCfsManage implements Serializable {
        private CacheProgramList cacheProgramList = null;
        private CacheFileList cacheCfs = null;

        private Cfs.SWConfigDescriptor validSWConfigDescCache = null;
        private Cfs.DownloadScriptDescriptor validDownloadScriptDescCache = null;

        /**
         * Gets the cached list of programs stored in the terminal, loading
         * it on first use.
         */
        public CacheProgramList getCacheProgramList() throws DecodeException, InterruptedByListenerException, ConnectionDroppedException, IngProtocolException {
            if (cacheProgramList == null) {
                initialiseProgramList();
            }
            return cacheProgramList;
        }

        /**
         * Removes the specified program together with all its codefiles from
         * the cache.
         *
         * @param program the program to be removed
         * @see Program
         * @see OsProgram
         * @see Application
         */
        public void removeProgramComplete(Program program) throws DecodeException, InterruptedByListenerException, ConnectionDroppedException, IngProtocolException {
            if (program == null)
                return;

            if (cacheProgramList == null) {
                initialiseProgramList();
            }

            String configfileName = program.getConfigfileName();
            cacheProgramList.removeEntry(configfileName);

            // The program entry is removed first, then its codefiles; a null codefile array is
            // ignored by removeFiles.
            removeFiles(program.getAllCodefileNames());
        }

        /**
         * Removes the specified program together with all its codefiles from
         * the cache.
         *
         * @param configfileName the configuration file name of the program to be removed
         * @see Program
         * @see OsProgram
         * @see Application
         */
        public void removeProgramComplete(String configfileName) throws DecodeException, InterruptedByListenerException, IngProtocolException, ConnectionDroppedException {
            if (cacheProgramList == null) {
                initialiseProgramList();
            }

            // An unknown name gives a null program here, and the call below then returns without
            // change.
            Program program = cacheProgramList.getSubentries(configfileName);

            removeProgramComplete(program);
        }

        /**
         * Removes the specified program from the cached program list.
         *
         * @param program the program to be removed
         * @see Program
         * @see OsProgram
         * @see Application
         */
        public void removeProgram(Program program) throws DecodeException, ConnectionDroppedException, InterruptedByListenerException, IngProtocolException {
            if (program == null)
                return;

            if (cacheProgramList == null) {
                initialiseProgramList();
            }

            String configfileName = program.getConfigfileName();
            cacheProgramList.removeEntry(configfileName);
        }

        /**
         * Removes the specified program from the cached program list.
         *
         * @param configfileName the configuration file name of the program to be removed
         * @see Program
         * @see OsProgram
         * @see Application
         */
        public void removeProgram(String configfileName) throws DecodeException, InterruptedByListenerException, IngProtocolException, ConnectionDroppedException {
            if (configfileName == null)
                return;

            if (cacheProgramList == null) {
                initialiseProgramList();
            }

            Program program = cacheProgramList.getSubentries(configfileName);

            removeProgram(program);
        }

        /**
         * Adds the program to the cached program list and its codefiles to
         * the cached file list.
         *
         * @param program the program to be added
         * @return the result of adding the program to the program list
         *
         * @throws DecodeException               wrong received message.
         * @throws InterruptedByListenerException Operation has been stopped by listener.
         * @throws IngProtocolException           communication error.
         * @throws ConnectionDroppedException     connection lost.
         */
        public boolean addProgram(Program program)  throws DecodeException, InterruptedByListenerException, IngProtocolException, ConnectionDroppedException {
            if (program == null) {
                return false;
            }

            if (cacheCfs == null) {
                initialise();
            }

            if (cacheProgramList == null) {
                initialiseProgramList();
            }

            String[] files = program.getAllCodefileNames();
            if (files != null) {
                for (int ii = 0; ii < files.length; ii++) {
                    // Codefiles of a newly added program are recorded with size 0, since only
                    // their names are known here.
                    cacheCfs.addEntry(files[ii], 0);
                }
            }
            // The codefiles are added to the file cache before the program entry; the returned
            // value only reflects adding the program.
            return cacheProgramList.addEntry(program.getConfigfileName(), program);
        }

        /**
         * Removes the specified files from the cached file list.
         *
         * @param files the names of the files to be removed
         *
         * @throws DecodeException                wrong received message.
         * @throws ConnectionDroppedException     connection lost.
         * @throws InterruptedByListenerException Operation has been stopped by listener.
         * @throws IngProtocolException            communication error.
         */
        public void removeFiles(String[] files)
                throws DecodeException, InterruptedByListenerException, ConnectionDroppedException, IngProtocolException {
            if (files == null)
                return;

            if (cacheCfs == null) {
                this.initialise();
            }

            for (int ii = 0; ii < files.length; ii++)
                cacheCfs.removeEntry(files[ii]);
        }

        /**
         * Gets the array of filenames of the files currently
         * stored in the cache.
         *
         * @throws DecodeException                wrong received message.
         * @throws ConnectionDroppedException     connection lost.
         * @throws InterruptedByListenerException Operation has been stopped by listener.
         * @throws IngProtocolException            communication error.
         */
        public String[] getFiles() throws DecodeException, InterruptedByListenerException, ConnectionDroppedException, IngProtocolException {
            if (cacheCfs == null) {
                this.initialise();
            }

            return cacheCfs.getFiles();
        }

        public CacheFileEntry getFile(String file) throws DecodeException, InterruptedByListenerException, IngProtocolException, ConnectionDroppedException {
            if (cacheCfs == null) {
                this.initialise();
            }
            return cacheCfs.getSubentries(file);
        }

        /**
         * Changes the name of the specified file entry in the cache.
         *
         * @param oldName   the old name of the file entry
         * @param newName   the new name of the file entry
         *
         * @throws DecodeException               wrong received message.
         * @throws InterruptedByListenerException Operation has been stopped by listener.
         * @throws ConnectionDroppedException     connection lost.
         * @throws IngProtocolException           communication error.
         */
        public void renameFile(String oldName, String newName)
                throws DecodeException, InterruptedByListenerException, ConnectionDroppedException, IngProtocolException {
            if (cacheCfs == null) {
                this.initialise();
            }

            cacheCfs.renameEntry(oldName, newName);
        }

        /**
         * Removes the specified file from the cached file list.
         *
         * @param file the name of the file to be removed
         *
         * @throws DecodeException                wrong received message.
         * @throws InterruptedByListenerException Operation has been stopped by listener.
         * @throws ConnectionDroppedException     connection lost.
         * @throws IngProtocolException            communication error.
         */
        public void removeFile(String file) throws DecodeException, ConnectionDroppedException, IngProtocolException, InterruptedByListenerException {
            if (cacheCfs == null) {
                this.initialise();
            }

            cacheCfs.removeEntry(file);
        }

        /**
         * Adds a file with specified name and length to the cached file list.
         *
         * @param file   the name of the file to be added
         * @param size   the length of the new file in bytes
         *
         * @throws DecodeException                wrong received message.
         * @throws ConnectionDroppedException     connection lost.
         * @throws IngProtocolException            communication error.
         * @throws InterruptedByListenerException Operation has been stopped by listener.
         */
        public void addFile(String file, long size) throws DecodeException, ConnectionDroppedException, IngProtocolException, InterruptedByListenerException {
            if (cacheCfs == null) {
                this.initialise();
            }

            cacheCfs.addEntry(file, size);
        }

        /**
         * Builds the CFS file cache from the terminal's directory record; this needs a round trip
         * to the terminal and is done only when cacheCfs is still null.
         */
        private void initialise() throws DecodeException, ConnectionDroppedException, IngProtocolException, InterruptedByListenerException {
            cacheCfs = new CacheFileList();

            CfsDirectoryRecordData dirRecord = cfs.getDirectoryRecord();
            CfsFileEntryData[] files = dirRecord.getFileEntries();

            if (files != null) {
                for (int ii = 0; ii < files.length; ii++) {
                    cacheCfs.addEntry(files[ii].getName(), new CacheCfsFileEntry(files[ii].getName(), files[ii].getSize()));
                }
            }
        }

        /**
         * Initialize cache program list
         */
        public void initialiseProgramList() throws DecodeException, InterruptedByListenerException, ConnectionDroppedException, IngProtocolException {
            // Any previous list is dropped and rebuilt completely from the terminal, so every
            // header is read again.
            if (cacheProgramList != null) {
                cacheProgramList = null;
            }

            cacheProgramList = new CacheProgramList();

            String[] cfgFiles = cfs.getConfigfileNames();
            if (cfgFiles != null) {
                for (int ii = 0; ii < cfgFiles.length; ++ii) {
                    // Whether the entry becomes an OsProgram or an Application depends only on the
                    // file name.
                    boolean os = U32File.isOsFile(cfgFiles[ii]);
                    ProgramFileHeaderData header = cfs.getProgramFileHeader(cfgFiles[ii]);
                    // Only configuration file headers produce programs; other headers are logged
                    // and left out of the list.
                    if (header instanceof ConfigfileHeaderData) {
                        // 3: protected file, 2: outside the actual configuration, 1: otherwise
                        int status = Program.STATUS_ACTIVE;
                        if (cfs.isFileProtected(cfgFiles[ii])) {
                            status = Program.STATUS_PROTECTED;
                        } else if (!cfs.isFileProtected(Cfs.INGESTATE_SWCONFIGFILE_NAME)
                                && !cfs.belongsToActualConfiguration(cfgFiles[ii])) {
                            status = Program.STATUS_INACTIVE;
                        }

                        Program entry = null;
                        if (os) {
                            entry = new OsProgram(terminal, (ConfigfileHeaderData) header, status);
                        } else {
                            entry = new Application(terminal, (ConfigfileHeaderData) header, status);
                        }

                        cacheProgramList.addEntry(entry.getConfigfileName(), entry);
                    } else {
                        logger.info(new StringBuilder().append("Program header of code file ").append(cfgFiles[ii]).append(" has format different from configuration file header should have. It will be ignored and not included in program list").toString());
                    }
                }
            }
        }

        /**
         * Update cache program list
         */
        public void updateProgramList() throws DecodeException, InterruptedByListenerException, ConnectionDroppedException, IngProtocolException {
            // With no list yet there is nothing to reuse, so it is simply built from scratch.
            if (cacheProgramList == null) {
                initialiseProgramList();
                return;
            }

            // The old list is kept only to reuse existing Program objects and their headers, which
            // avoids reading headers again; programs no longer on the terminal are dropped with
            // it.
            CacheProgramList cacheProgramListOld = cacheProgramList;
            cacheProgramList = new CacheProgramList();

            String[] cfgFiles = cfs.getConfigfileNames();
            if (cfgFiles != null) {
                for (int ii = 0; ii < cfgFiles.length; ++ii) {
                    Program entry= null;
                    boolean os = U32File.isOsFile(cfgFiles[ii]);
                    ProgramFileHeaderData header = null;
                    if (cacheProgramListOld.containsEntry(cfgFiles[ii])) {
                        entry = cacheProgramListOld.getSubentries(cfgFiles[ii]);
                        header = entry.getConfigfileHeader();
                    } else {
                        header = cfs.getProgramFileHeader(cfgFiles[ii]);
                    }

                    if (header instanceof ConfigfileHeaderData) {
                        // 3: protected file, 2: outside the actual configuration, 1: otherwise
                        int status = Program.STATUS_ACTIVE;
                        if (cfs.isFileProtected(cfgFiles[ii])) {
                            status = Program.STATUS_PROTECTED;
                        } else if (!cfs.isFileProtected(Cfs.INGESTATE_SWCONFIGFILE_NAME)
                                && !cfs.belongsToActualConfiguration(cfgFiles[ii])) {
                            status = Program.STATUS_INACTIVE;
                        }

                        if (entry != null) {
                            // Reused programs keep their identity, only their status is recomputed
                            // from the current terminal state.
                            entry.setStatus(status);
                        } else {
                            if (os) {
                                entry = new OsProgram(terminal, (ConfigfileHeaderData) header, status);
                            } else {
                                entry = new Application(terminal, (ConfigfileHeaderData) header, status);
                            }
                        }

                        cacheProgramList.addEntry(entry.getConfigfileName(), entry);
                    } else {
                        logger.info(new StringBuilder().append("Program header of code file ").append(cfgFiles[ii]).append(" has format different from configuration file header should have. It will be ignored and not included in program list").toString());
                    }
                }
            }
        }

        /**
         * Gets the Software Configuration Descriptor of the terminal.
         */
        public Cfs.SWConfigDescriptor getSoftwareDescriptor() {
            return validSWConfigDescCache;
        }

        /**
         * Sets the Software Configuration Descriptor of the terminal.
         */
        public void setSoftwareDescriptor(Cfs.SWConfigDescriptor desc) {
            validSWConfigDescCache = desc;
        }

        /**
         * Resets the Software Configuration Descriptor of the terminal.
         */
        public void resetSoftwareDescriptor() {
            validSWConfigDescCache = null;
        }

        /**
         * Is the Software Configuration Descriptor null.
         */
        public boolean isSoftwareDescriptorNull() {
            if (validSWConfigDescCache == null)
                return true;
            return false;
        }

        /**
         * Gets the Download Script Descriptor of the terminal.
         */
        public Cfs.DownloadScriptDescriptor getDownloadScriptDescriptor() {
            return validDownloadScriptDescCache;
        }

        /**
         * Sets the Download Script Descriptor of the terminal.
         */
        public void setDownloadScriptDescriptor(Cfs.DownloadScriptDescriptor desc) {
            validDownloadScriptDescCache = desc;
        }

        /**
         * Resets the Download Script Descriptor of the terminal.
         */
        public void resetDownloadScriptDescriptor() {
            validDownloadScriptDescCache = null;
        }

        /**
         * Is the Download Script Descriptor null.
         */
        public boolean isDownloadScriptDescriptorNull() {
            if (validDownloadScriptDescCache == null)
                return true;
            return false;
        }
    }

    /**
     * Caches the DFS tree as a flat map from full path name to entry; directory entries hold the
     * keys of their children, so all renames and removals have to keep those keys consistent.
     */
    public class CacheDfsManage implements Serializable {
        private CacheFileList cacheDfs;
        public CacheDfsManage() {

            cacheDfs = new CacheFileList();

        }

        /**
         * Reset cache filesystem
         */
        public void reset() {
            cacheDfs.reset();
        }

        /**
         * Gets children entry file
         * @param entry Current directory
         * @return Children entries
         */
        public DfsDirectory[] getChildren(DfsDirectory entry){
            if (!cacheDfs.containsEntry(CacheDfsFileEntry.getFullPathName(entry))) {
                return new DfsDirectory[0];
            }

            // The cast assumes that every value stored in cacheDfs is a CacheDfsFileEntry, which
            // holds for all the add methods in this class.
            CacheDfsFileEntry dfsFileEntry = (CacheDfsFileEntry)cacheDfs.getSubentries(CacheDfsFileEntry.getFullPathName(entry));
            if (!dfsFileEntry.isChildren()) {
                return new DfsDirectory[0];
            }
            List<String> children = dfsFileEntry.getChildren();
            DfsDirectory[] files = new DfsDirectory[children.size()];
            for (int ii = 0; ii < children.size(); ++ii) {
                String key = children.get(ii);
                // Each child key has its own cache entry: the add and update methods cache every
                // child they list.
                CacheDfsFileEntry dfsFileChildren = (CacheDfsFileEntry)cacheDfs.getSubentries(key);
                files[ii] = dfsFileChildren.getFile();
            }

            return files;
        }

        /**
         * Is children of DFS file retrieved
         * @param entry Current DFS file
         * @return True if children of DFS directory retrieved
         */
        public boolean isGetChildren(DfsDirectory entry){
            if (!cacheDfs.containsEntry(CacheDfsFileEntry.getFullPathName(entry))) {
                return false;
            }

            CacheDfsFileEntry dfsFileEntry = (CacheDfsFileEntry)cacheDfs.getSubentries(CacheDfsFileEntry.getFullPathName(entry));

            return dfsFileEntry.isChildren();
        }

        /**
         * Add children to file
         * @param parent the parent entry
         * @param child the children entry to add
         */
        public boolean addChildren(DfsDirectory parent, DfsDirectory child){
            if (!cacheDfs.containsEntry(CacheDfsFileEntry.getFullPathName(parent))) {
                return false;
            }

            CacheDfsFileEntry dfsFileEntry = (CacheDfsFileEntry)cacheDfs.getSubentries(CacheDfsFileEntry.getFullPathName(parent));
            dfsFileEntry.addChildren(child);

            return true;
        }

        /**
         * Update dfs file
         * @param entry DFS file to update
         * @param subentries Children for DFS directory
         */
        public boolean updateFile(DfsDirectory entry, DfsDirectory[] subentries){
            if (!cacheDfs.containsEntry(CacheDfsFileEntry.getFullPathName(entry))) {
                return false;
            }

            CacheDfsFileEntry file = (CacheDfsFileEntry)cacheDfs.getSubentries(CacheDfsFileEntry.getFullPathName(entry));
            file.setFile(entry);
            if (subentries != null) {
                // Passing subentries, even an empty array, marks the directory as loaded; null
                // marks it as not loaded and clears its children.
                file.setLoaded(true);
                ArrayList<String> children = new ArrayList<String>();
                for (int ii = 0; ii < subentries.length; ++ii) {
                    children.add(CacheDfsFileEntry.getFullPathName(subentries[ii]));
                    // Each child gets its own cache entry, not yet loaded; one already cached is
                    // kept as it is.
                    CacheDfsFileEntry dfsFileEntry = new CacheDfsFileEntry(subentries[ii], false);
                    dfsFileEntry.createChildren(subentries[ii] instanceof DfsPath ? null : new ArrayList<String>());
                    cacheDfs.addEntry(CacheDfsFileEntry.getFullPathName(subentries[ii]), dfsFileEntry);
                }
                file.createChildren(children);
            } else {
                file.setLoaded(false);
                // Clearing the children with null leaves a plain entry, which isChildren reports
                // as having no children.
                file.createChildren(null);
            }

            return true;
        }

        /**
         * Update dfs file
         * @param entry DFS file to update
         * @param subentries Children for DFS directory
         */
        public boolean updateFile(DfsDirectory entry, DfsFile[] subentries){
            if (!cacheDfs.containsEntry(CacheDfsFileEntry.getFullPathName(entry))) {
                return false;
            }

            CacheDfsFileEntry file = (CacheDfsFileEntry)cacheDfs.getSubentries(CacheDfsFileEntry.getFullPathName(entry));
            file.setFile(entry);
            if (subentries != null) {
                file.setLoaded(true);
                ArrayList<String> children = new ArrayList<String>();
                for (int ii = 0; ii < subentries.length; ++ii) {
                    // Every subentry is first made into a subdirectory; for plain files this is
                    // replaced by a DfsPath so the key gets the file form instead of the directory
                    // form.
                    DfsDirectory dfsFile = entry.createSubdir(subentries[ii]);
                    if (!subentries[ii].isDirectory())
                        dfsFile = new DfsPath(entry.getApplication(), entry.getPath(), subentries[ii].getName(), subentries[ii].getSize(), subentries[ii].getDateTime());
                    children.add(CacheDfsFileEntry.getFullPathName(dfsFile));
                    // Existing cache entries for children are kept as they are, so their own
                    // loaded state and children survive a refresh of the parent.
                    if (!cacheDfs.containsEntry(CacheDfsFileEntry.getFullPathName(dfsFile))) {
                        CacheDfsFileEntry dfsFileEntry = new CacheDfsFileEntry(dfsFile, false);
                        if (subentries[ii].isDirectory()) {
                            // A new child directory gets an empty children list, so isChildren is
                            // true for it and getFile does not treat it as a file, even though it
                            // is not yet loaded.
                            dfsFileEntry.addChildren(new ArrayList<String>());
                        }
                        cacheDfs.addEntry(CacheDfsFileEntry.getFullPathName(dfsFile), dfsFileEntry);
                    }
                }
                file.createChildren(children);
            } else {
                file.createChildren(null);
                file.setLoaded(false);
            }

            return true;
        }

        /**
         * Update dfs file
         * @param entry DFS file to update
         */
        public boolean updateFile(DfsDirectory entry){
            if (!cacheDfs.containsEntry(CacheDfsFileEntry.getFullPathName(entry))) {
                return false;
            }

            CacheDfsFileEntry file = (CacheDfsFileEntry)cacheDfs.getSubentries(CacheDfsFileEntry.getFullPathName(entry));

            file.setFile(entry);
            file.createChildren(null);
            file.setLoaded(false);

            return true;
        }

        /**
         * Add entry file and all its children
         * @param entry DFS file to add
         * @param subentries Children for DFS directory
         */
        public boolean addFile(DfsDirectory entry, DfsDirectory[] subentries){
            if (!cacheDfs.containsEntry(CacheDfsFileEntry.getFullPathName(entry))) {
                // add in cache
                CacheDfsFileEntry file = new CacheDfsFileEntry(entry, true);
                cacheDfs.addEntry(CacheDfsFileEntry.getFullPathName(entry), file);
                if (subentries != null) {
                    ArrayList<String> children = new ArrayList<String>();
                    for (int ii = 0; ii < subentries.length; ++ii) {
                        children.add(CacheDfsFileEntry.getFullPathName(subentries[ii]));
                        CacheDfsFileEntry dfsFileEntry = new CacheDfsFileEntry(subentries[ii], false);
                        dfsFileEntry.createChildren(subentries[ii] instanceof DfsPath ? null : new ArrayList<String>());
                        cacheDfs.addEntry(CacheDfsFileEntry.getFullPathName(subentries[ii]), dfsFileEntry);
                    }
                    file.createChildren(children);
                }  else {
                    file.createChildren(null);
                }

                // update parent
                DfsDirectory parent = null;
                // A DfsPath is a file, so its parent is built from its own path; other entries ask
                // for their parent directory, which may be null at the root.
                if (!(entry instanceof DfsPath)) {
                    parent = entry.getParent();
                } else {
                    DfsPath childPath = (DfsPath)entry;
                    // This parent object only serves as a lookup key; size and date are zero
                    // because they do not take part in the key.
                    parent = new DfsDirectory(entry.getApplication(), childPath.getPath(), 0, 0);
                }
                if (parent != null) {
                    // The parent is only updated if it is already cached; addChildren returns
                    // false and does nothing otherwise.
                    addChildren(parent, entry);
                }

                return true;
            }
            return false;
        }

        /**
         * Add entry file and all its children
         * @param entry DFS file to add
         * @param subentries Children for DFS directory
         */
        public boolean addFile(DfsDirectory entry, DfsFile[] subentries){
            if (!cacheDfs.containsEntry(CacheDfsFileEntry.getFullPathName(entry))) {
                // add in cache
                CacheDfsFileEntry file = new CacheDfsFileEntry(entry, true);
                cacheDfs.addEntry(CacheDfsFileEntry.getFullPathName(entry), file);
                if (subentries != null) {
                    ArrayList<String> children = new ArrayList<String>();
                    for (int ii = 0; ii < subentries.length; ++ii) {
                        DfsDirectory dfsFile = entry.createSubdir(subentries[ii]);
                        if (!subentries[ii].isDirectory())
                            dfsFile = new DfsPath(entry.getApplication(), entry.getPath(), subentries[ii].getName(), subentries[ii].getSize(), subentries[ii].getDateTime());
                        children.add(CacheDfsFileEntry.getFullPathName(dfsFile));
                        if (!cacheDfs.containsEntry(CacheDfsFileEntry.getFullPathName(dfsFile))) {
                            CacheDfsFileEntry dfsFileEntry = new CacheDfsFileEntry(dfsFile, false);
                            if (subentries[ii].isDirectory()) {
                                dfsFileEntry.addChildren(new ArrayList<String>());
                            }
                            cacheDfs.addEntry(CacheDfsFileEntry.getFullPathName(dfsFile), dfsFileEntry);
                        }
                    }
                    file.createChildren(children);
                } else {
                    file.createChildren(null);
                }

                // update parent
                DfsDirectory parent = null;
                if (!(entry instanceof DfsPath)) {
                    parent = entry.getParent();
                } else {
                    DfsPath childPath = (DfsPath)entry;
                    parent = new DfsDirectory(entry.getApplication(), childPath.getPath(), 0, 0);
                }
                if (parent != null) {
                    addChildren(parent, entry);
                }

                return true;
            }
            return false;
        }

        /**
         * Add DFS file entry
         * @param entry DFS file to add
         */
        public boolean addFile(DfsDirectory entry){
            if (!cacheDfs.containsEntry(CacheDfsFileEntry.getFullPathName(entry))) {
                // add in cache
                CacheDfsFileEntry file = new CacheDfsFileEntry(entry, true);
                cacheDfs.addEntry(CacheDfsFileEntry.getFullPathName(entry), file);
                file.createChildren(entry instanceof DfsPath ? null : new ArrayList<String>());

                // update parent
                DfsDirectory parent = null;
                if (!(entry instanceof DfsPath)) {
                    parent = entry.getParent();
                } else {
                    DfsPath childPath = (DfsPath)entry;
                    parent = new DfsDirectory(entry.getApplication(), childPath.getPath(), 0, 0);
                }
                if (parent != null) {
                    addChildren(parent, entry);
                }

                return true;
            }
            return false;
        }

        /**
         * Remove DFS file entry and all its children
         * @param entry DFS file to remove
         */
        public void removeFile(DfsDirectory entry) {
            removeFile(entry, true);
        }

        /**
         * Remove DFS file entry and all its children
         * @param entry DFS file to remove
         * @param removeChildParent true for remove it from the parent
         */
        public void removeFile(DfsDirectory entry, boolean removeChildParent) {
            if (!cacheDfs.containsEntry(CacheDfsFileEntry.getFullPathName(entry))) {
                return;
            }

            // remove children
            CacheDfsFileEntry dfsFileEntry = (CacheDfsFileEntry)cacheDfs.getSubentries(CacheDfsFileEntry.getFullPathName(entry));
            // Children are removed recursively with removeChildParent false, since the whole
            // subtree goes and the parent lists inside it need no editing.
            List<String> children = dfsFileEntry.getChildren();
            if (children != null) {
                for (int ii = 0; ii < children.size(); ++ii) {
                    String key = children.get(ii);
                    // Keys in the list with no cache entry are skipped, so a partly cached subtree
                    // is removed without error.
                    if (cacheDfs.containsEntry(key)) {
                        CacheDfsFileEntry dfsFileChild = (CacheDfsFileEntry)cacheDfs.getSubentries(key);
                        removeFile(dfsFileChild.getFile(), false);
                    }
                }
            }

            // remove entry
            cacheDfs.removeEntry(CacheDfsFileEntry.getFullPathName(entry));

            // remove from parent
            if (removeChildParent) {
                DfsDirectory parent = null;
                if (!(entry instanceof DfsPath)) {
                    parent = entry.getParent();
                } else {
                    DfsPath childPath = (DfsPath)entry;
                    parent = new DfsDirectory(entry.getApplication(), childPath.getPath(), 0, 0);
                }

                if (parent != null) {
                    if (cacheDfs.containsEntry(CacheDfsFileEntry.getFullPathName(parent))) {
                        CacheDfsFileEntry dfsFileParent = (CacheDfsFileEntry)cacheDfs.getSubentries(CacheDfsFileEntry.getFullPathName(parent));
                        int index = dfsFileParent.childrenContains(entry);
                        if (index != -1) {
                            List<String> childrenParent = dfsFileParent.getChildren();
                            // Removal by int index deletes the list element at that position, not
                            // a matching object.
                            childrenParent.remove(index);
                        }
                    }
                }
            }
        }

        /**
         * Rename entry file and all its children
         * @param dfsParent dfs file to rename
         * @param newPath new path
         * @return new name key
         */
        private String renameChildren(CacheDfsFileEntry dfsParent, String newPath) {
            DfsDirectory parent = dfsParent.getFile();
            String oldEntry = CacheDfsFileEntry.getFullPathName(parent);
            // A parent missing from the cache is left untouched and its old key is returned, so
            // the caller's children list keeps that key.
            if (!cacheDfs.containsEntry(oldEntry)) {
                return oldEntry;
            }

            // rename parent
            String fileSeparator = String.valueOf('/');
            // The new cache key is built as "<application name>/<path>", matching the "/"-joined
            // form used for file children below; the parent's key is renamed only after all
            // children, so child lookups by old key still succeed during the walk.
            String newFullPath = parent.getApplication().getName() + fileSeparator + newPath;
            dfsParent.setName(newFullPath);
            parent.setPath(newPath);

            // update children in cache
            List<String> children = dfsParent.getChildren();
            if (children != null && children.size() > 0) {
                for (int ii = 0; ii < children.size(); ++ii) {
                    String key = children.get(ii);
                    if (cacheDfs.containsEntry(key)) {
                        CacheDfsFileEntry dfsFileChild = (CacheDfsFileEntry)cacheDfs.getSubentries(key);
                        DfsDirectory child = dfsFileChild.getFile();
                        String oldChildEntry = CacheDfsFileEntry.getFullPathName(child);
                        if (!(child instanceof DfsPath)) {
                            // directory
                            String newPathChild = parent.getPath() + fileSeparator + child.getDirectoryName();
                            // Recurses into subdirectories first, then replaces the child key in
                            // this list with the key returned after the recursive rename.
                            String newKey = renameChildren(dfsFileChild, newPathChild);
                            children.set(ii, newKey);
                        } else {
                            // file (DfsPath)
                            DfsPath childPath = (DfsPath) child;
                            String newPathChild = parent.getPath();

                            childPath.setPath(newPathChild);
                            // The entry is looked up again by its old key, computed before setPath
                            // changed the child, because the cache map still holds it under that
                            // key.
                            CacheDfsFileEntry dfsChild = (CacheDfsFileEntry)cacheDfs.getSubentries(oldChildEntry);
                            if (dfsChild != null) {
                                String newFullPathChild = parent.getApplication().getName() + fileSeparator + newPathChild +
                                                          fileSeparator + childPath.getFileName();

                                dfsChild.setName(newFullPathChild);
                                // Files are renamed in the cache here, one by one; directories
                                // rename themselves at the end of their own recursive call.
                                cacheDfs.renameEntry(oldChildEntry, newFullPathChild);

                                children.set(ii, newFullPathChild);
                            }
                        }
                    }
                }
            }
            // update parent in cache
            String newEntry = CacheDfsFileEntry.getFullPathName(parent);
            // Renamed last so that every child key above was resolved against the map while the
            // parent was still under its old key.
            cacheDfs.renameEntry(oldEntry, newEntry);

            return newEntry;
        }

        /**
         * Rename DFS file entry and all its children
         * @param entry DFS file to rename
         * @param newEntry the new dfs name
         */
        public void renameFile(DfsDirectory entry, String newEntry) {
            if (!cacheDfs.containsEntry(CacheDfsFileEntry.getFullPathName(entry))) {
                return;
            }

            String fileSeparator = String.valueOf('/');
            String oldKey = CacheDfsFileEntry.getFullPathName(entry);
            CacheDfsFileEntry dfsFile = (CacheDfsFileEntry) cacheDfs.getSubentries(oldKey);
            DfsDirectory file = dfsFile.getFile();
            DfsDirectory parent = null;
            String newKey = null;
            // Files and directories take different paths: a file gets a new DfsPath object and a
            // single key rename, while a directory keeps its object and is renamed recursively
            // with all cached descendants.
            if (file instanceof DfsPath) {
                DfsPath filePath = (DfsPath) file;
                DfsPath newFilePath = filePath.renameFile(newEntry);

                dfsFile.setFile(newFilePath);

                newKey = CacheDfsFileEntry.getFullPathName(newFilePath);
                cacheDfs.renameEntry(oldKey, newKey);

                // The parent is taken from the old file path, before the rename, so its children
                // list can be updated below.
                parent = filePath.getDfsDirectory();
            } else {
                parent = entry.getParent();
                String newPath = newEntry;
                // For a directory the new name is relative to its parent; without a parent path
                // the new name is used as the whole path.
                if (parent != null && parent.getPath() != null) {
                    newPath = parent.getPath() + fileSeparator + newEntry;
                }
                newKey = renameChildren(dfsFile, newPath);
            }

            // update parent
            if (parent != null) {
                if (cacheDfs.containsEntry(CacheDfsFileEntry.getFullPathName(parent))) {
                    CacheDfsFileEntry dfsFileParent = (CacheDfsFileEntry)cacheDfs.getSubentries(CacheDfsFileEntry.getFullPathName(parent));
                    // The index is looked up by the old key: renaming a directory also renames
                    // its cached object, which may be entry itself.
                    List<String> children = dfsFileParent.getChildren();
                    int index = children != null ? children.indexOf(oldKey) : -1;
                    if (index != -1) {
                        children.set(index, newKey);
                        // The modified list is stored back with createChildren so the parent entry
                        // holds the updated key.
                        dfsFileParent.createChildren(children);
                    }
                }
            }
        }

        /**
         * Is the content of the DFS directory loaded
         * @param entry Current directory
         * @return True if the directory is cached and loaded
         */
        public boolean isDirectoryLoaded(DfsDirectory entry){
            if (!cacheDfs.containsEntry(CacheDfsFileEntry.getFullPathName(entry))) {
                return false;
            }

            CacheDfsFileEntry dfsFileEntry = (CacheDfsFileEntry)cacheDfs.getSubentries(CacheDfsFileEntry.getFullPathName(entry));

            return dfsFileEntry.isLoaded();
        }

        /**
         * Is contains a DFS file
         * @param entry DFS file to find
         * @return True if contains
         */
        public boolean containsFile(DfsDirectory entry){
            return cacheDfs.containsEntry(CacheDfsFileEntry.getFullPathName(entry));
        }

        /**
         * Get DfsFile
         * @param entry the entry key
         * @return the DfsPath
         */
        public DfsPath getFile(DfsDirectory entry) {
            if (containsFile(entry)) {
                CacheDfsFileEntry dfsFileEntry = (CacheDfsFileEntry)cacheDfs.getSubentries(CacheDfsFileEntry.getFullPathName(entry));
                // Only file entries count; directories, loaded or not, give null here.
                if (dfsFileEntry != null && dfsFileEntry.getFile() instanceof DfsPath)
                    return (DfsPath) dfsFileEntry.getFile();
            }
            return null;
        }
    }
}
