package IxriBex;

/**
 * Frame of a streaming cipher processor. update hands every byte to processBlock at once, so a
 * subclass whose engine keeps partial blocks itself needs no buffering here.
 */
abstract class EncryptorBase implements CipherProcessor {
    protected final byte[] iv;
    protected final int inputBlockSize;
    protected final int outputBlockSize;
    protected final int inputUnit;
    protected final int outputUnit;
    protected final int macSize;
    protected boolean aead;
    protected boolean hasAssociatedData;
    protected boolean tagRequired;

    /** Sizes in bytes, macSize in bits. */
    EncryptorBase(byte[] iv, int inputBlockSize, int outputBlockSize, int inputUnit, int outputUnit, int macSize) {
        this.iv = iv;
        this.inputBlockSize = inputBlockSize;
        this.outputBlockSize = outputBlockSize;
        this.inputUnit = inputUnit;
        this.outputUnit = outputUnit;
        this.macSize = macSize;
    }

    protected abstract void reset() throws Exception;

    /** Writes exactly len output bytes at out[oOff]. */
    protected abstract void processBlock(byte[] data, int dOff, int len, byte[] out, int oOff) throws Exception;

    @Override
    public byte[] update(byte[] data, int off, int len) throws Exception {
        byte[] out = new byte[len];
        processBlock(data, off, len, out, 0);
        return out;
    }
}
