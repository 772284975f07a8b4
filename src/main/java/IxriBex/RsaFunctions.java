package IxriBex;

import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import javax.crypto.Cipher;

/**
 * RSA with PKCS#1 v1.5 encryption, and PKCS#1 v1.5 or PSS signatures. Hash names are those of
 * CryptoEngine.hash; "MD5SHA1" signs the 36-byte MD5 and SHA-1 concatenation without a DigestInfo
 * (TLS 1.0 and 1.1).
 */
class RsaFunctions {
    static byte[] encrypt(AsymmetricKey key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.ENCRYPT_MODE, key.publicKey);
        return c.doFinal(data);
    }

    static byte[] decrypt(AsymmetricKey key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, key.privateKey);
        return c.doFinal(data);
    }

    /** trailer is PSS's trailer field (1 = 0xBC); the salt is as long as the hash. */
    static byte[] sign(AsymmetricKey key, byte[] data, String hashAlgorithm, boolean pss, boolean hashData,
        int trailer) throws PropertyException {
        try {
            Signature s = signature(hashAlgorithm, pss, -1, hashData, trailer);
            s.initSign(key.privateKey);
            s.update(message(hashAlgorithm, data, hashData));
            return s.sign();
        } catch (GeneralSecurityException e) {
            throw new PropertyException(e);
        }
    }

    /** saltLength -1 means the hash length. */
    static boolean verify(AsymmetricKey key, byte[] signature, byte[] data, String hashAlgorithm, boolean pss,
        int saltLength, boolean hashData) throws Exception {
        Signature s = signature(hashAlgorithm, pss, saltLength, hashData, 1);
        s.initVerify(key.publicKey);
        s.update(message(hashAlgorithm, data, hashData));
        return s.verify(signature);
    }

    private static byte[] message(String hashAlgorithm, byte[] data, boolean hashData) {
        return hashAlgorithm.equals("MD5SHA1") && hashData ? CryptoEngine.hash("MD5SHA1", data) : data;
    }

    /** Only MD5SHA1 takes data that is already hashed. */
    private static Signature signature(String hashAlgorithm, boolean pss, int saltLength, boolean hashData,
        int trailer) throws GeneralSecurityException {
        if (hashAlgorithm.equals("MD5SHA1")) {
            return Signature.getInstance("NONEwithRSA");
        }
        if (!hashData) {
            throw new TlsException(0, "Pre-hashed data is supported for MD5SHA1 only.");
        }
        String hash = CryptoEngine.jdkName(hashAlgorithm);
        if (!pss) {
            return Signature.getInstance(hash.replace("-", "") + "withRSA");
        }
        Signature s = Signature.getInstance("RSASSA-PSS");
        int salt = saltLength < 0 ? CryptoEngine.hash(hashAlgorithm, new byte[0]).length : saltLength;
        s.setParameter(new PSSParameterSpec(hash, "MGF1", new MGF1ParameterSpec(hash), salt, trailer));
        return s;
    }
}
