package IxriBex;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * "PASSWORD": the JDK's password-based cipher PBEWithHmacSHA256AndAES_256 on the encryption key,
 * with a random 16-byte salt and IV per value (same layout as the AES providers).
 */
class PasswordKeyProvider extends Aes256PkKeyProvider {
    private static final String ALGORITHM = "PBEWithHmacSHA256AndAES_256";

    private PasswordKeyProvider(String encryptionKey) {
        super("PASSWORD", encryptionKey);
    }

    static KeyProvider create(String encryptionKey) {
        return new PasswordKeyProvider(encryptionKey);
    }

    @Override
    protected Cipher cipher(int mode, byte[] salt, byte[] iv) throws Exception {
        Cipher c = Cipher.getInstance(ALGORITHM);
        c.init(mode, SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new PBEKeySpec(password)),
            new PBEParameterSpec(salt, ITERATIONS, new IvParameterSpec(iv)));
        return c;
    }
}
