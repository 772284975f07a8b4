/*
 * Authenticated cipher description that declares size ranges for blocks, keys and tags and
 * defaults to a 256-bit key, 128-bit block, 128-bit tag and 96-bit nonce. createEncryptor and
 * createDecryptor each build a processor with its own GcmState, which GcmEngine.init prepares and
 * update and doFinal advance. The encryptor produces the tag in finish; the decryptor receives the
 * expected tag up front and checks it in finish.
 */
package IxriBex;

public class GcmCipher
extends CipherAlgorithm {
    public GcmCipher() throws CryptoException {
        this.blockSizes = new SizeRange[]{new SizeRange(128, 128, 0)};
        this.keySizes = new SizeRange[]{new SizeRange(128, 256, 64)};
        this.tagSizes = new SizeRange[]{new SizeRange(8, 128, 8)};
        this.keySize = 256;
        this.blockSize = 128;
        this.tagSize = 128;
        this.setNonceBits(96);
    }

    @Override
    public CipherProcessor createEncryptor(byte[] key, byte[] iv, byte[] associatedText) throws CryptoException {
        return new GcmEncryptor(key, iv, associatedText, this.getNonceBits(), this.tagSize);
    }

    @Override
    public CipherProcessor createDecryptor(byte[] key, byte[] iv, byte[] associatedText, byte[] tag) throws CryptoException {
        return new GcmDecryptor(key, iv, associatedText, tag, this.getNonceBits(), this.tagSize);
    }

    @Override
    public void generateKey() throws CryptoException {
        // keySize is in bits, so the default 256 gives a 32-byte key.
        this.setKey(CryptoUtil.randomBytes(this.keySize / 8));
    }

    @Override
    public void generateNonce() throws CryptoException {
        // With the default 96 nonce bits this draws 12 random bytes.
        this.setNonce(CryptoUtil.randomBytes(this.getNonceBits() / 8));
    }

    class GcmEncryptor
    extends EncryptorBase
    implements CipherProcessor {
        private final GcmState state = new GcmState();
        private final byte[] key;

        /**
         * macSize (bits) goes to the base class and sets the tag length. The tag itself is produced
         * only in finish.
         */
        GcmEncryptor(byte[] key, byte[] iv, byte[] associatedText, int nonceBits, int macSize) {
            super(iv, 16, 16, 1, 1, macSize);
            // tagLength is in bytes: a macSize of 128 gives 16.
            this.state.tagLength = macSize / 8;
            this.aead = true;
            this.hasAssociatedData = true;
            this.tagRequired = true;
            this.key = key;
            GcmEngine.init(this.state, true, key, iv, associatedText, nonceBits);
        }

        @Override
        protected void reset() throws Exception {
        }

        @Override
        protected void processBlock(byte[] data, int dOff, int len, byte[] out, int oOff) throws Exception {
            GcmEngine.update(this.state, data, dOff, len, out, oOff);
        }

        @Override
        public byte[] finish(byte[] data, int off, int len) throws Exception {
            // The last len bytes are copied into a new array, which doFinal works on and which is
            // returned; the caller's buffer is not passed to the engine.
            byte[] l = new byte[len];
            // A new tag array is made on each finish, so getTag returns null until finish has run
            // and a tag from an earlier call is not overwritten.
            this.state.tag = new byte[this.state.tagLength];
            System.arraycopy(data, off, l, 0, len);
            GcmEngine.doFinal(this.state, l, this.state.tag);
            return l;
        }

        @Override
        public byte[] getTag() {
            return this.state.tag;
        }

        @Override
        public void setTag(byte[] tag) {
        }
    }

    class GcmDecryptor
    extends DecryptorBase
    implements CipherProcessor {
        private final GcmState state = new GcmState();
        private final byte[] key;

        GcmDecryptor(byte[] key, byte[] iv, byte[] associatedText, byte[] tag, int nonceBits, int macSize) {
            super(iv, 16, 16, 1, 1, macSize);
            this.state.tagLength = macSize / 8;
            this.aead = true;
            this.hasAssociatedData = true;
            this.tagRequired = true;
            this.key = key;
            // The expected tag is kept in the state until finish compares against it; setTag can
            // replace it before then.
            this.state.tag = tag;
            GcmEngine.init(this.state, false, key, iv, associatedText, nonceBits);
        }

        /**
         * Reinitializes the engine with the stored key, a new nonce and its associated data.
         */
        @Override
        public void initialize(byte[] nonce, byte[] noData, byte[] aad, int nonceBits) throws CryptoException {
            GcmEngine.init(this.state, false, this.key, nonce, aad, nonceBits);
        }

        @Override
        protected void reset() throws Exception {
        }

        @Override
        protected void processBlock(byte[] data, int dOff, int len, byte[] out, int oOff) throws Exception {
            GcmEngine.update(this.state, data, dOff, len, out, oOff);
        }

        @Override
        public byte[] finish(byte[] data, int off, int len) throws Exception {
            // Presence is checked before length, so an empty tag gets its own message while a tag
            // of the wrong length gets error 2001.
            if (this.state.tag.length <= 0 && this.state.tagLength != 0) {
                throw new PropertyException("Tag must be specified.");
            }
            String errorMessage = "Failed to decrypt: invalid cipher/tag.";
            if (this.state.tagLength != this.state.tag.length) {
                throw new PropertyException(2001, errorMessage);
            }
            byte[] l = new byte[len];
            byte[] computedTag = new byte[this.state.tagLength];
            System.arraycopy(data, off, l, 0, len);
            // The computed tag goes into its own array so the expected tag in state.tag is still
            // intact for the comparison.
            GcmEngine.doFinal(this.state, l, computedTag);
            // compare the computed tag with the expected one
            for (int i = 0; i < this.state.tagLength; ++i) {
                if (computedTag[i] == this.state.tag[i]) continue;
                throw new PropertyException(2001, errorMessage);
            }
            // Output is returned only after every tag byte matched; any mismatch throws instead.
            return l;
        }

        @Override
        public byte[] getTag() {
            return this.state.tag;
        }

        @Override
        public void setTag(byte[] tag) {
            this.state.tag = tag;
        }
    }

    /**
     * Mutable engine state. Each encryptor and decryptor owns its own instance. tagLength defaults
     * to 12; the encryptor and decryptor set it from their macSize.
     */
    class GcmState {
        public boolean initialized = false;
        public byte[] tag = null;
        public int tagLength = 12;
        public int[] lengthBlock = null;
        public int[] aadBlock = null;
        public int counter = 0;
        public byte[] lastBlock = null;
        public byte[] hashSubkey = new byte[16];
        public BlockEngine cipher = null;
        public byte[] nonce = new byte[24];
        public byte[] ghashKey = new byte[16];
        public byte[] ctrBlock = new byte[16];
        public byte[] aadBuffer = null;
        public byte[] dataBuffer = null;
        public byte[] macBuffer = null;
        public byte[] tagBuffer = null;
        public byte[] j0 = new byte[16];
        public int mode = 0;
        public long aadLength = 0L;
        public long dataLength = 0L;
    }
}
