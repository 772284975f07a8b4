package IxriBex;

/**
 * A text value held as bytes (UTF-8), so that raw bytes such as a digest are kept exactly.
 */
class TextBuffer extends TextAccumulator {

    public void set(String value) {
        setText(value);
    }

    public String getValue() {
        return getText();
    }

    public void append(byte[] bytes) {
        writeBytes(bytes);
    }

    /** Replaces the content with the bytes. */
    public void setBytes(byte[] bytes) {
        clear();
        writeBytes(bytes);
    }

    public void copyFrom(TextBuffer other) {
        setBytes(other.getBytes());
    }

    public boolean startsWith(String prefix) {
        return getText().startsWith(prefix);
    }

    public boolean endsWith(String suffix) {
        return getText().endsWith(suffix);
    }

    /** True when the text equals the string; Object.equals would compare the objects instead. */
    public boolean equals(String text) {
        return getText().equals(text);
    }
}
