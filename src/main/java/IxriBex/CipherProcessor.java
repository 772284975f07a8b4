package IxriBex;

/**
 * One message's encryption or decryption: update streams the data through, finish ends it, and
 * an AEAD processor carries the authentication tag.
 */
interface CipherProcessor {
    byte[] update(byte[] data, int off, int len) throws Exception;

    byte[] finish(byte[] data, int off, int len) throws Exception;

    byte[] getTag();

    void setTag(byte[] tag);
}
