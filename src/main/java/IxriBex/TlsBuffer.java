package IxriBex;

/**
 * A TLS-style byte string being written: one-byte lengths followed by their bytes.
 */
class TlsBuffer extends ByteArrayBuilder {
    void writeLength(int length) {
        append((byte) length);
    }

    @Override
    public void write(byte[] b) {
        writeBytes(b);
    }
}
