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

    /**
     * Strips the leading zero bytes of each field (unsigned big-endian integers, as a sign byte
     * leaves them), keeping at least one byte; null fields stay null.
     */
    public static void normalize(ByteFields f) {
        f.first = stripZeros(f.first);
        f.second = stripZeros(f.second);
        f.third = stripZeros(f.third);
        f.fourth = stripZeros(f.fourth);
        f.fifth = stripZeros(f.fifth);
        f.sixth = stripZeros(f.sixth);
        f.seventh = stripZeros(f.seventh);
        f.eighth = stripZeros(f.eighth);
    }

    private static byte[] stripZeros(byte[] b) {
        int i = 0;
        while (b != null && i < b.length - 1 && b[i] == 0) {
            i++;
        }
        return i == 0 ? b : java.util.Arrays.copyOfRange(b, i, b.length);
    }
}
