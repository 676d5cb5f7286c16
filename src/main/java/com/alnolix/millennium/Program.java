package com.alnolix.millennium;

import com.alnolix.millennium.communicator.Communicator;
import com.alnolix.millennium.communicator.DecodeException;
import com.alnolix.millennium.communicator.ErrorDescriptor;
import com.alnolix.millennium.communicator.ErrorDescriptors;
import com.alnolix.millennium.communicator.IngFileNotFoundException;
import com.alnolix.millennium.communicator.IngProtocolException;
import com.alnolix.naming.u32.NamingParser;
import com.alnolix.naming.u32.RevisionData;
import com.alnolix.util.ConnectionDroppedException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Provides generic information and operations for program, such as 
 * application or OS, described by its configuration file and code files. 
 * The class provides means to read, compare etc. the program. 
 */
public class Program implements Serializable {
       
    /** Status of program when program does not exist in terminal.  */
    public static final int STATUS_NOTEXISTS = 0;
    /** Status of an active program. */
    public static final int STATUS_ACTIVE = 1; 
    /** Status of an inactive program. */
    public static final int STATUS_INACTIVE = 2;	
    /** Status of a protected program. */
    public static final int STATUS_PROTECTED = 3;
    
    /** Uniform type for programs which are unrecognised by APOS. */
    public static final int PROGRAMTYPE_UNKNOWN = 100;
    /** Uniform type for program such OS, kernel. */
    public static final int PROGRAMTYPE_OS = 101;
    /** Uniform type for program such application, library. */
    public static final int PROGRAMTYPE_APP = 102;
    
    /**
     * Terminal where this program originates. 
     */
    protected Millennium terminal;

    /**
     * Name of this program, either application or OS.
     */
    protected String name;
    
    /** Name of configuration file of this program. */
    protected String configfileName;
    
    /** 
     * Type of program recognised by APOS programs such 
     * as application and OS.  
     */
    protected int type = PROGRAMTYPE_UNKNOWN;
    
    /** Data provider of program object. */
    protected ProgramDataProvider dataProvider;
    
    /**
     * Names of codefiles each program consists of. Codefiles are 
     * referred to by configuration file.
     */
    protected String[] codefileNames;
    
    /** Storage status (protection attribute) of program.	 */
    protected int status;
	
    /**
     * Header of configuration file. Since configuration file is also 
     * a header itself metadata of program are extracted from it.
     */
    protected ConfigfileHeaderData configfileHeader;
    
    /** Logger of program operation. */
    protected final static Logger logger = Logger.getLogger("Millennium.Program");
    
    /**
     * Default constructor is available for invoke via successors only. 
     */
    protected Program() {
    }
    
    /**
     * Constructs program abstraction. The constructor obtains program 
     * name, configuration file name and code file names from the header. 
     * Note that program abstraction does not check for consistency of the 
     * configuration file contents.
     * 
     * @param terminal           terminal attached to PC represented via APOS interface
     * @param configfileHeader   header of configuration file of program
     * @param status             storage status (protection attribute) 
     */
    Program(Millennium terminal, ConfigfileHeaderData configfileHeader, int status) {
        
        this.terminal = terminal;
        setConfigfileHeader(configfileHeader);
        setStatus(status);
    }

    /**
     * Constructs program abstraction by an input stream to program 
     * configuration file. The header of the configuration file is decoded 
     * from the stream.
     *  
     * @param terminal              terminal attached to PC represented via APOS interface
     * @param configfileInputStream input stream of configuration file     
     * @param status                storage status (protection attribute) 
     */
    Program(Millennium terminal, InputStream configfileInputStream, int status) throws DecodeException {

        // The decoded header is cast to ConfigfileHeaderData; a header of another type fails here
        // with ClassCastException.
        this(terminal, (ConfigfileHeaderData) Communicator.getProgramFileHeader(configfileInputStream), status);

    }

    /**
     * Constructs program abstraction by provider of program files. 
     * The provider is checked for consistency with the configuration file.
     * 
     * @param terminal              terminal attached to PC represented via APOS interface
     * @param provider              data provider which grants the serial-based access to code files     
     */
    Program(Millennium terminal, ProgramDataProvider provider) throws IllegalArgumentException, DecodeException, IOException {
        
        // The provider is set before the terminal, so the validation in setDataProvider must not
        // rely on the terminal field.
        setDataProvider(provider);
        // A program built from a provider is not yet in the terminal, so its status starts as
        // STATUS_NOTEXISTS.
        setStatus(STATUS_NOTEXISTS);
        this.terminal = terminal;
    }

