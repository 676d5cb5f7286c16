package com.alnolix.millennium;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

import com.alnolix.millennium.communicator.Communicator;
import com.alnolix.millennium.tlv.TlvCryptographicIdentification;
import com.alnolix.millennium.tlv.TlvDigitalSignature;
import com.alnolix.millennium.tlv.TlvHash;
import com.alnolix.millennium.tlv.TlvProgramHeader;
import com.alnolix.millennium.tlv.TlvProgramIdentification;
import com.alnolix.naming.u32.RevisionData;
import com.alnolix.protocol.millennium.MaintenanceServiceProtocol;
import com.alnolix.protocol.millennium.apw.ApplicativeProtocolWrapper;
import com.alnolix.protocol.millennium.apw.FirmwareInfo;
import com.alnolix.protocol.millennium.apw.Frame;
import com.alnolix.protocol.millennium.apw.FrameImpl;
import com.alnolix.protocol.millennium.apw.LogonData;
import com.alnolix.protocol.millennium.apw.ProcessorFrameImpl;
import com.alnolix.stubs.ApwLink;
import com.alnolix.stubs.Terminal;
import com.alnolix.util.ConnectionDroppedException;

/**
 * The jobs of a remote terminal, over the remote link (MaintenanceServiceProtocol over APW).
 */
public class RemoteSessionTest extends StandInTestCase {

	private Millennium openRemote(String... settings) throws Exception {
		// The remote link setting always comes first, followed by the caller's settings in order.
		String[] all = new String[settings.length + 1];
		all[0] = "standin.link=apw";
		System.arraycopy(settings, 0, all, 1, settings.length);
		start(all);
		return open(false);
	}

	/**
	 * A session downloads an application's configuration file (10 blocks, in more than one
	 * TEMPLATE frame), lists it as a program, and closes.
	 */
	@Test
	public void sessionDownloadsListsProgramsAndCloses() throws Exception {
		start("standin.link=apw");
		Terminal t = standIn.getTerminal();
		Socket s = connect();
		Millennium m = new Millennium(config(), s.getInputStream(), s.getOutputStream(), "SERVER", false, true);
		assertTrue(t.isSessionOpen() && t.isAuthenticated());

		// templatesReceived is a static counter shared across tests, so only its change is
		// compared.
		int before = ApwLink.templatesReceived.get();
		download(m, "UA0100SHOP_0");
		// The 10000-byte body is what forces the download into at least two TEMPLATE frames.
		assertTrue(ApwLink.templatesReceived.get() - before >= 2);
		List<Program> programs = m.getProgramList();
		assertEquals(1, programs.size());
		assertEquals("SHOP_APP01", programs.get(0).getName());
		assertArrayEquals(new String[] { "UA0100SHOP_1" }, programs.get(0).getCodefileNames());

		m.close();
		assertFalse(t.isSessionOpen());
		// close() leaves the link up: the stand-in takes the next call once the socket closes
		s.close();
		m = open(false);
		m.close(Millennium.TERMINAL_RECONNECT);
		assertEquals(0x03, t.getCloseMode());
		// APW CLOSE ended the link, so the terminal takes the next call at once
		open(false).close();
	}

	/** NACK 255 to a template: the download is sent again without blocks, and blocks stay off. */
	@Test
	public void refusedTemplatesResentWithoutBlocks() throws Exception {
		Millennium m = openRemote("standin.apw.refuseTemplates=true");
		int before = ApwLink.templatesReceived.get();
		download(m, "UA0100SHOP_0");
		download(m, "UA0200SHOP_0");
		// Only the refused template is counted: the resend and the whole second download go
		// without blocks.
		assertEquals(1, ApwLink.templatesReceived.get() - before);
	}

