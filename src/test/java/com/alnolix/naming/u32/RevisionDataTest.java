/*
 * Tests the ordering of revision values: letter releases, numeric releases, equality across
 * constructors, and comparison with null. The tests expect compareTo to return exactly -1, 0 or 1,
 * not just any value of the right sign.
 */
package com.alnolix.naming.u32;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RevisionDataTest
{
    @Test
    public void ordersVersionThenReleaseWithExactSigns()
    {
        RevisionData j = new RevisionData(0, "J");
        RevisionData k = new RevisionData(0, "K");
        RevisionData m = new RevisionData(0, "M");
        RevisionData p = new RevisionData(0, "P");
        // Exactly -1 is required, so an implementation that returns the difference of letters (J
        // to M would be -3) fails.
        assertEquals(-1, j.compareTo(k));
        assertEquals(-1, k.compareTo(m));
        assertEquals(-1, m.compareTo(p));
        assertEquals(1, p.compareTo(j));

        assertEquals(-1, RevisionData.createRevision("5.00").compareTo(RevisionData.createRevision("5.10")));
        // Releases compare as numbers, 90 < 100, even though "9" sorts after "1" as text.
        assertEquals(-1, RevisionData.createRevision("5.90").compareTo(RevisionData.createRevision("5.100")));
        assertEquals(1, RevisionData.createRevision("6.00").compareTo(RevisionData.createRevision("5.99")));
        assertEquals(0, new RevisionData(5, 10).compareTo(RevisionData.createRevision("5.10")));
        // A revision with no release part equals release 0.
        assertEquals(RevisionData.createRevision("5"), new RevisionData(5, 0));
        // Any revision ranks above null.
        assertEquals(1, j.compareTo(null));
    }
}
