package IxriBex;

/** A received block handed to a reader; the handle gives it back on release. */
class Block
{
    final int handle;
    final byte[] data;

    Block(int handle, byte[] data)
    {
        this.handle = handle;
        this.data = data;
    }
}
