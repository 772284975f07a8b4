package IxriBex;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A growable byte buffer that can also be read and written as UTF-8 text.
 */
public class TextAccumulator {
    private byte[] data = new byte[32];
    private int size;
    private int index;

    public void clear() {
        size = 0;
        index = 0;
    }

    public int length() {
        return size;
    }

    public byte[] getBytes() {
        return Arrays.copyOf(data, size);
    }

    /** The raw content, as handed to readers that parse it. */
    public byte[] getContent() {
        return getBytes();
    }

    public String getText() {
        return new String(data, 0, size, StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return getText();
    }

    public void setText(String text) {
        clear();
        append(text);
    }

    public void append(String text) {
        if (text != null) {
            writeBytes(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Replaces the text from character index on with value; index 0 is the same as setText. */
    public void setIndexedText(String value, int index) {
        String t = getText();
        setText(t.substring(0, Math.max(0, Math.min(index, t.length()))) + (value == null ? "" : value));
    }

    /** Sets the read cursor; the content is not changed. */
    public void setIndex(int index) {
        this.index = index;
    }

    public void writeBytes(byte[] b) {
        if (b != null) {
            writeBytes(b, b.length);
        }
    }

    /** Appends the first n bytes of b. */
    public void writeBytes(byte[] b, int n) {
        if (size + n > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, size + n));
        }
        System.arraycopy(b, 0, data, size, n);
        size += n;
    }

    /** True when the first n held bytes equal p[0..n). */
    public boolean startsWith(byte[] p, int n) {
        if (p == null || n > size || n > p.length) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            if (data[i] != p[i]) {
                return false;
            }
        }
        return true;
    }

    public int toInt() {
        return (int) toLong();
    }

    public long toLong() {
        try {
            return Long.parseLong(getText().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Case-sensitive order, null first. */
    public static int compareStrict(String a, String b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        return a.compareTo(b);
    }

    /** Order ignoring case, null first. */
    public static int compareLoose(String a, String b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        return a.compareToIgnoreCase(b);
    }
}
