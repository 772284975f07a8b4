package IxriBex;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * QUIC transport parameters (RFC 9000 §18), carried in TLS extension 0x39: a sequence of
 * (variable-length integer id, variable-length integer length, value).
 */
class ClientHello {
    private final Map<Long, byte[]> parameters = new LinkedHashMap<>();

    void set(long id, byte[] value) {
        parameters.put(id, value);
    }

    byte[] get(long id) {
        return parameters.get(id);
    }

    byte[] encode() {
        ByteArrayBuilder out = new ByteArrayBuilder();
        for (Map.Entry<Long, byte[]> p : parameters.entrySet()) {
            writeVarint(out, p.getKey());
            writeVarint(out, p.getValue().length);
            out.appendBytes(p.getValue());
        }
        return out.toByteArray();
    }

    /** Adds the parameters in data; truncated data throws BufferUnderflowException. */
    void decode(byte[] data) {
        ByteBuffer b = ByteBuffer.wrap(data);
        while (b.hasRemaining()) {
            long id = readVarint(b);
            byte[] value = new byte[(int) readVarint(b)];
            b.get(value);
            set(id, value);
        }
    }

    /** RFC 9000 §16: the top two bits of the first byte give the length, 1, 2, 4 or 8 bytes. */
    private static void writeVarint(ByteArrayBuilder out, long v) {
        int n = v < 0x40 ? 0 : v < 0x4000 ? 1 : v < 0x40000000 ? 2 : 3;
        for (int i = (1 << n) - 1; i >= 0; i--) {
            out.append((byte) ((v >>> (8 * i)) | (i == (1 << n) - 1 ? n << 6 : 0)));
        }
    }

    private static long readVarint(ByteBuffer b) {
        int first = b.get() & 0xFF;
        long v = first & 0x3F;
        for (int i = 1; i < 1 << (first >> 6); i++) {
            v = (v << 8) | (b.get() & 0xFF);
        }
        return v;
    }
}
