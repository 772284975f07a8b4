package IxriBex;

import java.io.IOException;

/**
 * Receives bytes one at a time or as a range.
 */
interface ByteSink {
    void writeByte(int b) throws IOException;

    void write(byte[] b, int off, int len);
}