    /**
    * @return the provider of program data used to instantiate this program
    */
    public ProgramDataProvider getDataProvider() {
        return dataProvider;
    }
    
    /**
     * @return the type of this program
     */
    public int getType() {
        return type;
    }

    /**
     * Sets up the provider of program data. The method 
     * checks consistency of program data and reads program name.  
     *  
     * @param provider provider of program data
     * @throws MillenniumInternalException if code files of the provider do not match
     *                                     those referred by the configuration file
     * @throws DecodeException          if configuration file header cannot be decoded 
     * @throws IOException if some I/O error occurs
     */
    protected void setDataProvider(ProgramDataProvider provider) throws IllegalArgumentException, IOException, DecodeException {
        
        dataProvider = provider;
        
        //get the data stream of configuration file from the provider and
        //decode header of program
        CodefileInputStreamProvider configProvider = provider.getConfigProvider();
        // Reading the header consumes the configuration stream; the reset below lets later readers
        // start from the beginning again.
        setConfigfileHeader((ConfigfileHeaderData) Communicator.getProgramFileHeader(configProvider.getInputStream()));
        //enable re-reading of the stream, that is reset 
        configProvider.reset();
        
        // codefileNames stays null when the header's additional data is not a
        // ConfigfileAdditionalData, which also ends up here.
        if (codefileNames == null) {
        	throw new MillenniumInternalException("Application configuration not refers to any code file. Must be at least one code file specified in configuration file header");
        }
        //check the provider for number of code files and their names
        if (codefileNames.length != provider.getCodefileProviderCount()) {
        	throw new MillenniumInternalException("Total number of code files specified within application configuration file does not match with a number of code files provided");
        }

        for (int i = 0; i < codefileNames.length; i++) {
            // Name lookup in the provider ignores case, and a name equal to the configuration file
            // name would match the config provider.
            if (provider.getCodefileProvider(codefileNames[i]) == null) {
                 throw new MillenniumInternalException("Names of code files specified within application configuration file do not match with names of code files provided");
            }
        }
    }
    
    /**
     * @return the terminal where program is or has been involved
     */
    public Millennium getTerminal() {
    	return terminal;
    }
    
    /**
     * Returns the name of application used generally for product revision.
     *      
     * @return name of application set forth in program configuration file 
     */
    public String getName() {
    	return name;
    }
    
    /**
    * @return name of program configuration file
    */
    public String getConfigfileName() {    	
        return configfileName;
    }
        
	/**
	 * @return the current storage status
	 */
    public int getStatus() {
    	return status; 
    }
    
    /**
     * Sets up the storage status for program.
     * 
     * @param status storage status. Permitted values:<br>
     *               {@link Program#STATUS_ACTIVE},<br>
     *               {@link Program#STATUS_INACTIVE},<br>
     *               {@link Program#STATUS_NOTEXISTS},<br>
     *               {@link Program#STATUS_PROTECTED}.
     */
    public void setStatus(int status) {
        
        // Only the four STATUS_ constants, 0 to 3, are accepted; any other value throws and leaves
        // the old status unchanged.
        if (status != STATUS_NOTEXISTS && status != STATUS_ACTIVE && 
        	status != STATUS_INACTIVE && status != STATUS_PROTECTED) {
        	throw new MillenniumInternalException("Illegal status of program is used: " + status);
        }
        
    	this.status = status;
    }
    
    /**
     * @return program revision data parsed from the configuration file name,
     *         or null if it cannot be obtained
     */
    public RevisionData getRevision() {
    	if (configfileName != null) {
    		try {
    			// Any parse failure of the file name yields null, so callers must handle a null
    			// revision.
    			return NamingParser.getParser(configfileName).getRevisionData();
			} catch (Exception e) {
				return null;
			} 
    	}
    	return null;
    }
    
	/**
	 * Returns the header of configuration file.
	 * @return configuration file header data
	 */
    public ConfigfileHeaderData getConfigfileHeader() {
        return configfileHeader;
    }
    
