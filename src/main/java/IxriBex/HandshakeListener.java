package IxriBex;

/**
 * Handshake events of a TLS engine. isValid arrays are in and out: the listener may change the
 * engine's verdict.
 */
interface HandshakeListener {
    void onHandshakeDone();

    void onChangeCipher(boolean clientKeys);

    void onFinished();

    void onWarning(String alert);

    void onCertificate(byte[] data, String tlsVersion, String certType, String cipherSuite, boolean[] isValid);

    void onSignature(String signingAlgorithm, byte[] hash, String format, String publicKeyAlgo, String tlsVersion,
        boolean[] isValid);

    void onKeyExchange(String expectedAlgo, String actualAlgo);

    void onCipherSuite(String name, String code, String keyAlgo, int[] keyLength, String hash, String enc,
        String cipherType);
}
