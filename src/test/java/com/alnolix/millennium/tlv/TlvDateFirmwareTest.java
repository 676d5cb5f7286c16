/*
 * Tests TLV encoding and decoding without a terminal. The tests cover BCD dates, firmware lists
 * read in order, values that arrive one byte per read call, a composite read again for a second
 * message, and the setting that lets authentication skip the cipher block. Most tests format a
 * TLV, read it back into an empty instance of the same type, and compare the bytes or values.
 */
package com.alnolix.millennium.tlv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alnolix.millennium.StandInTestCase;
import com.alnolix.protocol.MessageTransmitable;
import com.alnolix.protocol.Persistent;
import com.alnolix.protocol.millennium.apw.FirmwareInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Properties;
import org.junit.Test;

public class TlvDateFirmwareTest {

    @Test
    public void dateIsFourBcdBytesAndReadsBackTheSameDay() throws Exception {
        // 3 May 2021 is encoded as tag DF6C, length 4, then BCD 20 21 04 03: the century, the year
        // within the century, the month (Calendar.MAY is 4) and the day.
        byte[] bytes = new TlvDate(Tlv.TAG_DF6C, 3, Calendar.MAY, 2021).format();
        assertArrayEquals(new byte[] {(byte)0xDF, 0x6C, 0x04, 0x20, 0x21, 0x04, 0x03}, bytes);

        TlvDate read = new TlvDate(Tlv.TAG_DF6C);
        read.readObject(new ByteArrayInputStream(bytes));
        Calendar date = read.getValue();
        assertEquals(2021, date.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, date.get(Calendar.MONTH));
        assertEquals(3, date.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void firmwaresAreReadInOrderDespiteNonDelimitingTags() throws Exception {
        TlvComposite list = new TlvComposite(Tlv.TAG_TERMINAL_FIRMWARE, true);
        for (String name : new String[] {"FW1", "FW2"}) {
            TlvComposite firmware = new TlvComposite(Tlv.TAG_FIRMWARE, true);
            firmware.add(new TlvString(Tlv.TAG_FIRMWARE_NAME, name));
            firmware.add(new TlvString(Tlv.TAG_FIRMWARE_INFO, name + " info"));
            list.add(firmware);
        }

        // Both firmware composites use the same tags, so a reader that splits only on tags would
        // merge them; the second entry must keep its own name and info.
        TlvFirmwaresInfo info = new TlvFirmwaresInfo();
        info.load(new ByteArrayInputStream(list.format()));
        FirmwareInfo[] firmwares = info.getListFirmwares();
        assertEquals(2, firmwares.length);
        assertEquals("FW2", firmwares[1].getName());
        assertEquals("FW2 info", firmwares[1].getInfo());
    }

    @Test
    public void valuesArrivingOneByteAtATimeAreReadWhole() throws Exception {
        // 300 is above 255, so the length is written as 82 01 2C.
        byte[] name = new byte[300]; // needs a two-byte LENGTH
        Arrays.fill(name, (byte)'n');
        TlvComposite processor = new TlvComposite(Tlv.TAG_PROCESSOR, true);
        processor.add(new TlvString(Tlv.TAG_PROC_TYPE, "T"));
        processor.add(new TlvString(Tlv.TAG_PROC_SN, name));
        processor.add(new TlvString(Tlv.TAG_PROC_PROTO_TYPE, "P"));
        processor.add(new TlvString(Tlv.TAG_PROC_PROTO_VERSION, "1.0"));
        processor.add(new TlvShort(Tlv.TAG_PROC_PROTO_MAX, 512));
        processor.add(new TlvString(Tlv.TAG_PROC_SAP, "S"));
        TlvComposite config = new TlvComposite(Tlv.TAG_TERMINAL_CONFIG, true);
        config.add(processor);
        // Each pair holds a filled TLV and an empty reader of the same tag. The reader must
        // rebuild exactly the bytes the filled one formats.
        Tlv[][] cases = {
            {new TlvString(Tlv.TAG_FILE_NAME, name), new TlvString(Tlv.TAG_FILE_NAME)},
            {new TlvInteger(Tlv.TAG_DF56, 0x01020304), new TlvInteger(Tlv.TAG_DF56)},
            {new TlvLong(Tlv.TAG_DF58, 0x0102030405060708L), new TlvLong(Tlv.TAG_DF58)},
            {new TlvOrderId(0x8001, 7, 9), new TlvOrderId(0x8001, 7, 0)},
            {new TlvTimestamp(Tlv.TAG_DF6C, 3, 4, 2021, 5, 6), new TlvTimestamp(Tlv.TAG_DF6C)},
            {new TlvDate(Tlv.TAG_DF6C, 3, 4, 2021), new TlvDate(Tlv.TAG_DF6C)},
            {new TlvVolumeStatus(Tlv.TAG_VOLUME_STATUS, 1, 2, 3), new TlvVolumeStatus(Tlv.TAG_VOLUME_STATUS)},
            {config, new TlvTerminalConfig(1)},
        };
        for (Tlv[] c : cases) {
            // Each read call on this stream yields at most one byte, so a reader that assumes a
            // whole value per read would fall short here.
            c[1].readObject(StandInTestCase.byteByByte(c[0].format()));
            // The class name labels the failing case.
            assertArrayEquals(c[1].getClass().getSimpleName(), c[0].format(), c[1].format());
        }

        TlvComposite firmware = new TlvComposite(Tlv.TAG_FIRMWARE, true);
        firmware.add(new TlvString(Tlv.TAG_FIRMWARE_NAME, name));
        firmware.add(new TlvString(Tlv.TAG_FIRMWARE_INFO, "i"));
        TlvComposite firmwares = new TlvComposite(Tlv.TAG_TERMINAL_FIRMWARE, true);
        firmwares.add(firmware);
        TlvFirmwaresTerminal read = new TlvFirmwaresTerminal();
        read.readObject(StandInTestCase.byteByByte(firmwares.format()));
        assertEquals(1, read.getListFirmware().length);
        // The 300-byte firmware name must arrive whole, behind its two-byte length.
        assertArrayEquals(name, read.getListFirmware()[0].getTlvFirmwareName().getValue());
    }

    @Test
    public void compositeReadAgainTakesTheNewMessage() throws Exception {
        TlvComposite read = new TlvComposite(Tlv.TAG_FF6F, false);
        // The child is registered once, and the composite's second read must update this same
        // child, not add a new one.
        TlvByte child = (TlvByte) read.add(new TlvByte(Tlv.TAG_KEY_INDEX));
        for (int value = 1; value <= 2; value++) {
            TlvComposite message = new TlvComposite(Tlv.TAG_FF6F, true);
            message.add(new TlvByte(Tlv.TAG_KEY_INDEX, value));
            read.readObject(new ByteArrayInputStream(message.format()));
            // On the second pass the child must hold 2, the value of the new message, not 1 from
            // the first.
            assertEquals(value, child.getValue());
        }
    }

    @Test
    public void ignoreCipherBlockSettingTrueSkipsTheCipherBlock() throws Exception {
        TlvMessage reply = new TlvMessage(0x8001, 0, null, true);
        reply.getTlvOrderHeader().add(new TlvByte(Tlv.TAG_ERROR_CODE, 0));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        reply.save(bytes);
        // Whatever method the manager calls on the link, the proxy loads the recorded reply into
        // the first argument, as if the terminal had answered.
        MessageTransmitable link = (MessageTransmitable) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {MessageTransmitable.class}, (proxy, method, args) -> {
                ((Persistent) args[0]).load(new ByteArrayInputStream(bytes.toByteArray()));
                return null;
            });
        Properties properties = new Properties();
        properties.setProperty(TlvManager.PROPERTYNAME_IGNORE_CYPHER_BLOCK, "true");
        // No cipher block in the reply: refused unless the setting is honoured.
        new TlvManager(link, MessageDigest.getInstance("SHA-1"), properties).scanAuthenticate("server", null);
    }
}
