package com.alnolix.millennium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.Socket;
import java.util.Properties;

import org.junit.Test;

import com.alnolix.multiprocessor.DefaultDownloadProtocolImplFactory;
import com.alnolix.multiprocessor.DownloadProtocolImplAbstractFactory;
import com.alnolix.multiprocessor.DownloadProtocolImplFactory;
import com.alnolix.multiprocessor.DownloadProtocolImplFactoryContainer;
import com.alnolix.multiprocessor.GenericProcessor;
import com.alnolix.multiprocessor.MultiProcessorTerminal;
import com.alnolix.multiprocessor.Processor;
import com.alnolix.protocol.MessageTransmitable;
import com.alnolix.protocol.millennium.apw.Frame;
import com.alnolix.protocol.millennium.apw.LogonData;
import com.alnolix.protocol.millennium.apw.ProcessorFrameImpl;

/**
 * A multi-processor terminal over the remote link: the stand-in logs on with one U32 processor, or
 * with two, each with a terminal state of its own; through the container of download protocol
 * factories, a U32 and an HSC terminal each get the factory of their signature.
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

		// The cast holds only while the MNT factory builds the first download protocol of a U32
		// processor.
		Millennium m = (Millennium) processors[0].getDownloadProtocols()[0].getProtocolImpl();
		assertTrue(standIn.getTerminal().isSessionOpen());
		// Body length 0 gives a configuration file that is the TLV header alone.
		byte[] file = RemoteSessionTest.configFile("UA0100SHOP_0", "SHOP_APP01", "UA0100SHOP_1", 0);
		m.getCfs().downloadFile("UA0100SHOP_0", null, new ByteArrayInputStream(file), file.length, 0, null);
		assertEquals("SHOP_APP01", m.getProgramList().get(0).getName());

		device.disconnect();
		// APW CLOSE ended the link: the terminal logs on to the next call
		assertTrue(connect().getInputStream().read() >= 0);
		assertFalse(standIn.getTerminal().isSessionOpen());
	}

	@Test
	public void twoProcessorsEachServeTheirOwnTerminal() throws Exception {
		start("standin.link=apw", "standin.apw.processors=2");
		Socket s = connect();
		MultiProcessorMillennium device = new MultiProcessorMillennium(s.getInputStream(), s.getOutputStream(), true, config());
		Processor[] processors = device.getProcessors(GenericProcessor.TYPE_U32);
		assertEquals(2, processors.length);
		Millennium first = (Millennium) processors[0].getDownloadProtocols()[0].getProtocolImpl();
		Millennium second = (Millennium) processors[1].getDownloadProtocols()[0].getProtocolImpl();
		assertEquals("SN0123456789", first.getTerminalInfo().getSerialNumber().trim());
		assertEquals("SN0123456781", second.getTerminalInfo().getSerialNumber().trim());

		// Only the second processor gets the sample, so an empty list on the first shows the two
		// terminals keep separate program state.
		installSample(second);
		assertEquals("SAMPLE_APP01", second.getProgramList(true).get(0).getName());
		assertTrue(first.getProgramList(true).isEmpty());
		device.disconnect();
	}

	@Test
	public void eachLogonGetsTheFactoryAndProcessorTypeOfItsSignature() throws Exception {
		// Kept so the finally block can restore the factory other tests rely on.
		DownloadProtocolImplFactory global = MultiProcessorTerminal.getDownloadProtocolImplFactory();
		DownloadProtocolImplFactoryContainer container = DefaultDownloadProtocolImplFactory.getInstance();
		// the HSC factory first, the MNT one second
		HscFactory hsc = new HscFactory();
		// MNT is removed and registered again so it ends up behind hsc, as the comment above
		// needs.
		DownloadProtocolImplFactoryContainer.unregisterDownloadProtocolImplFactory(MntProtocolImplFactory.getInstance());
		DownloadProtocolImplFactoryContainer.registerDownloadProtocolImplFactory(hsc);
		DownloadProtocolImplFactoryContainer.registerDownloadProtocolImplFactory(MntProtocolImplFactory.getInstance());
		MultiProcessorTerminal.setDownloadProtocolImplFactory(container);
		try {
			start("standin.link=apw");
			Socket s = connect();
			MultiProcessorTerminal u32 = new MultiProcessorTerminal(s.getInputStream(), s.getOutputStream(), true, config());
			// Even with hsc registered first, a U32MS logon still ends in a Millennium.
			assertTrue(u32.getProcessors()[0].getDownloadProtocols()[0].getProtocolImpl() instanceof Millennium);
			u32.disconnect();

			// a terminal of one processor that logs on as "HSCMS"
			byte[] logon = new byte[LogonData.FULL_MESSAGE_LEN];
			System.arraycopy(LogonData.MAINTAPPSIG_HSC.getBytes("ASCII"), 0, logon, 0, 5);
			// All other logon bytes stay zero; 5 + 2 + 16 + 16 + 20 = 59, the same offset the
			// logon test in RemoteSessionTest fills.
			logon[5 + 2 + 16 + 16 + 20] = 1; // the processor number
			// Frame number 1, processor id 0; the terminal reads only these bytes, and whatever it
			// writes goes to a discarded buffer.
			byte[] frame = new ProcessorFrameImpl(1, Frame.FRAMETYPE_LOGON, 0, logon).toBinary();
			MultiProcessorTerminal hscTerminal = new MultiProcessorTerminal(new ByteArrayInputStream(frame), new ByteArrayOutputStream(), true, config());
			Processor processor = hscTerminal.getProcessors()[0];
			assertEquals(Integer.valueOf(GenericProcessor.TYPE_HSCLITE), processor.getType().getId());
			// The implementation is the marker string HscFactory returns, which proves the
			// container picked hsc for this signature.
			assertEquals(LogonData.MAINTAPPSIG_HSC, processor.getDownloadProtocols()[0].getProtocolImpl());
		}
		finally {
			MultiProcessorTerminal.setDownloadProtocolImplFactory(global);
			// The MNT factory stays registered; only hsc is taken out again.
			DownloadProtocolImplFactoryContainer.unregisterDownloadProtocolImplFactory(hsc);
		}
	}

	/** A download protocol factory of the "HSCMS" type alone, that leaves the choice of factory to the container. */
	private static class HscFactory extends DownloadProtocolImplAbstractFactory implements DownloadProtocolImplFactory {
		@Override
		protected void validateType(Object id) {
			// Any type other than HSCMS is refused with IllegalArgumentException.
			if (!LogonData.MAINTAPPSIG_HSC.equals(id)) {
				throw new IllegalArgumentException("Invalid type of download protocol: " + id);
			}
		}

		public Object createProtocolImpl(Object type, MessageTransmitable messagingProtocol, Properties parameters) {
			return LogonData.MAINTAPPSIG_HSC;
		}
	}
}
