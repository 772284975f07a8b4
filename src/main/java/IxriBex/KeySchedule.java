package IxriBex;

import java.nio.charset.StandardCharsets;

/**
 * One QUIC packet-protection key set (RFC 9001 §5.1, §6; RFC 9369 §3.3.2 for v2 labels): the
 * traffic secret and the AEAD key, IV and header-protection key expanded from it. The suite is
 * the TLS 1.3 cipher suite name (null = TLS_AES_128_GCM_SHA256).
 */
class KeySchedule {
    static final long QUIC_V2 = 0x6b3343cfL;

    public long timestamp;
    private final byte[] secret;
    private final String suite;
    private final long version;
    private final byte[] key;
    private final byte[] iv;
    private final byte[] hpKey;

    private KeySchedule(byte[] secret, String suite, long version, byte[] hpKey) {
        this.secret = secret;
        this.suite = suite;
        this.version = version;
        int keyLength = suite != null && !suite.contains("AES_128") ? 32 : 16;
        this.key = expandLabel(hashId(suite), secret, label("key"), keyLength);
        this.iv = expandLabel(hashId(suite), secret, label("iv"), 12);
        this.hpKey = hpKey != null ? hpKey : expandLabel(hashId(suite), secret, label("hp"), keyLength);
    }

    private String label(String name) {
        return (version == QUIC_V2 ? "quicv2 " : "quic ") + name;
    }

    private static int hashId(String suite) {
        return suite != null && suite.endsWith("SHA384") ? 4 : 3;
    }

    /** HKDF-Expand-Label (RFC 8446 §7.1) with the "tls13 " prefix and an empty context. */
    static byte[] expandLabel(int hashId, byte[] secret, String label, int length) {
        byte[] l = ("tls13 " + label).getBytes(StandardCharsets.US_ASCII);
        ByteArrayBuilder info = new ByteArrayBuilder();
        info.append((byte) (length >> 8));
        info.append((byte) length);
        info.append((byte) l.length);
        info.appendBytes(l);
        info.append((byte) 0);
        return Hkdf.expand(hashId, secret, info.toByteArray(), length);
    }

    static KeySchedule create(byte[] secret, String suite, long version) throws Exception {
        return new KeySchedule(secret, suite, version, null);
    }

    /** The next key phase: a new secret ("quic ku"), key and IV; the header-protection key stays. */
    static KeySchedule advance(KeySchedule k) throws Exception {
        byte[] next = expandLabel(hashId(k.suite), k.secret, k.label("ku"), k.secret.length);
        return new KeySchedule(next, k.suite, k.version, k.hpKey);
    }

    /** The AES-128-GCM AEAD of the Retry integrity tag. */
    static Hkdf newRetryAead() {
        return new Hkdf();
    }

    byte[] getSecret() {
        return secret;
    }

    byte[] getKey() {
        return key;
    }

    byte[] getIv() {
        return iv;
    }

    byte[] getHpKey() {
        return hpKey;
    }
}
