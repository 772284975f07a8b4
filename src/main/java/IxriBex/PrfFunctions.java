package IxriBex;

import java.util.Arrays;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The pseudo-random functions of SSL 3.0 and TLS 1.0-1.2 (RFC 2246 §5, RFC 5246 §5); the seed
 * includes the label. Each returns exactly need bytes.
 */
class PrfFunctions {
    /** SSL 3.0: MD5(secret || SHA-1("A", "BB", "CCC"… || secret || seed)) blocks. */
    static byte[] ssl3Prf(byte[] secret, byte[] seed, int need) {
        ByteArrayBuilder out = new ByteArrayBuilder();
        for (int i = 0; out.size() < need; i++) {
            byte[] letters = new byte[i + 1];
            Arrays.fill(letters, (byte) ('A' + i));
            byte[] inner = CryptoEngine.hash("SHA1", TlsConstants.concat(letters, TlsConstants.concat(secret, seed)));
            out.appendBytes(CryptoEngine.hash("MD5", TlsConstants.concat(secret, inner)));
        }
        return Arrays.copyOf(out.toByteArray(), need);
    }

    static byte[] prfSha256(byte[] secret, byte[] seed, int need) throws Exception {
        return pHash("HmacSHA256", secret, seed, need);
    }

    static byte[] prfSha384(byte[] secret, byte[] seed, int need) throws Exception {
        return pHash("HmacSHA384", secret, seed, need);
    }

    /** TLS 1.0/1.1: P_MD5 on the first half of the secret XOR P_SHA1 on the second (halves share a middle byte). */
    static byte[] prfMd5Sha1(byte[] secret, byte[] seed, int need) throws Exception {
        int half = (secret.length + 1) / 2;
        byte[] md5 = pHash("HmacMD5", Arrays.copyOf(secret, half), seed, need);
        byte[] sha1 = pHash("HmacSHA1", Arrays.copyOfRange(secret, secret.length - half, secret.length),
            seed, need);
        for (int i = 0; i < need; i++) {
            md5[i] ^= sha1[i];
        }
        return md5;
    }

    /** P_hash: HMAC(secret, A(i) || seed) with A(0) = seed, A(i) = HMAC(secret, A(i-1)). */
    private static byte[] pHash(String mac, byte[] secret, byte[] seed, int need) throws Exception {
        Mac m = Mac.getInstance(mac);
        m.init(new SecretKeySpec(secret, mac));
        ByteArrayBuilder out = new ByteArrayBuilder();
        byte[] a = seed;
        while (out.size() < need) {
            a = m.doFinal(a);
            m.update(a);
            out.appendBytes(m.doFinal(seed));
        }
        return Arrays.copyOf(out.toByteArray(), need);
    }
}
