/*
 * Two-byte TLV holding a version and a release, each written as one packed decimal byte with the
 * tens in the high nibble and the units in the low nibble. format and writeObject emit the tag and
 * length through the superclass and then these two bytes. readObject reverses the packing and
 * insists on a value length of 2.
 */
package com.alnolix.millennium.tlv;

import com.alnolix.millennium.MillenniumInternalException;
import com.alnolix.naming.u32.RevisionData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TlvRevision extends Tlv {

    // -------------- attributes ---------------------------------

    private int version;
    private int release;

    // ---------------- plumbing -------------------------------

    public TlvRevision(final byte[] tag, final int version, final int release) {
        super(tag);
        this.version = version;
        this.release = release;
        // The value is always two bytes: one for version, one for release.
        this.lengthOfValue = 2;
    }

    public TlvRevision(final byte[] tag) {
        this(tag, 0, 0);
    }

    @Override
    public int format(final byte[] msg, final int offset) {
        int bufOffset = offset;
        bufOffset = super.format(msg, bufOffset);

        // Version 12 gives 1*16 + 2 = 0x12, and the cast keeps only the low eight bits of the sum.
        msg[bufOffset] = (byte) ((((version / 10) * 16)) + (version % 10));
        msg[bufOffset + 1] = (byte) ((((release / 10) * 16)) + (release % 10));

        bufOffset += 2;

        return bufOffset;
    }

    @Override
    public void writeObject(final OutputStream out) throws IOException {
        super.writeObject(out);
        // OutputStream.write keeps only the low eight bits of the int, matching the byte cast in
        // format.
        out.write((((version / 10) * 16)) + (version % 10));
        out.write((((release / 10) * 16)) + (release % 10));
    }

    @Override
    public void readObject(final InputStream in) throws IOException {
        super.readObject(in);

        byte value;

        if (lengthOfValue == 2) {
            value = (byte) in.read();
            // Negative bytes are shifted into 0..255 before unpacking; e.g. 0x99 reads as -103,
            // becomes 153, and yields 9 + 9*10 = 99.
            version = ((value >= 0) ? value : 256 + value) % 16;
            version += ((value >= 0) ? (value / 16) : ((256 + value) / 16)) * 10;

            value = (byte) in.read();
            release = ((value >= 0) ? value : 256 + value) % 16;
            release += ((value >= 0) ? (value / 16) : ((256 + value) / 16)) * 10;
        } else {
            // Any other declared length is rejected before the value bytes are read.
            throw new MillenniumInternalException("TLV Parsing Error - TlvRevision: Invalid length of TLV value: " + lengthOfValue);
        }
    }


    // --------------- accessors -------------------------------

    public int getVersion() {
        return version;
    }

    public int getRelease() {
        return release;
    }

    public RevisionData getRevision() {
        // A new value object is built on each call from the current fields.
        return new RevisionData(version, release);
    }

}
