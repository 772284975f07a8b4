package IxriBex;

/**
 * The QUIC connection's side of the TLS layer: what it tells the layer and the events it gets.
 * Nothing here throws checked exceptions.
 */
public interface TlsContext {
    /** The QUIC version (0x6b3343cf for QUIC v2); the key labels and salts depend on it. */
    long getTime();

    boolean isClient();

    /** The trust source for the peer certificate: an X509TrustManager, or null for the JDK default. */
    Object getCrypto();

    Config getConfig();

    void log(String message);

    /** Handshake bytes for the peer (QUIC CRYPTO data). */
    void writeRecord(byte[] data);

    void finishHandshake();

    void reportWarning(String message);

    /** isValid[0] is the engine's verdict on entry; the value left there decides. */
    void onCertificate(byte[] data, String tlsVersion, String certType, String cipherSuite, boolean[] isValid);

    void onSignature(String signingAlgorithm, byte[] hash, String format, String publicKeyAlgo, String tlsVersion,
        boolean[] isValid);

    void onKeyExchange(String expectedAlgo, String actualAlgo);

    void onCipherSuite(String name, String code, String keyAlgo, int[] keyLength, String hash, String enc,
        String cipherType);

    /** Connection settings the TLS layer reads. */
    interface Config {
        /** Milliseconds an old key set stays usable after a key update starts. */
        long getKeyUpdateDelay(long defaultValue);
    }
}
