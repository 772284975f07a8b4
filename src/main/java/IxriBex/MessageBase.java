package IxriBex;

/**
 * A DER message of fields. decode gets the offset of the content and takes the end of the array
 * as the end of the data received so far.
 */
abstract class MessageBase
{
    int tag;

    public abstract void write(DerBuffer out) throws PropertyException;

    protected abstract int decode(byte[] b, int start);

    /** The byte at i, without moving on. */
    protected int peekByte(byte[] b, int i)
    {
        return b[i] & 0xFF;
    }

    /** Bytes after the known fields are skipped: the message ends at the end of the data. */
    protected int readRemaining(byte[] b, int start)
    {
        return b.length;
    }
}
