package IxriBex;

/** The content of a block. */
class BlockData
{
    final byte[] bytes;

    BlockData(byte[] bytes)
    {
        this.bytes = bytes;
    }
}
