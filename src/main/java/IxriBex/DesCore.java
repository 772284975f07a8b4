package IxriBex;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Single DES on one block held as two ints, each packing four bytes little-endian (byte 0 in the
 * low bits), as BlockCipher packs them. A key is its 8 bytes packed the same way (see key).
 */
class DesCore {
    static void encrypt(int[] block, int[] key) {
        run(Cipher.ENCRYPT_MODE, block, key);
    }

    static void decrypt(int[] block, int[] key) {
        run(Cipher.DECRYPT_MODE, block, key);
    }

    /** Packs an 8-byte DES key into the two-int form. */
    static int[] key(byte[] key) {
        int[] k = new int[2];
        for (int i = 0; i < 8; i++) {
            k[i / 4] |= (key[i] & 0xFF) << (8 * (i % 4));
        }
        return k;
    }

    private static byte[] bytes(int[] ints) {
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) {
            b[i] = (byte) (ints[i / 4] >>> (8 * (i % 4)));
        }
        return b;
    }

    private static void run(int mode, int[] block, int[] key) {
        try {
            Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
            des.init(mode, new SecretKeySpec(bytes(key), "DES"));
            int[] out = key(des.doFinal(bytes(block)));
            block[0] = out[0];
            block[1] = out[1];
        } catch (GeneralSecurityException e) {
            throw new PropertyException(e);
        }
    }
}
