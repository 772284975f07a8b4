package IxriBex;

/**
 * Both buffers are created once per slot and reused by every fill.
 */
class PacketSlot extends SlotEntry {
    // The actual data in this slot:
    private DataBuffer dataBytes = new DataBuffer();

    // Metadata about the slot:
    private DataBuffer metaData = new DataBuffer();

    // Retry count given when the slot was filled:
    private int retransmitCount;

    /**
     * Creates an empty slot.
     */
    public PacketSlot() {
        // do nothing
    } // PacketSlot()

    /**
     * Fills the slot with data, its metadata and a retry count.
     */
    public void fill(byte[] data, int offset, DataBuffer mdata, int retry) {
        dataBytes.load(data, offset);
        metaData.copyFrom(mdata);
        retransmitCount = retry;
    }

} // PacketSlot
