package IxriBex;

/**
 * A symmetric cipher algorithm: the block, key and tag sizes it allows (bits), its defaults, the
 * key and nonce it holds, and the per-message processors it makes.
 */
abstract class CipherAlgorithm {
    protected SizeRange[] blockSizes;
    protected SizeRange[] keySizes;
    protected SizeRange[] tagSizes;
    protected int keySize;
    protected int blockSize;
    protected int tagSize;
    private int nonceBits;
    private byte[] key;
    private byte[] nonce;

    protected void setNonceBits(int nonceBits) throws CryptoException {
        this.nonceBits = nonceBits;
    }

    public int getNonceBits() {
        return nonceBits;
    }

    /** Takes a key whose size is one of keySizes. */
    public void setKey(byte[] key) throws CryptoException {
        for (SizeRange r : keySizes) {
            if (r.contains(key.length * 8)) {
                this.key = key;
                return;
            }
        }
        throw new CryptoException("Invalid key size: " + key.length * 8 + " bits.");
    }

    public byte[] getKey() {
        return key;
    }

    /** Takes a nonce of any length; nonceBits is the default size only. */
    public void setNonce(byte[] nonce) throws CryptoException {
        this.nonce = nonce;
    }

    public byte[] getNonce() {
        return nonce;
    }

    public abstract CipherProcessor createEncryptor(byte[] key, byte[] iv, byte[] associatedText) throws CryptoException;

    public abstract CipherProcessor createDecryptor(byte[] key, byte[] iv, byte[] associatedText, byte[] tag) throws CryptoException;

    public abstract void generateKey() throws CryptoException;

    public abstract void generateNonce() throws CryptoException;
}
