package IxriBex;

/**
 * The processor frame for decryption; it can also be started again on a new nonce.
 */
abstract class DecryptorBase extends EncryptorBase {
    DecryptorBase(byte[] iv, int inputBlockSize, int outputBlockSize, int inputUnit, int outputUnit, int macSize) {
        super(iv, inputBlockSize, outputBlockSize, inputUnit, outputUnit, macSize);
    }

    public abstract void initialize(byte[] nonce, byte[] noData, byte[] aad, int nonceBits) throws CryptoException;
}
