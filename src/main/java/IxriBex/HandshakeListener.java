package IxriBex;

/**
 * Handshake events of a TLS engine.
 */
interface HandshakeListener extends PeerEvents {
    void onHandshakeDone();

    void onChangeCipher(boolean clientKeys);

    void onFinished();

    void onWarning(String alert);
}