    /**
     * Sets up the configuration file name, program name and code file names
     * by configuration file header.
     * 
     * @param configfileHeader header of configuration file which must contain metadata of program
     */
    private void setConfigfileHeader(ConfigfileHeaderData configfileHeader) {
        
        this.configfileHeader = configfileHeader;
        ProgramFileAdditionalData additionalData = configfileHeader.getAdditionalData();
        // With other additional data, name and codefileNames keep their previous values, which are
        // null on first use.
        if (additionalData instanceof ConfigfileAdditionalData) {
            ConfigfileAdditionalData configfileAdditionalData = (ConfigfileAdditionalData)additionalData;
        	name = configfileAdditionalData.getConfigurationTemplate().getSystemName();
        	codefileNames = configfileAdditionalData.getConfigurationTemplate().getCodefileNames();
        }
        // The configuration file name is always taken from the program header, whatever kind of
        // additional data is present.
        configfileName = configfileHeader.getProgramHeader().getProgramId().getFilename();
    }
    
    /**
	 * Returns the number of code files for program.
	 * @return number of code files for program
	 */
	public int getCodefileCount() {
		
		// A null list is looked up again from the header or the provider, in that order; with
		// neither present this throws.
		if (codefileNames == null) {
			//attempt to extract the information from configuration information
			if (configfileHeader != null) {
				ProgramFileAdditionalData additionalData = configfileHeader.getAdditionalData();
				if (additionalData instanceof ConfigfileAdditionalData) {
					String[] names = ((ConfigfileAdditionalData)additionalData).getConfigurationTemplate().getCodefileNames();
					// This path neither caches the names nor treats a null list as an error; it
					// reports zero.
					return (names != null) ? names.length : 0;
				}
				return 0;
			} else if (dataProvider != null) {
				//still resort to provider if configuration file header is null
				return dataProvider.getCodefileProviderCount();
			} else {
				throw new IllegalStateException("Number of code files cannot be obtained due uncertainty of configuration file header and program data provider");
			}
		}
		return codefileNames.length;
	}
	
	/**
	 * Returns names of code files of this program from program 
	 * configuration file. 
	 * @return names of code files if program otherwise null
	 */
	public String[] getCodefileNames() {
		
	    if (codefileNames == null) {
	    	//attempt to extract the information from configuration information
	    	if (configfileHeader != null) {
		    	ProgramFileAdditionalData additionalData = configfileHeader.getAdditionalData();
		    	
		    	if (additionalData instanceof ConfigfileAdditionalData) {
		    		// The result is cached in codefileNames and may still be null if the template
		    		// has none.
		    		codefileNames = ((ConfigfileAdditionalData)additionalData).getConfigurationTemplate().getCodefileNames();
		    	}
			//still resort to provider if configuration file header is null
	    	} else if (dataProvider != null) {
				// The names built from the provider are returned, not cached in codefileNames.
				String[] names = new String[dataProvider.getCodefileProviderCount()];
				
                Enumeration<CodefileInputStreamProvider> codefileProviders = dataProvider.getCodefileProviders();
                int i = 0;
				while (codefileProviders.hasMoreElements()) {
                    CodefileInputStreamProvider fileISProvider = codefileProviders.nextElement();
                    names[i++] = fileISProvider.getFileName();
				}
				return names;
	    	} else {
	    		throw new IllegalStateException("Names of code files cannot be obtained due uncertainty of configuration file header and program data provider");
	    	}
	    }
	    	    
        return codefileNames;
	}
		
	/**
	 * Returns names of this program files.
	 * @return codefile names of this program including its
	 * configuration file, or null if the code file names are unknown
	 */
	public String[] getAllCodefileNames() {
	    
	    String[] codefileNames = getCodefileNames();
	    if (codefileNames == null) {
	        return null;
	    }
	    
        // Example: with 2 code files the result has 3 entries, with the configuration file first.
        String[] allAppCodefileNames = new String[codefileNames.length + 1];
        //the first codefile name is configuration file name
        allAppCodefileNames[0] = configfileName;
        //the rest code files come after
        System.arraycopy(codefileNames, 0, allAppCodefileNames, 1, codefileNames.length);
        return allAppCodefileNames;
	}
	
