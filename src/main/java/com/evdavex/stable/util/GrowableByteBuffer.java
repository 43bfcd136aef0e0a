/*
 * Accumulates byte ranges into an array that is reallocated as needed, and returns a copy trimmed
 * to what was written.
 */
package com.evdavex.stable.util;

public final class GrowableByteBuffer {
    private byte[] buffer;
    private int length;

    public GrowableByteBuffer(int initialSize) {
        if (initialSize < 0) {
            throw new IllegalArgumentException("Buffer capacity may not be negative");
        }
        this.buffer = new byte[initialSize];
    }

    // Grows to at least double the current capacity
    private void ensureCapacity(int i) {
        // Taking the max covers a zero capacity, where doubling stays at 0. Example: capacity 4
        // holding 3 bytes plus 5 more needs 8, and max(8, 8) gives 8.
        byte[] bArr = new byte[Math.max(this.buffer.length << 1, i)];
        System.arraycopy(this.buffer, 0, bArr, 0, this.length);
        this.buffer = bArr;
    }

    public void append(byte[] bArr, int offset, int count) {
        if (bArr != null) {
            // offset + count < 0 catches int overflow. A null array is ignored, and count 0
            // changes nothing.
            if (offset < 0 || offset > bArr.length || count < 0 || offset + count < 0 || offset + count > bArr.length) {
                throw new IndexOutOfBoundsException();
            } else if (count != 0) {
                int i = this.length + count;
                if (i > this.buffer.length) {
                    ensureCapacity(i);
                }
                System.arraycopy(bArr, offset, this.buffer, this.length, count);
                this.length = i;
            }
        }
    }

    public byte[] toByteArray() {
        byte[] bArr = new byte[this.length];
        if (this.length > 0) {
            System.arraycopy(this.buffer, 0, bArr, 0, this.length);
        }
        return bArr;
    }
}
