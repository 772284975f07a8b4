package IxriBex;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256-CBC (PKCS#5 padding) string encryption. An encrypted value is Base64 of
 * salt || IV || ciphertext over the UTF-8 text, with a random 16-byte IV; the salt is present only
 * for providers that derive a key per value. "AES256" keys with deriveKey(encryptionKey, 32).
 */
class Aes256KeyProvider extends KeyProvider {
    private final String name;
    private final byte[] secret;
    private final int saltLength;

    Aes256KeyProvider(String name, byte[] secret, int saltLength) {
        this.name = name;
        this.secret = secret;
        this.saltLength = saltLength;
    }

    static KeyProvider create(String encryptionKey) throws Exception {
        return new Aes256KeyProvider("AES256", deriveKey(encryptionKey, 32), 0);
    }

    /** The AES key for a value with this salt. */
    protected byte[] key(byte[] salt) throws Exception {
        return secret;
    }

    protected Cipher cipher(int mode, byte[] salt, byte[] iv) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key(salt), "AES"), new IvParameterSpec(iv));
        return c;
    }

    @Override
    public String encrypt(String value) throws Exception {
        byte[] salt = CryptoUtil.randomBytes(saltLength);
        byte[] iv = CryptoUtil.randomBytes(16);
        byte[] c = cipher(Cipher.ENCRYPT_MODE, salt, iv).doFinal(StringUtils.toBytes(value));
        byte[] out = Arrays.copyOf(salt, saltLength + 16 + c.length);
        System.arraycopy(iv, 0, out, saltLength, 16);
        System.arraycopy(c, 0, out, saltLength + 16, c.length);
        return Base64.getEncoder().encodeToString(out);
    }

    @Override
    public String decrypt(String value) throws Exception {
        byte[] b = Base64.getDecoder().decode(value);
        byte[] salt = Arrays.copyOf(b, saltLength);
        byte[] iv = Arrays.copyOfRange(b, saltLength, saltLength + 16);
        byte[] p = cipher(Cipher.DECRYPT_MODE, salt, iv).doFinal(b, saltLength + 16, b.length - saltLength - 16);
        return new String(p, StandardCharsets.UTF_8);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void dispose() {
        if (secret != null) {
            Arrays.fill(secret, (byte) 0);
        }
    }
}
