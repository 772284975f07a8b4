package IxriBex;

import java.util.Arrays;

/**
 * Bytes queued in arrival order until taken as one array.
 */
class ByteQueue extends ByteArrayBuilder {
    void append(byte[] b) {
        writeBytes(b);
    }

    void clear() {
        reset();
    }

    static boolean areEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }
}
