/*
 * Runs the local download protocol over the connection's input and output streams, but only when
 * properties is not null and LDM_MODE is absent or equals true, ignoring case.
 */
package com.alnolix.millennium;

import com.alnolix.connectionservices.application.AbstractApplication;
import com.alnolix.protocol.millennium.LocalDownloadProtocol;

import java.io.InputStream;

public class CommApplication extends AbstractApplication {
	
	protected void run() throws Exception {
		if (properties != null && properties.getProperty("LDM_MODE", "true").equalsIgnoreCase("true")) { //$NON-NLS-1$ //$NON-NLS-2$
			InputStream is = connection.getInputStream();
			LocalDownloadProtocol.connect(is, connection.getOutputStream());
		}
	}	
}
