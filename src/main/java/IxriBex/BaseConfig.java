package IxriBex;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A byte buffer that can also collect user ids, each followed by a zero byte. The limit caps how
 * many user ids add keeps (0 or less: no cap).
 */
public class BaseConfig {
    private byte[] buffer = new byte[0];
    private int limit;
    private int count;

    public void reset() {
        buffer = new byte[0];
        count = 0;
    }

    /** Copies the first len bytes of buf. */
    public void set(byte[] buf, int len) {
        buffer = buf == null ? new byte[0] : Arrays.copyOf(buf, len);
        count = 0;
        for (int i = 0; i < buffer.length; i++) {
            if (buffer[i] == 0) {
                count++;
            }
        }
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int getLength() {
        return buffer.length;
    }

    /** Adds a user id, built in the scratch accumulator, unless the limit is reached. */
    public void add(String name, TextAccumulator scratch) {
        if (limit > 0 && count >= limit) {
            return;
        }
        scratch.clear();
        scratch.append(name);
        scratch.writeBytes(new byte[1]);
        byte[] id = scratch.getBytes();
        int length = buffer.length;
        buffer = Arrays.copyOf(buffer, length + id.length);
        System.arraycopy(id, 0, buffer, length, id.length);
        count++;
    }

    /** The first user id held, or null. */
    public String firstUserId() {
        for (int i = 0; i < buffer.length; i++) {
            if (buffer[i] == 0) {
                return new String(buffer, 0, i, StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    public void writeTo(TextAccumulator out) {
        out.writeBytes(buffer);
    }

    protected void setLimit(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }
}