	@Test
	public void displayAndPrinter() throws Exception {
		Millennium m = openRemote("standin.apw.maintenanceBanner=DEBUG");
		Terminal t = standIn.getTerminal();
		m.getDisplay().setDebugMode(true);
		assertEquals("DEBUG", t.getScreenLine(0));
		m.getDisplay().clearScreen();
		// A cleared line reads back as an empty string, not as spaces.
		assertEquals("", t.getScreenLine(0));
		m.getDisplay().print("AB", 1, 3);
		m.getDisplay().printLine("HELLO", 2);
		assertEquals("   AB", t.getScreenLine(1));
		assertEquals("HELLO", t.getScreenLine(2));

		m.getPrinter().print("TICKET");
		m.getPrinter().eject(2);
		// The output is "TICKET" followed by two line feeds.
		assertEquals("TICKET\n\n", t.getPrinted());
	}

	@Test
	public void clockAndCallScheduling() throws Exception {
		Millennium m = openRemote();
		Calendar clock = new GregorianCalendar(2031, Calendar.MARCH, 4, 5, 6);
		m.setTerminalDateTime(clock);
		long drift = m.getTerminalDateTime().getTimeInMillis() - clock.getTimeInMillis();
		// The clock read back may be up to one minute later than the one set, never earlier.
		assertTrue(drift >= 0 && drift <= 60000);

		assertNull(m.getCallSchedulingDateTime());
		Calendar call = new GregorianCalendar(2031, Calendar.MARCH, 5, 23, 59);
		m.setCallSchedulingDateTime(call);
		// The scheduling round-trips to the millisecond, both through the session and on the
		// terminal itself.
		assertEquals(call.getTimeInMillis(), m.getCallSchedulingDateTime().getTimeInMillis());
		assertEquals(call.getTimeInMillis(), standIn.getTerminal().getCallScheduling().getTimeInMillis());
	}

	/** The local link has no clock, call scheduling or firmware list. */
	@Test
	public void localLinkHasNoClock() throws Exception {
		start();
		Millennium m = open(true);
		assertNull(m.getTerminalDateTime());
		assertNull(m.getFirmwaresInfo());
		try {
			m.setCallSchedulingDateTime(Calendar.getInstance());
			fail();
		}
		catch (ForbiddenOperationException e) {
			// The refused call leaves the terminal without a schedule.
			assertNull(standIn.getTerminal().getCallScheduling());
		}
	}

	@Test
	public void firmwares() throws Exception {
		// Firmwares are given as comma-separated NAME=info pairs, and their order is kept.
		FirmwareInfo[] f = openRemote("standin.apw.firmwares=BOOT=1.00,SYSTEM=2.10,EMV=4.2").getFirmwaresInfo();
		assertEquals(3, f.length);
		assertEquals("SYSTEM", f[1].getName());
		assertEquals("2.10", f[1].getInfo());
		assertEquals("EMV", f[2].getName());
	}

	/** A frame read from a stream that hands out one byte per read, then rebuilt from the bytes read. */
	@Test
	public void frameReadByteByByteAndRebuilt() throws Exception {
		byte[] wire = new ProcessorFrameImpl(200, Frame.FRAMETYPE_U32CMD, 130, new byte[] { 1, 2, 3 }).toBinary();
		ProcessorFrameImpl frame = new ProcessorFrameImpl(FrameImpl.REVISION_P);
		frame.readObject(byteByByte(wire), -1);
		// A null stream makes readObject rebuild the frame from the bytes already read.
		frame.readObject(null, -1);
		assertEquals(200, frame.getNumber());
		assertEquals(130, frame.getProcessorId());
		assertArrayEquals(new byte[] { 1, 2, 3 }, frame.getData());
	}

	/** Log-on data read from a stream that hands out one byte per read, and built from its fields. */
	@Test
	public void logonDataReadByteByByteOrBuiltFromFields() throws Exception {
		byte[] wire = new byte[LogonData.FULL_MESSAGE_LEN];
		System.arraycopy(ascii("U32MS"), 0, wire, 0, 5);
		// Offset 59 is the processor number: 5 + 2 + 16 + 16 + 20.
		wire[59] = 2;
		LogonData read = new LogonData(FrameImpl.REVISION_M) {};
		read.readObject(byteByByte(wire));
		assertEquals("2", read.toProperties().getProperty(LogonData.PROPERTYNAME_PROC_NUMBER));

		LogonData built = new LogonData("U32MS", new RevisionData(1, 0), "", "", "", 1, 0, "T1", null);
		assertEquals("T1", built.toProperties().getProperty(LogonData.PROPERTYNAME_TERMINAL_ID));
	}

