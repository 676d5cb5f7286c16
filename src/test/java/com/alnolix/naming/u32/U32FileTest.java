/*
 * Tests how U32 file names of 12 characters are classified. The tests check which names are
 * download scripts, software configurations, configuration files, system applications and debug
 * libraries. They also check that names of the wrong length or with non-digit versions are not
 * parsed, and which pairs of names count as the same software.
 */
package com.alnolix.naming.u32;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class U32FileTest
{
    @Test
    public void namingLayout()
    {
        assertTrue(U32File.isDownloadScript("0DWNLD90ING3"));
        assertTrue(U32File.isSWConfig("0SWCFG10INGS"));
        assertFalse(U32File.isConfigurationFile("0SWCFG10INGS"));
        assertFalse(U32File.isConfigurationFile("KA0512KERNL0"));
        // An 11-character name gets no parser.
        assertNull(NamingParser.getParser("PA0512PRNTR"));
        // "X51" is not all digits, so the name is not parsed.
        assertNull(NamingParser.getParser("PAX512PRNTR0"));
        assertNull(NamingParser.getParser("0ABCDE90ING1"));

        // The four digits "0512" in the name give revision 5.12.
        assertEquals(RevisionData.createRevision("5.12"), NamingParser.getParser("PA0512PRNTR1").getRevisionData());
        assertTrue(U32File.isSystemApplication("WW0510CORE_0"));
        assertTrue(U32File.isDebugSharedLibrary("LA0100LDBG_3"));
        // The names differ only in the last character, and only the one ending in 0 counts as a
        // configuration file here.
        assertTrue(U32File.isConfigurationFile("PA0512PRNTR0"));
        assertFalse(U32File.isConfigurationFile("PA0512PRNTR1"));
        // Same software despite a different version and last character; a different product part
        // ("MODEM") makes it different.
        assertTrue(U32File.isSameSoftware("PA0512PRNTR0", "PA0600PRNTR1"));
        assertFalse(U32File.isSameSoftware("PA0512PRNTR0", "PA0512MODEM0"));
        assertTrue(U32File.isSameSoftwarePattern("UA0100SHOP_0", "UA0230SHOP_0"));
        // By pattern, a different last character means different software.
        assertFalse(U32File.isSameSoftwarePattern("UA0100SHOP_0", "UA0100SHOP_1"));
    }
}
