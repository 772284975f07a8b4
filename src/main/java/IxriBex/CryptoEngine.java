/*
 * Computes handshake digests by algorithm name, generates RSA key pairs, and runs RSA encryption
 * and decryption with one held key pair. The static hash and generateKeyMaterial need no instance.
 * encrypt and decrypt hand RsaFunctions whatever key setKey last stored.
 */
package IxriBex;

import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;

/**
 * Handshake hashes, RSA key generation and RSA encryption with a held key pair.
 */
class CryptoEngine {
    private KeyMaterial key;

    /** "MD5SHA1" (MD5 then SHA-1, 36 bytes), "SHA1", "SHA256", "SHA384", "SHA512" or "MD5". */
    static byte[] hash(String algorithm, byte[] data) throws PropertyException {
        try {
            if (algorithm.equals("MD5SHA1")) {
                // The recursive calls yield 16 MD5 bytes followed by 20 SHA-1 bytes.
                return TlsConstants.concat(hash("MD5", data), hash("SHA1", data));
            }
            return MessageDigest.getInstance(jdkName(algorithm)).digest(data);
        } catch (GeneralSecurityException e) {
            throw new PropertyException(e);
        }
    }

    /** "SHA256" → "SHA-256"; MD5 keeps its name. */
    static String jdkName(String algorithm) {
        // Only names starting with SHA and lacking a dash gain one: SHA384 becomes SHA-384, while
        // SHA-256 and MD5 pass unchanged.
        return algorithm.startsWith("SHA") && !algorithm.contains("-") ? "SHA-" + algorithm.substring(3) : algorithm;
    }

    static KeyMaterial generateKeyMaterial(int bits) throws PropertyException {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(bits);
            return new KeyMaterial(g.generateKeyPair());
        } catch (GeneralSecurityException e) {
            throw new PropertyException(e);
        }
    }

    void setKey(KeyMaterial key) {
        this.key = key;
    }

    byte[] encrypt(byte[] data) throws Exception {
        return RsaFunctions.encrypt(key, data);
    }

    byte[] decrypt(byte[] data) throws Exception {
        return RsaFunctions.decrypt(key, data);
    }
}