	/** A ping with its own timeout that gets no answer leaves the link's receive timeout as it was. */
	@Test
	public void unansweredPingKeepsTheReceiveTimeout() throws Exception {
		Communicator c = openRemote().getCommunicator();
		ApplicativeProtocolWrapper apw = (ApplicativeProtocolWrapper) ((MaintenanceServiceProtocol) c.getProtocol()).getProtocolImpl();
		int timeout = apw.getReceiveTimeout();
		standIn.close();
		try {
			c.ping(100);
			fail();
		}
		catch (ConnectionDroppedException e) {
			// The link's own timeout must be restored even when the ping fails.
			assertEquals(timeout, apw.getReceiveTimeout());
		}
	}

	/** Downloads the configuration file of application SHOP_APP01 and reads it back. */
	private static void download(Millennium m, String name) throws Exception {
		byte[] file = configFile(name, "SHOP_APP01", "UA0100SHOP_1", 10000);
		m.getCfs().downloadFile(name, null, new ByteArrayInputStream(file), file.length, 0, null);
		assertArrayEquals(file, m.getCfs().readFile(name, null, 0));
	}

	/** A configuration file: FE { FA, D8, D9, FB { DF71, FF73 { DF68 app, DF69, DF6C, DF6D, DF52 code } } }, then a body. */
	static byte[] configFile(String name, String app, String codeFile, int bodyLength) throws Exception {
		// The identification text is padded to 16 characters.
		byte[] fa = new TlvProgramHeader(new TlvCryptographicIdentification(0, 0, 0, "UNSIGNED        "),
				new TlvProgramIdentification(name, 1, 0, new GregorianCalendar(), "TEST", 0, 0, bodyLength, 0, 0, 0, 0, 0, 0, true)).format();
		byte[] template = cat(tlv(0xDF68, ascii(app)), tlv(0xDF69, ascii("USER")), tlv(0xDF6C, new byte[] { 0x20, 0x24, 0x04, 0x03 }),
				tlv(0xDF6D, new byte[] { 0x20, (byte) 0x99, 0x11, 0x31 }), tlv(0xDF52, ascii(codeFile)));
		byte[] fb = tlv(0xFB, cat(tlv(0xDF71, new byte[] { 0x15, 0x00 }), tlv(0xFF73, template)));
		byte[] header = tlv(0xFE, cat(fa, new TlvDigitalSignature(new byte[128]).format(), new TlvHash(new byte[20]).format(), fb));
		byte[] body = new byte[bodyLength];
		for (int i = 0; i < bodyLength; i++) {
			// The body repeats 0..255 (for example, byte 256 is 0), so a block out of order shows
			// up in the read-back comparison.
			body[i] = (byte) i;
		}
		return cat(header, body);
	}

	private static byte[] tlv(int tag, byte[] value) {
		ByteArrayOutputStream t = new ByteArrayOutputStream();
		// Only one- and two-byte tags are written, high byte first.
		if (tag > 0xFF) {
			t.write(tag >> 8);
		}
		t.write(tag);
		// Length encoding: up to 0x7F takes one byte, up to 0xFF takes 0x81 and one byte, above
		// that 0x82 and two bytes (300 is written 82 01 2C).
		if (value.length > 0xFF) {
			t.write(0x82);
			t.write(value.length >> 8);
		}
		else if (value.length > 0x7F) {
			t.write(0x81);
		}
		// write keeps only the low 8 bits, so this is always the last length byte.
		t.write(value.length);
		t.write(value, 0, value.length);
		return t.toByteArray();
	}

	private static byte[] cat(byte[]... parts) {
		ByteArrayOutputStream c = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			c.write(p, 0, p.length);
		}
		return c.toByteArray();
	}

	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}
}
