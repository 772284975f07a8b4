package IxriBex;

/** The DER buffer under the names the Name encoder uses. */
class Encoder extends DerBuffer
{
    void writeTag(int tag)
    {
        addHeader(tag);
    }

    void write(byte[] b)
    {
        append(b);
    }
}
