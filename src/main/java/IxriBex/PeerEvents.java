package IxriBex;

/**
 * What the handshake learns about the peer, passed on from the engine to the connection. isValid
 * arrays are in and out: the receiver may change the engine's verdict, and the value left decides.
 */
public interface PeerEvents {
    void onCertificate(byte[] data, String tlsVersion, String certType, String cipherSuite, boolean[] isValid);

    void onSignature(String signingAlgorithm, byte[] hash, String format, String publicKeyAlgo, String tlsVersion,
        boolean[] isValid);

    void onKeyExchange(String expectedAlgo, String actualAlgo);

    void onCipherSuite(String name, String code, String keyAlgo, int[] keyLength, String hash, String enc,
        String cipherType);
}
