package IxriBex;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A scratch byte store held in memory. Writes append; every stream from getInputStream reads
 * from the buffer's one read position, which rewind moves back to the start.
 */
class TempBuffer extends ByteList {
    private int position;

    /** The label names the buffer (a temporary file's name when one is used); a new buffer is empty. */
    TempBuffer(String label) {
    }

    TempBuffer(String label, String suffix) {
    }

    /** Gives the buffer a new label; the data is not changed. */
    void setContent(String label) {
    }

    boolean isEmpty() {
        return count == 0;
    }

    void rewind() {
        position = 0;
    }

    /** Drops all data. Streams taken earlier keep working. */
    void truncate() {
        reset();
        position = 0;
    }

    void dispose() {
        truncate();
    }

    void write(ByteList bytes) {
        writeBytes(bytes.toByteArray());
    }

    OutputStream getOutputStream() {
        return this;
    }

    InputStream getInputStream() {
        return new InputStream() {
            @Override
            public int read() {
                return position < count ? buf[position++] & 0xff : -1;
            }

            @Override
            public int read(byte[] b, int off, int len) {
                if (len == 0) {
                    return 0;
                }
                int n = Math.min(len, count - position);
                if (n <= 0) {
                    return -1;
                }
                System.arraycopy(buf, position, b, off, n);
                position += n;
                return n;
            }
        };
    }
}
