package IxriBex;

import java.util.Arrays;

/**
 * A padding packet: its packet tag (the block size setting) and the body bytes applied last.
 */
class AbstractPaddingGenerator {
    private int blockSize;
    private byte[] data = new byte[0];

    protected void setBlockSize(int blockSize) {
        this.blockSize = blockSize;
    }

    public int getBlockSize() {
        return blockSize;
    }

    /** Keeps the first length bytes of data as the body. */
    protected void applyPadding(byte[] data, int length) {
        this.data = Arrays.copyOf(data, length);
    }

    public byte[] getData() {
        return data;
    }
}
