package com.alnolix.millennium;

import com.alnolix.protocol.millennium.MaintenanceServiceProtocol;
import com.alnolix.util.ConfigProperties;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * This class is used to manage OCSP response files.<br>
 * This class shouldn't be used by the application developers.<br>
 * This class contains:<br>
 * - All OCSP responses files used.<br>
 * - It sends these OCSP responses to terminal.
 */
public final class OCSP implements Serializable {
    
    private Properties ingeTrustProperties = null;
    /**
     * Shared by all instances and passed to the property cache; on a load failure it is copied
     * into the fallback properties.
     */
    private static Properties generatedIngetrustProperties = new Properties();
    private static final String DEFAULT_INGETRUST_FILENAME = "config/ingetrust/IngeTrust.properties";
    private static final String DEFAULT_ROOT_FOLDER = "ingetrust";
    private static final String DEFAULT_OCSP_FOLDER = "ocsp";
    private static final String DEFAULT_CERTIFICATE_OCSP_RESPONSE = "ServerCertificate.ocsp";
    private static final String DEFAULT_SUB_CA_OCSP_RESPONSE = "ServerSubCA.ocsp";
    
    private static final String PROPERTYNAME_ROOT_FOLDER = "ingetrust.path";
    private static final String PROPERTYNAME_OCSP_RESPONSE = "ingetrust.ocspIngestateOCSPResponseFilename";
    
    String rootFolder;
    String ocspFolder;
    String ocspResponseProperty;
    private ArrayList<String> ocspResponses = null;
    
    /**
     * logger
     */
    protected static final Logger logger = Logger.getLogger("Millennium.IngeTrust");
    
    private Millennium terminal;
    
    // OCSP(Constructor)
    OCSP(Millennium terminal) {
        this.terminal = terminal;
        
        //loading properties file, overriding default property 'com.alnolix.ingetrustProperties' and if not configured by a default value.
        String ingetrustFilename = System.getProperty("com.alnolix.ingetrustProperties", DEFAULT_INGETRUST_FILENAME);
        
        // An empty system property skips loading, and the built-in defaults are used instead.
        if (ingetrustFilename.length() > 0) {
            //check if need to load application properties file
            try {
                // calling facade method: use a cache.
                ingeTrustProperties = ConfigProperties.loadCachedProperties(new File(ingetrustFilename),
                        generatedIngetrustProperties);
            } catch (Exception ex) {
                //Failed to load properties files
                ingeTrustProperties = new Properties();
                ingeTrustProperties.putAll(generatedIngetrustProperties);
                logger.warning("Failed to load ingetrust properties file: " + ingetrustFilename);
            }
            
        } 
        
        // Files are read from rootFolder/ocsp/ under the current working directory unless
        // ingetrust.path is set.
        this.rootFolder = (null == ingeTrustProperties) ? DEFAULT_ROOT_FOLDER : ingeTrustProperties.getProperty(PROPERTYNAME_ROOT_FOLDER, DEFAULT_ROOT_FOLDER);
        this.ocspFolder = DEFAULT_OCSP_FOLDER;
        this.ocspResponseProperty = (null == ingeTrustProperties) ? DEFAULT_CERTIFICATE_OCSP_RESPONSE : ingeTrustProperties.getProperty(
                PROPERTYNAME_OCSP_RESPONSE,
                DEFAULT_CERTIFICATE_OCSP_RESPONSE);
        // Split the ';' separated list of file names
        int index = 0;
        this.ocspResponses = new ArrayList<String>();
        // Splits on ';' and drops empty and repeated names, for example "a;;b;a" gives [a, b].
        do {
            index = ocspResponseProperty.indexOf(';');
            if (index != -1) {
                String file = ocspResponseProperty.substring(0, index);
                if (file.length() > 0 && !ocspResponses.contains(file))
                    ocspResponses.add(file);
                ocspResponseProperty = ocspResponseProperty.substring(index + 1);
            }
        } while (index != -1);
        // The text after the last ';' is the final name; a trailing ';' leaves it empty, so
        // nothing is added.
        if (ocspResponseProperty.length() > 0 && !ocspResponses.contains(ocspResponseProperty)) {
            ocspResponses.add(ocspResponseProperty);
        }
        
        // Test if include the SubCA OCSP Response and if not add it.
        if (!ocspResponses.contains(DEFAULT_SUB_CA_OCSP_RESPONSE)) {
            ocspResponses.add(DEFAULT_SUB_CA_OCSP_RESPONSE);
        }    
    }
    
    
    /**
     * This method is used to know if the OCSP response files exist
     * @return True (all OCSP files are present), False (an OCSP file is not present)
     */
    public boolean isExistOCSPFiles() {
        // Never empty in practice, since the constructor always adds the sub-CA file.
        if (ocspResponses.size() > 0) {
            for (int ii = 0; ii < ocspResponses.size(); ii++) {
                String file = ocspResponses.get(ii);
                if (!isOCSPFilePresent(file)) {
                    //if one OCSP response file doesn't exist, this method returns FALSE.
                    return false;
                }
            }
            return true;
        }
        return false;
    }
    
    public void sendOCSPResponseToTerminal() throws IngeTrustException {
        
        // Responses are sent only over the maintenance service protocol; otherwise nothing happens
        // and no error is raised.
        if (terminal.getCommunicator().getProtocol() instanceof MaintenanceServiceProtocol) {
            MaintenanceServiceProtocol serviceProtocol = (MaintenanceServiceProtocol) terminal.getCommunicator()
                    .getProtocol();
            
            try {
                
                if (ocspResponses.size() > 0) {
                    // Files are read and sent one by one in list order, so an error may stop
                    // partway through.
                    for (int ii = 0; ii < ocspResponses.size(); ii++) {
                        // loads data OCSP response
                        String file = ocspResponses.get(ii);
                        byte[] dataOCSPResponse = readOCSPFile(file);
                        //loading OCSP response file and sending on terminal
                        logger.info("Sending OCSP response '" + file + "' to the terminal");
                        serviceProtocol.sendOCSPResponseToTerminal(dataOCSPResponse);
                    }
                }
            } catch (IOException e) {
                throw new MillenniumInternalException("Error sending the OCSP response to the terminal : "
                        + e.getMessage());
            } catch (InterruptedException e) {
                throw new MillenniumInternalException("Operation is interrupted");
            }
        }
        
    }
    
    private byte[] readOCSPFile(String file) throws IngeTrustException {
        
        // loads data OCSP response
        String fullPath = rootFolder + File.separator + ocspFolder + File.separator + file;
        File f = new File(fullPath);
        // A missing file also has length 0 and is reported as zero length.
        int length = (int) f.length();
        if (0 == length) {
            throw new IngeTrustException("OCSP File length is zero : " + fullPath);
        }
        try (FileInputStream fin = new FileInputStream(f);
             DataInputStream in = new DataInputStream(fin)) {
            // The buffer matches the length found above; readFully fails if the file shrank in the
            // meantime.
            byte[] dataOCSPResponse = new byte[length];
            in.readFully(dataOCSPResponse);
            return dataOCSPResponse;
        } catch (IOException e) {
            throw new MillenniumInternalException("Error reading OCSP response : " + e.getMessage());
        }
        
    }
    
    private boolean isOCSPFilePresent(String file) {
        
        String fullPath = rootFolder + File.separator + ocspFolder + File.separator + file;
        File f = new File(fullPath);
        boolean exist = f.exists();
        if (exist) {
            logger.finest("OCSP " + fullPath + " file is present.");
        } else {
            logger.finest("OCSP " + fullPath + " file is not present.");
        }
        return exist;
    }
    
}
