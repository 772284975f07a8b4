package IxriBex;

/**
 * Random bytes read by index; RandomUtils.fill supplies them.
 */
class RandomSource {
    private byte[] bytes = new byte[0];

    void set(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte nextByte(int index) {
        return bytes[index];
    }

    public byte[] toBytes() {
        return bytes.clone();
    }
}
