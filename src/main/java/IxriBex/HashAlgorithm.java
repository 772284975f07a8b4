package IxriBex;

/**
 * Hash constants: EMPTY_HASH is the all-zero SHA-1-sized value of a pin that is not set.
 */
class HashAlgorithm {
    static final byte[] EMPTY_HASH = new byte[20];
}
