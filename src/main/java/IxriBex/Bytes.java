package IxriBex;

/**
 * Shared byte array constants.
 */
class Bytes {
    static final byte[] EMPTY = new byte[0];
}
