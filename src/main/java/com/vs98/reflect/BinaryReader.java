/*
 * Implements BinaryInput on an InputStream. Each fixed-size read allocates an array of exactly
 * that width, fills it through readFully and decodes it with a ByteBuffer set to the reader's byte
 * order. Since only those bytes are pulled, the stream stays positioned just after the last value.
 */
package com.vs98.reflect;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * BinaryInput over an InputStream.
 */
public class BinaryReader implements BinaryInput {

    private final InputStream in;
    private final ByteOrder order;

    private BinaryReader(InputStream in, ByteOrder order) {
        this.in = in;
        this.order = order;
    }

    public static BinaryInput open(InputStream in, ByteOrder order) {
        return new BinaryReader(in, order);
    }

    private ByteBuffer take(int n) throws IOException {
        byte[] buf = new byte[n];
        readFully(buf);
        return ByteBuffer.wrap(buf).order(order);
    }

    public byte readByte() throws IOException {
        return take(1).get();
    }

    public short readShort() throws IOException {
        return take(2).getShort();
    }

    public int readInt() throws IOException {
        return take(4).getInt();
    }

    public long readLong() throws IOException {
        return take(8).getLong();
    }

    public void readFully(byte[] buf) throws IOException {
        // InputStream.read may return fewer bytes than asked, so this loops with n counting the
        // bytes filled so far. A negative count means the stream ended before buf was full. An
        // empty buf skips the loop.
        for (int n = 0, r; n < buf.length; n += r) {
            r = in.read(buf, n, buf.length - n);
            if (r < 0)
                throw new EOFException();
        }
    }
}
