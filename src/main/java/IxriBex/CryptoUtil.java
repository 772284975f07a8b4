package IxriBex;

import java.security.SecureRandom;

/** Crypto helpers shared by the cipher, TLS and MIME code. */
public class CryptoUtil {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }
}
