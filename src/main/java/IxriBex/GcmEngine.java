package IxriBex;

import java.util.Arrays;

/**
 * GCM (NIST SP 800-38D) over a GcmState: GHASH and the counter mode on the AES block function.
 * It computes tags and never checks them; the decryptor compares.
 */
class GcmEngine {
    /**
     * Keys the state and starts a message: H = E(K, 0), J0 from the IV (IV || 0^31 || 1 for 12
     * bytes, else GHASH of the padded IV and its length), then the AAD (null is empty) into
     * GHASH. nonceBits is the algorithm's default nonce size; J0 follows the IV's real length.
     */
    static void init(GcmCipher.GcmState s, boolean encrypt, byte[] key, byte[] iv, byte[] aad, int nonceBits) {
        s.cipher = new BlockEngine(key);
        s.mode = encrypt ? 1 : 0;
        s.hashSubkey = new byte[16];
        s.cipher.encryptBlock(new byte[16], 0, s.hashSubkey, 0);
        s.macBuffer = new byte[16];
        if (iv.length == 12) {
            s.j0 = Arrays.copyOf(iv, 16);
            s.j0[15] = 1;
        } else {
            ghashPadded(s, iv);
            ghashLengths(s, 0, iv.length);
            s.j0 = s.macBuffer;
            s.macBuffer = new byte[16];
        }
        aad = aad == null ? new byte[0] : aad;
        ghashPadded(s, aad);
        s.aadLength = aad.length;
        s.dataLength = 0;
        s.ctrBlock = s.j0.clone();
        s.dataBuffer = new byte[16];
        s.lastBlock = new byte[16];
        s.initialized = true;
    }

    /**
     * Runs len bytes through the counter mode into out (in and out may be the same array); the
     * ciphertext side goes into GHASH. The key stream position carries over between calls.
     */
    static void update(GcmCipher.GcmState s, byte[] in, int inOff, int len, byte[] out, int outOff) {
        for (int i = 0; i < len; i++) {
            int pos = (int) (s.dataLength % 16);
            if (pos == 0) {
                for (int k = 15; k >= 12 && ++s.ctrBlock[k] == 0; k--) {
                    // inc32: carry into the next byte of the 32-bit counter only
                }
                s.cipher.encryptBlock(s.ctrBlock, 0, s.dataBuffer, 0);
            }
            byte x = in[inOff + i];
            byte y = (byte) (x ^ s.dataBuffer[pos]);
            out[outOff + i] = y;
            s.lastBlock[pos] = s.mode == 1 ? y : x;
            s.dataLength++;
            if (pos == 15) {
                ghashBlock(s, s.lastBlock, 0);
            }
        }
    }

    /** Processes data in place, then writes the leading tagOut.length bytes of the tag. */
    static void doFinal(GcmCipher.GcmState s, byte[] data, byte[] tagOut) {
        update(s, data, 0, data.length, data, 0);
        int pos = (int) (s.dataLength % 16);
        if (pos != 0) {
            Arrays.fill(s.lastBlock, pos, 16, (byte) 0);
            ghashBlock(s, s.lastBlock, 0);
        }
        ghashLengths(s, s.aadLength, s.dataLength);
        byte[] mask = new byte[16];
        s.cipher.encryptBlock(s.j0, 0, mask, 0);
        for (int i = 0; i < tagOut.length; i++) {
            tagOut[i] = (byte) (mask[i] ^ s.macBuffer[i]);
        }
    }

    private static void ghashPadded(GcmCipher.GcmState s, byte[] b) {
        for (int off = 0; off < b.length; off += 16) {
            ghashBlock(s, Arrays.copyOfRange(b, off, off + 16), 0);
        }
    }

    /** The final GHASH block: both lengths in bits, 64 bits each, big-endian. */
    private static void ghashLengths(GcmCipher.GcmState s, long first, long second) {
        byte[] b = new byte[16];
        for (int i = 0; i < 8; i++) {
            b[7 - i] = (byte) ((first * 8) >>> (8 * i));
            b[15 - i] = (byte) ((second * 8) >>> (8 * i));
        }
        ghashBlock(s, b, 0);
    }

    /** X = (X xor block) * H in GF(2^128), bits in GCM's reflected order. */
    private static void ghashBlock(GcmCipher.GcmState s, byte[] block, int off) {
        byte[] x = s.macBuffer;
        for (int i = 0; i < 16; i++) {
            x[i] ^= block[off + i];
        }
        long vh = toLong(s.hashSubkey, 0);
        long vl = toLong(s.hashSubkey, 8);
        long zh = 0;
        long zl = 0;
        for (int i = 0; i < 128; i++) {
            if (((x[i >> 3] >> (7 - (i & 7))) & 1) != 0) {
                zh ^= vh;
                zl ^= vl;
            }
            boolean carry = (vl & 1) != 0;
            vl = (vl >>> 1) | (vh << 63);
            vh >>>= 1;
            if (carry) {
                vh ^= 0xe100000000000000L;
            }
        }
        for (int i = 0; i < 8; i++) {
            x[7 - i] = (byte) (zh >>> (8 * i));
            x[15 - i] = (byte) (zl >>> (8 * i));
        }
    }

    private static long toLong(byte[] b, int off) {
        long v = 0;
        for (int i = 0; i < 8; i++) {
            v = (v << 8) | (b[off + i] & 0xFF);
        }
        return v;
    }
}
