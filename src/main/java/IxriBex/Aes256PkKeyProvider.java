package IxriBex;

import java.util.Arrays;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * AES-256 with a key from PBKDF2-HMAC-SHA256 over the encryption key (10,000 rounds). "AES256PK"
 * derives one key with PREFIX as the salt; "AES256PKNEW" derives a key per value from a random
 * 16-byte salt stored in front of the IV.
 */
class Aes256PkKeyProvider extends Aes256KeyProvider {
    static final int ITERATIONS = 10000;
    private final char[] password;

    Aes256PkKeyProvider(String name, String encryptionKey) {
        super(name, null, 16);
        this.password = encryptionKey.toCharArray();
    }

    static KeyProvider create(String encryptionKey) throws Exception {
        return new Aes256KeyProvider("AES256PK", pbkdf2(encryptionKey.toCharArray(), PREFIX), 0);
    }

    static KeyProvider createNew(String encryptionKey) {
        return new Aes256PkKeyProvider("AES256PKNEW", encryptionKey);
    }

    static byte[] pbkdf2(char[] password, byte[] salt) throws Exception {
        PBEKeySpec spec = new PBEKeySpec(password, salt, ITERATIONS, 256);
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
    }

    @Override
    protected byte[] key(byte[] salt) throws Exception {
        return pbkdf2(password, salt);
    }

    @Override
    public void dispose() {
        Arrays.fill(password, '\0');
    }
}
