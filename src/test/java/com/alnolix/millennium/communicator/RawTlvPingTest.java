package com.alnolix.millennium.communicator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

import com.alnolix.millennium.StandInTestCase;
import com.alnolix.util.ConnectionDroppedException;

/**
 * Raw TLV reads (0x2A) and the keep-alive (ping) through the stand-in on the local link.
 */
public class RawTlvPingTest extends StandInTestCase {

	private Communicator communicator;

	@Before
	public void openSession() throws Exception {
		start("standin.prekernel=3.10");
		communicator = open(true).getCommunicator();
	}

	@Test
	public void rawTlvContent() throws Exception {
		// The raw content is the whole last TLV on the path, with its tag DF53, length 2 and value
		// 03 10.
		assertArrayEquals(new byte[] { (byte) 0xDF, 0x53, 2, 3, 0x10 }, communicator.getRawTlvContent("FC/FA/FF51/DF53"));
		try {
			communicator.getRawTlvContent("FF79/FF7F/FF8172");
			fail();
		}
		catch (IngIllegalPathException e) {
			// The terminal's error code 9 is carried in the exception.
			assertEquals(9, e.getErrorCode());
		}
	}

	@Test
	public void ping() throws Exception {
		communicator.ping(1000);
		standIn.close();
		try {
			communicator.ping(1000);
			fail();
		}
		catch (ConnectionDroppedException e) {
			// the keep-alive finds the link gone
		}
	}
}
