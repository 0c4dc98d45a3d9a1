package com.vs98.reflect;

import java.io.IOException;

/**
 * Reads primitives and byte arrays in one byte order, taking from the underlying stream exactly the
 * bytes each read needs (no read-ahead), so the stream can be read on after it. A read past the
 * end of the data throws java.io.EOFException.
 */
public interface BinaryInput {

    byte readByte() throws IOException;

    short readShort() throws IOException;

    int readInt() throws IOException;

    long readLong() throws IOException;

    void readFully(byte[] buf) throws IOException;
}
