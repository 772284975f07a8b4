package IxriBex;

/**
 * Holds the key an attachment is decrypted with.
 */
class CryptoProvider {
    private final byte[] key;

    CryptoProvider(byte[] key) {
        this.key = key;
    }

    byte[] getKey() {
        return key;
    }
}
