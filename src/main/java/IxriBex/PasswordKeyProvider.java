package IxriBex;

/**
 * "PASSWORD": AES-256-CBC under PBKDF2-HMAC-SHA256 over the encryption key, with a random 16-byte
 * salt and IV per value (the AES256PKNEW layout).
 */
class PasswordKeyProvider extends Aes256PkKeyProvider {
    private PasswordKeyProvider(String encryptionKey) {
        super("PASSWORD", encryptionKey);
    }

    static KeyProvider create(String encryptionKey) {
        return new PasswordKeyProvider(encryptionKey);
    }
}
