package IxriBex;

import at.favre.lib.hkdf.HKDF;
import at.favre.lib.hkdf.HkdfMacFactory;
import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * HKDF (RFC 5869) by hash id (3 = SHA-256, 4 = SHA-384), and, as an instance, the AES-128-GCM
 * AEAD with a 16-byte tag that QUIC's Retry integrity tag uses (RFC 9001 §5.8).
 */
class Hkdf {
    private byte[] key;
    private Cipher aead;
    private byte[] head;

    private static HKDF of(int hashId) {
        return hashId == 4 ? HKDF.from(new HkdfMacFactory.Default("HmacSHA384")) : HKDF.fromHmacSha256();
    }

    static byte[] extract(int hashId, byte[] salt, byte[] ikm) {
        return of(hashId).extract(salt, ikm);
    }

    static byte[] expand(int hashId, byte[] prk, byte[] info, int length) {
        return of(hashId).expand(prk, info, length);
    }

    /** The AEAD key; the second argument is not used. */
    void init(byte[] key, byte[] unused) {
        this.key = key;
    }

    /** Starts a message: nonce, associated data and, unless null, the first plaintext. */
    void update(byte[] nonce, byte[] aad, byte[] plaintext) throws GeneralSecurityException {
        aead = Cipher.getInstance("AES/GCM/NoPadding");
        aead.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
        aead.updateAAD(aad);
        head = plaintext == null ? null : aead.update(plaintext);
    }

    /** Ends the message with the last plaintext: the ciphertext followed by the 16-byte tag. */
    byte[] doFinal(byte[] data) throws GeneralSecurityException {
        byte[] tail = aead.doFinal(data);
        return head == null ? tail : TlsConstants.concat(head, tail);
    }
}
