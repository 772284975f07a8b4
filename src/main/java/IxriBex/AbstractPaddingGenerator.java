package IxriBex;

import java.util.Arrays;

/**
 * A padding packet: its packet tag and the body bytes applied last.
 */
class AbstractPaddingGenerator {
    private int packetTag;
    private byte[] data = new byte[0];

    protected void setPacketTag(int packetTag) {
        this.packetTag = packetTag;
    }

    public int getPacketTag() {
        return packetTag;
    }

    /** Keeps the first length bytes of data as the body. */
    protected void applyPadding(byte[] data, int length) {
        this.data = Arrays.copyOf(data, length);
    }

    public byte[] getData() {
        return data;
    }
}
