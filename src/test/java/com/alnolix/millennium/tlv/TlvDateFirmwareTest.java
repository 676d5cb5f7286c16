package com.alnolix.millennium.tlv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alnolix.protocol.millennium.apw.FirmwareInfo;

import java.io.ByteArrayInputStream;
import java.util.Calendar;
import org.junit.Test;

public class TlvDateFirmwareTest {

    @Test
    public void dateIsFourBcdBytesAndReadsBackTheSameDay() throws Exception {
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

        TlvFirmwaresInfo info = new TlvFirmwaresInfo();
        info.load(new ByteArrayInputStream(list.format()));
        FirmwareInfo[] firmwares = info.getListFirmwares();
        assertEquals(2, firmwares.length);
        assertEquals("FW2", firmwares[1].getName());
        assertEquals("FW2 info", firmwares[1].getInfo());
    }
}
