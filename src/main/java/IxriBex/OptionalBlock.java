package IxriBex;

/** A decoded optional block kept to be written again. */
class OptionalBlock
{
    private final int tag;
    private BlockData data;

    OptionalBlock(int tag)
    {
        this.tag = tag;
    }

    void setData(BlockData data)
    {
        this.data = data;
    }

    /** tag, DER length, content. */
    byte[] toBytes()
    {
        return DerBuffer.tlv(tag, data.bytes);
    }
}
