/*
 * Wraps a byte array so that equality and hashing go by its contents, for example as a map key;
 * the array is stored as given, without copying.
 */
package com.alnolix.util;

import java.util.Arrays;

public class ByteArray {

    private byte[] data;

    public ByteArray(byte[] data) {
        if(data == null)
            throw new IllegalArgumentException("Byte array cannot be null");
        this.data = data;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Copies the bytes so that the clone and this wrapper never share an array.
        byte[] buf = new byte[this.data.length];
        System.arraycopy(this.data, 0, buf, 0, this.data.length);
        return new ByteArray(buf);
    }

    @Override
    public int hashCode() {
        // content-based, consistent with equals
        return Arrays.hashCode(this.data);
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null || !(obj instanceof ByteArray))
            return false;
        return Arrays.equals(this.data, ((ByteArray) obj).data);
    }

    @Override
    public String toString() {
        // Yields the array's type and identity hash, not its bytes.
        return this.data.toString();
    }
}
