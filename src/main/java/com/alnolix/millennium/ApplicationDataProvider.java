package com.alnolix.millennium;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class is developed for providing application data
 * represented by its code-data-config files totality
 * to be downloaded into <b>Millennium</b> terminal. 
 */

public class ApplicationDataProvider extends ProgramDataProvider {

	private Vector<DatafileInputStreamProvider> datafileProviders = new Vector<DatafileInputStreamProvider>();
	
	public ApplicationDataProvider(CodefileInputStreamProvider codefileISProvider) throws Exception {
		super(codefileISProvider);
	}
	
	public void addDatafileProvider(DatafileInputStreamProvider fileISProvider) {
		// Duplicates are skipped by equals, but addDataFileProvider below always appends.
		if (!datafileProviders.contains(fileISProvider)) {
			datafileProviders.add(fileISProvider);
		}
	}

	/**
	 * Wraps the given stream's source, offset, length and type in a new provider that also carries
	 * the target path and file name.
	 */
	public DatafileInputStreamProvider addDataFileProvider(String path, String fileName, FileInputStreamProvider fileISProvider) {
		DatafileInputStreamProvider datafileISProvider = new DatafileInputStreamProvider(path, fileName, fileISProvider.getProvider(), fileISProvider.getDataOffset(), fileISProvider.getDataLength(), fileISProvider.getDataType());
		datafileProviders.add(datafileISProvider);
		return datafileISProvider;
	}

	public Enumeration<DatafileInputStreamProvider> getDatafileProviders() {
		return datafileProviders.elements();
	}
	
	public int getDatafileProviderCount() {
		return datafileProviders.size();
	}

	public boolean removeDatafileProvider(DatafileInputStreamProvider datafileInputStreamProvider) {
		return datafileProviders.remove(datafileInputStreamProvider);
	}
	
	@Override
	public void close() throws IOException {
		IOException error = null;
		try {
			super.close();
		} catch (IOException e) {
			error = e;
		}
		
		// Locking the Vector keeps other Vector calls from changing it while each provider is
		// closed. Every provider is closed even if an earlier close throws; the first error is
		// thrown at the end.
		synchronized(datafileProviders) {
			int count = datafileProviders.size();
			for (int i = 0; i < count; i++) {
				try {
					datafileProviders.get(i).close();
				} catch (IOException e) {
					if (error == null) {
						error = e;
					}
				}
			}
		}
		if (error != null) {
			throw error;
		}
	}
}
