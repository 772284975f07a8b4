package IxriBex;

/**
 * A peer certificate (DER) as seen by the handshake.
 */
class CertificateMessage {
    private final byte[] data;

    CertificateMessage(byte[] data) {
        this.data = data;
    }

    byte[] getData() {
        return data;
    }
}
