package com.alnolix.millennium.util;

import com.alnolix.millennium.MillenniumInternalException;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class adds some operations around the <i>java.io.InputStream</i> class.
 * 
 */
public class StreamUtils {

	/**
	 * This method <a>expectInputData</a> checks data availability in input stream
	 * and stops after timeout milliseconds if given number of bytes are not
	 * available.
	 *
	 * @param is
	 *            Input stream to read.
	 * @param bytes
	 *            Number of data expected.
	 * @param timeout
	 *            Maximum wait time when expected data is less.
	 * @return true if expected data is available in stream, false otherwise.
	 * @throws IOException
	 *             If any error occurs while accessing input stream.
	 * @throws InterruptedException
	 *             If wait operation breaks.
	 */
	public static boolean expectInputData(InputStream is, int bytes, int timeout) throws IOException,
		InterruptedException {

		long startTime = System.currentTimeMillis();

		// Polls every 10 ms until available() reports enough bytes. The answer can come up to one
		// sleep period after the timeout, and a timeout of 0 still checks once.
		while (System.currentTimeMillis() - startTime <= timeout) {
			
			
			int avail = is.available();

			if (avail >= bytes)
				return true;

			Thread.sleep(10);
		}
		return false;
	}

	/**
	 * <a>readData</a> reads the specified number of bytes from the stream using
	 * only the data reported as available. It never waits for more data: if the
	 * stream has no data available before all bytes are read, or its end is
	 * reached, an exception is thrown.
	 *
	 * @param in
	 *            Input stream to read.
	 * @param buf
	 *            Buffer in which data is read.
	 * @param off
	 *            Start index in buffer.
	 * @param len
	 *            Number of bytes to read.
	 * @throws MillenniumInternalException
	 *             if data cannot be read as expected.
	 */
	public static void readData(InputStream in, byte[] buf, int off, int len) {
		if (len == 0)
			return;

        try {
            int avail = in.available();

            // The method never blocks waiting for data. Nothing buffered when it is called is
            // treated as an error.
            if (avail == 0)
                throw new MillenniumInternalException("No data available in input stream");

            // When enough bytes are reported, a single bulk read is tried. read may still return
            // fewer bytes than asked for, so the remainder is read one byte at a time.
            if (avail >= len) {
                int bytes = in.read(buf, off, len);

                if (bytes == -1)
                    throw new MillenniumInternalException("Data cannot be read from input stream. Likely EOF is reached");

                // As InputStream might not give enough data as required
                if (bytes < len) {
                    len -= bytes;
                    off += bytes;

                    for (int i = 0; i < len; i++) {
                        int value = in.read();

                        if (value == -1)
                            throw new MillenniumInternalException(
                                    "Unexpected EOF is reached. Data cannot be entirely read from input stream");

                        buf[off + i] = (byte) value;
                    }
                }
                return;
            }

            int bytes = 0;
            while (len > 0) {
                // The offset moves forward by the previous chunk's size before each read, so the
                // first read writes at the caller's offset.
                off += bytes;
                bytes = in.read(buf, off, avail);

                if (bytes <= 0)
                    throw new MillenniumInternalException("Data cannot be read from input stream. Likely EOF is reached");

                len -= bytes;

                if (len > 0) {
                    avail = in.available();

                    if (avail == 0)
                        throw new MillenniumInternalException("No more data available in input stream");

                    // Each read asks only for what is both available and still needed, so it never
                    // reads past len bytes.
                    avail = (avail > len) ? len : avail;
                }
            }

        } catch (IOException e) {
            // IOException is wrapped in the unchecked exception, so callers do not declare it;
            // only the message is kept.
            throw new MillenniumInternalException("Error reading data : " + e.getMessage());
        }
    }
}
