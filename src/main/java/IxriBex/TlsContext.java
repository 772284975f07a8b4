package IxriBex;

/**
 * The QUIC connection's side of the TLS layer: what it tells the layer and the events it gets,
 * the peer events included. Nothing here throws checked exceptions.
 */
public interface TlsContext extends PeerEvents {
    /** The QUIC version (0x6b3343cf for QUIC v2); the key labels and salts depend on it. */
    long getVersion();

    boolean isClient();

    /** The trust source for the peer certificate: an X509TrustManager, or null for the JDK default. */
    Object getCrypto();

    Config getConfig();

    void log(String message);

    /** Handshake bytes for the peer (QUIC CRYPTO data). */
    void writeRecord(byte[] data);

    void finishHandshake();

    void reportWarning(String message);

    /** Connection settings the TLS layer reads. */
    interface Config {
        /** Milliseconds an old key set stays usable after a key update starts. */
        long getKeyUpdateDelay(long defaultValue);
    }
}
