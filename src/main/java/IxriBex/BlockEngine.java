/*
 * Encrypts single 16-byte AES blocks with a key fixed at construction; encryptBlock reads 16 bytes
 * at inOff and writes 16 at outOff.
 */
package IxriBex;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The raw AES block function (the JDK's AES in ECB mode without padding).
 */
class BlockEngine {
    private final Cipher aes;

    BlockEngine(byte[] key) {
        try {
            aes = Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        } catch (GeneralSecurityException e) {
            throw new PropertyException(e);
        }
    }

    void encryptBlock(byte[] in, int inOff, byte[] out, int outOff) {
        try {
            // Without padding, update on one whole block yields its ciphertext at once.
            aes.update(in, inOff, 16, out, outOff);
        } catch (GeneralSecurityException e) {
            throw new PropertyException(e);
        }
    }
}