	/**
	 * Reads headers of this program code files. 
	 * @return an array of headers obtained from code files, or null if there are no code file names
	 * @throws DecodeException
	 * @throws ConnectionDroppedException
	 * @throws IngProtocolException
	 * @throws InterruptedByListenerException
	 */
	public ProgramFileHeaderData[] getCodefileHeaders() 
		throws DecodeException, ConnectionDroppedException, IngProtocolException, InterruptedByListenerException {
		
		String[] names = getCodefileNames();
		if (names != null) {
			Cfs cfs = terminal.getCfs();
			ProgramFileHeaderData[] headers = new ProgramFileHeaderData[names.length];
			for (int i = 0; i < names.length; i++) {
				// Each header is read from the terminal file system, so one call costs one request
				// per code file.
				headers[i] = cfs.getProgramFileHeader(names[i]);
			}
			return headers;
		}
        return null;
	}
    
    /**
     * Returns names of code files that exist in terminal.
     * @return names of code files which are available in terminal
     * @throws DecodeException
     * @throws ConnectionDroppedException
     * @throws IngProtocolException
     * @throws InterruptedByListenerException
     */
	public String[] getExistentCodefileNames() 
		throws DecodeException, ConnectionDroppedException, IngProtocolException, InterruptedByListenerException {
		
        Vector<String> v = new Vector<String>();
		Cfs cfs = terminal.getCfs();
		
		String fileName = getConfigfileName();
		// The configuration file is checked first, so when present it is element 0 of the result.
		if (cfs.containsFile(fileName)) {
			v.add(fileName);
		}
        
		String[] names = getCodefileNames();
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				if (cfs.containsFile(names[i])) {
			        v.add(names[i]);
				}
			}
		}
		
		names = new String[v.size()];
		v.toArray(names);
        return names;
	}
    
    /**
     * Returns names of code files that do not exist in terminal.
     * @return names of code files which are not available in terminal
     * @throws DecodeException
     * @throws ConnectionDroppedException
     * @throws IngProtocolException
     * @throws InterruptedByListenerException
     */
	public String[] getNoneExistentCodefileNames() 
		throws DecodeException, ConnectionDroppedException, IngProtocolException, InterruptedByListenerException {
		
        Vector<String> v = new Vector<String>();
		Cfs cfs = terminal.getCfs();
		
		String fileName = getConfigfileName();
		// A configuration file that is missing is listed first, before the missing code files.
		if (!cfs.containsFile(fileName)) {
			v.add(fileName);
		}
        
		String[] names = getCodefileNames();
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				if (!cfs.containsFile(names[i])) {
			        v.add(names[i]);
				}
			}
		}
		
		names = new String[v.size()];
		v.toArray(names);
        return names;
	}
	
    /**
     * Determines if the program codefile with given name is 
     * referred by this program.
     * 
     * @param name name of the codefile to be checked
     * @return 
     *	<tt>true</tt> if program uses the codefile, 
     *	<tt>false</tt> otherwise
     */
    public boolean containsCodefile(String name) {
    	
    	if (name != null) {
            // The check includes the configuration file, and names are compared ignoring case.
            String[] codefileNames = getAllCodefileNames();
    		if (codefileNames != null) {
                for (int i = 0; i < codefileNames.length; i++) {
                    if (codefileNames[i].equalsIgnoreCase(name)) {
                        return true;
                    }
                }
    		}
    	}
    	return false;
    }
    
    /**
     * Gets the length of the particular codefile of this program, either 
     * from the data provider or from the terminal file system.
     * 
     * @param name name of codefile
     * @return length of the codefile
     * @throws DecodeException
     * @throws ConnectionDroppedException
     * @throws IngProtocolException
     * @throws InterruptedByListenerException
     * @throws MillenniumInternalException if program does not
     *          refer the codefile
     */
    public int getCodefileLength(String name) throws DecodeException, IngProtocolException, 
            ConnectionDroppedException, InterruptedByListenerException {
    	
    	if (containsCodefile(name)) {
        	// With no provider, the length comes from the terminal; with a provider, only provider
        	// lengths are used.
        	if (dataProvider == null) {
                return terminal.getCfs().getFileLength(name);
        	} else {
        	    if (configfileName.equalsIgnoreCase(name)) {
        	        CodefileInputStreamProvider configFileProvider = 
        	            this.dataProvider.getConfigProvider();
        	        return configFileProvider.getDataLength();
        	    } else {
                    Enumeration<CodefileInputStreamProvider> codefileProviders = this.dataProvider.getCodefileProviders();
                    CodefileInputStreamProvider fileISProvider;
                    while (codefileProviders.hasMoreElements()) {
                        fileISProvider = codefileProviders.nextElement();
                        if (fileISProvider.getFileName().equalsIgnoreCase(name)) {
                            return fileISProvider.getDataLength();
                        }
                    }
        	    }
        	}
    	}
    	// This is also reached when the name belongs to the program but no provider of that name
    	// exists.
    	throw new MillenniumInternalException("Code file " + name + " does not belong to program " + this.name);
    }
       
    /**
     * Reads contents of the particular codefile belonging to this program.
     * 
     * @param dataType DataType of the files to be read. Permitted values: 
     *                 DataType.TEXT, DataType.BINARY.
     * @param name name of codefile to be read
     * @return contents of the codefile
     * @throws DecodeException
     * @throws InterruptedByListenerException
     * @throws ConnectionDroppedException
     * @throws IngProtocolException
     */
    public byte[] readCodefile(String name, int dataType) throws DecodeException, InterruptedByListenerException, ConnectionDroppedException, IngProtocolException {
    	
    	if (containsCodefile(name)) {
        	Cfs cfs = terminal.getCfs();
    		return cfs.readFile(name, this.name, dataType);
    	} else {
            // Error code 8198 selects the message from ErrorDescriptors for a file not found.
            int errorCode = ErrorDescriptor.ERROR_CACHE_FILENOTFOUND;
            throw new IngFileNotFoundException("MNT", ErrorDescriptors.getErrorMessage(errorCode), errorCode);
    	}
        
    }

	/**
	 * Determines which program files are referred by p. 
	 * @param p program to be checked for relation with this program
	 * @return codefile names belonging to this program that present in program p
	 */
	public String[] getCodefileNamesIn(Program p) {
		
		Vector<String> v = new Vector<String>();
		String[] names = getAllCodefileNames();
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				// The test runs against every file of p, including its configuration file.
				if (p.containsCodefile(names[i])) {
					v.add(names[i]);
				}
			}
 		} else {
 			return null;
 		}
		names = new String[v.size()];
		v.toArray(names);
		return names;
	}
	
	/**
	 * Determines which program files are not referred by p. 
	 * @param p program to be checked for relation with this program
	 * @return codefile names belonging to this program that absent in program p
	 */
	public String[] getCodefileNamesNotIn(Program p) {
		
		Vector<String> v = new Vector<String>();
		String[] names = getAllCodefileNames();
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				if (!p.containsCodefile(names[i])) {
					v.add(names[i]);
				}
			}
 		} else {
 			return null;
 		}
		names = new String[v.size()];
		v.toArray(names);
		return names;
	}
    
    /**
     * Determines whether this program matches a program data provider.
     * The matching means:<br>
     *  - configuration file names are equal (ignoring case);<br>
     *  - lengths of configuration files are equal;<br>
     *  - number of codefiles are equal;<br>
     *  - every codefile of the provider belongs to this program and has the same length.
     * 
     * @param provider provider to be checked
     * @return
     *	<tt>true</tt> if provider conforms to this program
     *  <tt>false</tt> otherwise
     * @throws DecodeException
     * @throws InterruptedByListenerException 
     * @throws ConnectionDroppedException 
     * @throws IngProtocolException 
     */
    public boolean matchProgramDataProvider(ProgramDataProvider provider) throws DecodeException,
    	InterruptedByListenerException, IngProtocolException, ConnectionDroppedException {
        
        CodefileInputStreamProvider codefileProvider = provider.getConfigProvider();
        String name = codefileProvider.getFileName();        
        // getCodefileLength throws rather than returning false if this program does not contain
        // the name.
        if (configfileName.equalsIgnoreCase(name) 
        		&& getCodefileLength(name) == codefileProvider.getDataLength()) {
        	
            // The config file is not counted on either side, so both counts cover code files only.
            if (getCodefileCount() != provider.getCodefileProviderCount()) {
            	return false;
            }
            Enumeration<CodefileInputStreamProvider> codefileProviders = provider.getCodefileProviders();
            while (codefileProviders.hasMoreElements()) {
                codefileProvider = codefileProviders.nextElement();
                name = codefileProvider.getFileName();
                // Membership is checked before the length call, which would throw for a file that
                // is not in the program.
                if (!containsCodefile(name) || codefileProvider.getDataLength() != getCodefileLength(name)) {
                	return false;
                }
            }
            return true;
        }
        return false;
    }
    
    /**
     * Checks whether all files belonging to program are protected. 
     * 
     * @return <tt>true</tt> if all program files are protected
     * @throws ConnectionDroppedException
     * @throws IngProtocolException
     * @throws InterruptedByListenerException
     * @throws DecodeException
     */
    public boolean isProtected() throws DecodeException, ConnectionDroppedException, IngProtocolException, InterruptedByListenerException {
    	// The configuration file is included in the set checked for protection.
    	return terminal.getCfs().areFilesProtected(getAllCodefileNames());
    }
        
    /**
	 * <p>Compares this program to the specified object. Two programs are considered equal if:<br>
	 * - they have the same names and configuration file names;<br>
	 * - they refer to same number of files;<br>
	 * - codefiles of this program belong to the other program and have the same lengths.<br>
	 *
	 * @param   obj     the object to compare with.
	 * @return  <code>true</code> if the objects are the same;
	 *          <code>false</code> otherwise.
	 */
    @Override
    public boolean equals(Object obj) {
        
        if (this == obj) {
            return true;
        }
        
        if (obj == null || !(obj instanceof Program)) {
            return false;
        }
        
        Program program = (Program)obj;
        
        //check two programs for names equality
        if ((name == null) ? program.name != null : !name.equals(program.name)) {
            return false;
        }
        if ((configfileName == null) ? program.configfileName != null : !configfileName.equals(program.configfileName)) {
        	return false;
        }
        
        //check two programs for same code files number
        String[] localCodefileNames = getCodefileNames();
        String[] comparedCodefileNames = program.getCodefileNames();
        if (localCodefileNames != null && comparedCodefileNames != null &&
        	localCodefileNames.length == comparedCodefileNames.length) {
            // Length lookups may reach the terminal; any failure makes the programs unequal
            // instead of throwing.
            try {
            	for (int i=0; i < localCodefileNames.length; i++) {
            		//check two programs for relation between code files
            		if (!program.containsCodefile(localCodefileNames[i])
            			|| getCodefileLength(localCodefileNames[i]) != program.getCodefileLength(localCodefileNames[i])) {
            			return false;
            		}
            	}
                return true;
            } catch (Exception e) {
            	return false;
            }
        } else {
        	// When both lists are null the programs are equal; when only one is null, or the
        	// lengths differ, they are not.
        	return (localCodefileNames == null && comparedCodefileNames == null);
        }
    }

    /**
     * @return a hash code built from the names that {@link #equals(Object)} compares first
     */
    @Override
    public int hashCode() {
        return 31 * ((name == null) ? 0 : name.hashCode()) + ((configfileName == null) ? 0 : configfileName.hashCode());
    }

    /**
     * @return a string representation of this program
     */
    @Override
    public String toString()
    {        
        StringBuffer sBuf = new StringBuffer();
        
        sBuf.append("name=");
        sBuf.append(name);
        sBuf.append(", configFile=");
		sBuf.append(configfileName);
		sBuf.append(", revision=");
		sBuf.append(getRevision());

        // The code files and status are printed only when codefileNames is already set, since
        // toString should not trigger a lookup.
        if (codefileNames != null) {
            String[] names = getCodefileNames();
            sBuf.append(", codeFiles={");
        
            for (int i = 0; i < names.length; i++) {
                if (i > 0) {
                    sBuf.append(", ");
                }
                sBuf.append(names[i]);
            }
            sBuf.append("}");
			sBuf.append(", status=");

			switch (status) {
		        case STATUS_NOTEXISTS:
		            sBuf.append("NotExists");
		            break;
		        case STATUS_ACTIVE:
		            sBuf.append("Active");
		            break;
		        case STATUS_INACTIVE:
		            sBuf.append("Inactive");
		            break;
		        case STATUS_PROTECTED:
		            sBuf.append("Protected");
		            break;
            }
        }
        
        return sBuf.toString();
    }
    
}
