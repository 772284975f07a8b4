/*
 * Appends single bytes or whole arrays to the inherited ByteArrayOutputStream buffer.
 */
package IxriBex;

import java.io.ByteArrayOutputStream;

/**
 * A growing byte array.
 */
class ByteArrayBuilder extends ByteArrayOutputStream {
    void append(byte b) {
        write(b);
    }

    void appendBytes(byte[] b) {
        writeBytes(b);
    }
}
