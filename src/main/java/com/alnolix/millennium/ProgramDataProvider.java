package com.alnolix.millennium;

import com.alnolix.millennium.communicator.Communicator;

import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Implemets a provider of Millennium application business data. The provider holds name of 
 * application, configuration file and code files, and grants the serial-based access to them.
 */
public class ProgramDataProvider implements Serializable {
    
    /** Name of this application. */
    protected String programName;

    /**
     * Provides a mean to execute serial-based read operation of 
     * program configuration file.
     */     
    protected CodefileInputStreamProvider configProvider;

    /**
     * Provides a mean to execute serial-based read operation of 
     * code files.
     */     
    protected Vector<CodefileInputStreamProvider> codefileProviders = new Vector<CodefileInputStreamProvider>();
    
    /**
     * @param programName            name of program
     * @param configProvider         data provider that wraps configuration file of program residing 
     *                               within local file system     
     * @throws IllegalArgumentException if the some of arguments are null.
     */
    public ProgramDataProvider(String programName, CodefileInputStreamProvider configProvider) {

        // Both arguments are required, so the name and configuration provider are never null after
        // construction.
        if (programName == null) {
            throw new IllegalArgumentException("Program name cannot be null");
	    }
        if (configProvider == null) {
        	throw new IllegalArgumentException("Program configuration file provider cannot be null");
	    }
        
    	this.programName = programName;
        this.configProvider = configProvider;
    }

    /**
     * Constructs this data provider on top of configuration file provider. In addition to
     * <i>ProgramDataProvider(String, CodefileInputStreamProvider)</i> the method gets name of program
     * from the configuration file header.
     * 
     * @param configProvider         data provider that wrap configuration file of program residing 
     *                               within local file system     
     * @throws IllegalArgumentException if the program name obtained from the header is null.
     */
    public ProgramDataProvider(CodefileInputStreamProvider configProvider) throws Exception {
    	
    	// The header is decoded from the configuration stream, and the additional data must be a
    	// ConfigfileAdditionalData, otherwise a ClassCastException is thrown.
    	this(((ConfigfileAdditionalData)Communicator.getProgramFileHeader(
    			configProvider.getInputStream()).getAdditionalData())
                .getConfigurationTemplate().getSystemName(), configProvider);
    	//re-read the stream again 
    	configProvider.reset();
    }

    /**
     * Returns the name of program to which provider interacts.
     * 
     * @return name of application
     */
    public String getProgramName() {
        return programName;
    }
    
    /**
     * Returns data provider of the configuration file of program.
     * 
     * @return codefile data provider that refers to configuration file of this program
     */
    public CodefileInputStreamProvider getConfigProvider() {
        return configProvider;
    }
    
	/**
     * Adds new codefile provider to the collection unless it is already there.
     * 
     * @param provider codefile data provider
     */
    public void addCodefileProvider(CodefileInputStreamProvider provider) {
    	// Duplicates are detected with the providers' equals, not by file name, so two providers
    	// for the same name can both be added.
    	if (!codefileProviders.contains(provider)) {
    		codefileProviders.add(provider);
    	}
    }
    
    /**
     * Returns enumeration of codefile providers.
     * 
     * @return an enumeration of codefile providers which belong to this program
     */
    public Enumeration<CodefileInputStreamProvider> getCodefileProviders() {
    	return codefileProviders.elements();
    }
    
    /**
     * Returns number of code file providers.
     * 
     * @return number of code file providers
     */
    public int getCodefileProviderCount() {
    	return codefileProviders.size();
    }
    
    /**
     * Counts summary DataLength of configuration file and all codefile providers.
     * 
     * @return summary length of all codefile providers
     */
    public int countCodefileTotalLength() {

	    int length = 0;
		if (configProvider != null) {
			// The configuration file is part of the total. Example: config 100 bytes and code
			// files 200 and 300 bytes give 600.
			length += configProvider.getDataLength();
		}
		if (codefileProviders != null) {
	    	int size = codefileProviders.size();
	    	for (int i = 0; i < size; i++) {
	            length += codefileProviders.get(i).getDataLength();
	    	}
		}
		
		return length;
	}
    
    /**
     * Gets a provider of codefile specified by name.
     * 
     * @param codefileName name of requested codefile
     * @return provider of codefile
     */
    public CodefileInputStreamProvider getCodefileProvider(String codefileName) {
    	
    	// The configuration file is matched first, ignoring case, so a code file of the same name
    	// is never returned.
    	if (configProvider != null 
    		&& configProvider.getFileName().equalsIgnoreCase(codefileName)) {
    		return configProvider;
    	}

    	int size = codefileProviders.size();
    	
    	for (int i=0; i < size; i++) {
    		CodefileInputStreamProvider provider = codefileProviders.get(i);
    		if (provider.getFileName().equalsIgnoreCase(codefileName)) {
    			return provider;
    		}
    	}
    	// Null means no provider of that name; setDataProvider relies on this to detect a missing
    	// code file.
    	return null;
    }
    
    /**
     * Removes the codefile provider from this program.
     * 
     * @param provider provider to be removed
     * @return whether removal operation is successful
     */
    public boolean removeCodefileProvider(CodefileInputStreamProvider provider) {
        return codefileProviders.remove(provider);
    }

    /**
     * Gets the names of all codefile providers including configuration file.
     * 
     * @return the names of codefiles
     */
    public String[] getAllCodefileNames() {
    	int size = codefileProviders.size();
    	String[] names = new String[size + (configProvider == null ? 0 : 1)];
    	if (configProvider != null) {
    		names[0] = configProvider.getFileName();
    	}
    	// j starts at 1 when a configuration provider exists, so its name stays in slot 0 and the
    	// code files follow in insertion order.
    	for (int i=0, j=configProvider == null ? 0 : 1; i < size; i++, j++) {
    		CodefileInputStreamProvider provider = codefileProviders.get(i);
    		names[j] = provider.getFileName();
    	}
    	return names;
    }
    
    /**
     * Closes streams of the codefile providers.
     * 
     * @throws IOException
     */
    public void close() throws IOException {
    	// Locking the Vector keeps other Vector operations from changing the list while the
    	// providers are closed; the configuration provider is not closed here.
    	synchronized (codefileProviders) {
	    	int size = codefileProviders.size();
	    	for (int i = 0; i < size; i++) {
	    		codefileProviders.get(i).close();
	    	}
    	}
    }

}
