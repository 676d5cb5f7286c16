package com.alnolix.millennium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.Socket;

import org.junit.Test;

import com.alnolix.multiprocessor.GenericProcessor;
import com.alnolix.multiprocessor.Processor;

/**
 * A multi-processor terminal over the remote link: the stand-in logs on with one U32 processor.
 */
public class MultiProcessorMillenniumTest extends StandInTestCase {

	@Test
	public void oneU32ProcessorListsProgramsAndDisconnects() throws Exception {
		start("standin.link=apw", "standin.serial=SN5555555555");
		Socket s = connect();
		MultiProcessorMillennium device = new MultiProcessorMillennium(s.getInputStream(), s.getOutputStream(), true, config());
		assertEquals("U32MS", device.getSignature());
		Processor[] processors = device.getProcessors();
		assertEquals(1, processors.length);
		assertEquals(Integer.valueOf(GenericProcessor.TYPE_U32), processors[0].getType().getId());
		assertEquals("SN5555555555", processors[0].getSignature().trim());

		Millennium m = (Millennium) processors[0].getDownloadProtocols()[0].getProtocolImpl();
		assertTrue(standIn.getTerminal().isSessionOpen());
		byte[] file = RemoteSessionTest.configFile("UA0100SHOP_0", "SHOP_APP01", "UA0100SHOP_1", 0);
		m.getCfs().downloadFile("UA0100SHOP_0", null, new ByteArrayInputStream(file), file.length, 0, null);
		assertEquals("SHOP_APP01", m.getProgramList().get(0).getName());

		device.disconnect();
		// APW CLOSE ended the link: the terminal logs on to the next call
		assertTrue(connect().getInputStream().read() >= 0);
		assertFalse(standIn.getTerminal().isSessionOpen());
	}
}
