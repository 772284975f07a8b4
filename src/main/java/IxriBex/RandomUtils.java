package IxriBex;

/**
 * Fills random sources from the shared SecureRandom.
 */
class RandomUtils {
    /** Puts n fresh random bytes into the source, replacing what it held. */
    static void fill(RandomSource source, int n) {
        source.set(CryptoUtil.randomBytes(n));
    }
}
