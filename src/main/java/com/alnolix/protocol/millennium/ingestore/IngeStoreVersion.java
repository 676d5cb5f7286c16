package com.alnolix.protocol.millennium.ingestore;

import com.alnolix.de.ingestore_dl.IngeStoreDLVersions;
import com.alnolix.de.jlog.JXXVersions;

/**This Class builds a Long Version string 
 * listing the IngeStore protocol components in use.
 * 
 **/


public class IngeStoreVersion
{

	/**
	 * 
	 * 
	 * @return a String with all versions inclusive Linebreaks
	 */
	public static String getIngeStoreVersion() 
	{
		// The result always begins with a line break, and each component list follows on its own
		// line prefixed by " + ".
		String version = new String();
		
		// Uses the platform line separator, so the text breaks lines the same way as other output
		// on the host.
		String nl = System.getProperty("line.separator"); // $COVERAGE-EXCLUDE$
		version = version + nl; // $COVERAGE-EXCLUDE$
		version = version + "IngeStore protocol components:"; // $COVERAGE-EXCLUDE$
		version = version + nl; // $COVERAGE-EXCLUDE$
		version = version + " + "; // $COVERAGE-EXCLUDE$
		version = version + JXXVersions.getVersions(); // $COVERAGE-EXCLUDE$
		
		version = version + nl; // $COVERAGE-EXCLUDE$
		version = version + " + "; // $COVERAGE-EXCLUDE$
		version = version + IngeStoreDLVersions.getVersions(); // $COVERAGE-EXCLUDE$
		
		return version;
	}
	
}
