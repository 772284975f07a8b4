package IxriBex;

public class BlockCipher extends CipherBase
{
	/**
	 * Processes an 8-byte block in place: encrypt with key1, decrypt with key2, encrypt with key3.
	 */
	static void encipher(byte[] block, int[] key1, int[] key2, int[] key3)
	{
		// The first 8 bytes are read as two little-endian ints. The masks drop byte sign
		// extension: bytes 01 02 03 04 give 0x04030201.
		int[] ints = new int[2];
		int bit=0;
		for (int i=0;i<2;i++){
			ints[i] =
					(block[bit++] & 0xff) |
							((block[bit++] <<  8 ) & 0x0000ff00) |
							((block[bit++] << 16 ) & 0x00ff0000) |
							((block [bit++] << 24 ) & 0xff000000) ;
		}

		// Order matters: decipher must apply the inverse steps with keys in reverse.
		DesCore.encrypt(ints,key1);
		DesCore.decrypt(ints,key2);
		DesCore.encrypt(ints,key3);

		bit=0;
		for (int i=0;i<2;i++){
			// Written back in the same little-endian order; bytes past index 7 are untouched.
			block[bit++] = (byte)(ints[i]);
			block[bit++] = (byte)(ints[i] >>> 8);
			block[bit++] = (byte)(ints[i] >>> 16);
			block[bit++] = (byte)(ints[i] >>> 24);
		}
	}

	/**
	 * Reverses encipher on an 8-byte block in place: decrypt with key3, encrypt with key2, decrypt with key1.
	 */
	static void decipher(byte[] block, int[] key1, int[] key2, int[] key3)
	{
		int[] ints = new int[2];
		int bit=0;
		for (int i=0;i<2;i++) {
			ints[i] =
					(block[bit++] & 0xff) |
							((block[bit++] <<  8 ) & 0x0000ff00) |
							((block[bit++] << 16 ) & 0x00ff0000) |
							((block [bit++] << 24 ) & 0xff000000) ;
		}

		// Exact reverse of encipher: key3, then key2, then key1.
		DesCore.decrypt(ints,key3);
		DesCore.encrypt(ints,key2);
		DesCore.decrypt(ints,key1);

		bit=0;
		for (int i=0;i<2;i++) {
			block[bit++] = (byte)(ints[i]);
			block[bit++] = (byte)(ints[i] >>> 8);
			block[bit++] = (byte)(ints[i] >>> 16);
			block[bit++] = (byte)(ints[i] >>> 24);
		}
	}
}
