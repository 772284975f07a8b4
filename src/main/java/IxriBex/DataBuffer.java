package IxriBex;

import java.util.Arrays;

/** Bytes held in an array that is kept and reused while it is large enough. */
class DataBuffer
{
    byte[] bytes = HandlerBase.EMPTY_BYTES;
    int length;

    /** Holds a copy of data[offset..]. */
    void load(byte[] data, int offset)
    {
        put(data, offset, data.length - offset);
    }

    /** Holds a copy of the other buffer's bytes. */
    void copyFrom(DataBuffer other)
    {
        put(other.bytes, 0, other.length);
    }

    private void put(byte[] data, int offset, int n)
    {
        if (bytes.length < n)
        {
            bytes = new byte[n];
        }
        System.arraycopy(data, offset, bytes, 0, n);
        length = n;
    }
}
