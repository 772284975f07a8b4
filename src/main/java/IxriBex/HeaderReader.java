package IxriBex;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Reads a stream up to a delimiter (a header block up to its blank line), then passes the rest
 * of the stream on unchanged. It reads byte by byte, so nothing after the delimiter is taken.
 */
class HeaderReader extends InputStream {
    private final InputStream in;
    private byte[] delimiter;
    private boolean keepDelimiter = true;

    HeaderReader(InputStream in, byte[] delimiter) {
        this.in = in;
        this.delimiter = delimiter;
    }

    void setDelimiter(byte[] delimiter) {
        this.delimiter = delimiter;
    }

    /** With false the delimiter is consumed but left out of what readUntilDelimiter returns. */
    void setKeepDelimiter(boolean keep) {
        this.keepDelimiter = keep;
    }

    /** The bytes up to the delimiter, or null when the stream ends first. */
    byte[] readUntilDelimiter() throws IOException {
        byte[] buf = new byte[256];
        int n = 0;
        int d = delimiter.length;
        for (int c; (c = in.read()) != -1; ) {
            if (n == buf.length) {
                buf = Arrays.copyOf(buf, n * 2);
            }
            buf[n++] = (byte) c;
            if (n >= d && Arrays.equals(buf, n - d, n, delimiter, 0, d)) {
                return Arrays.copyOf(buf, keepDelimiter ? n : n - d);
            }
        }
        return null;
    }

    @Override
    public int read() throws IOException {
        return in.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }
}
