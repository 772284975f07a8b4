package IxriBex;

/** The subpacket base under the names the byte-list dumps use; kind holds the display flags. */
class DumpObject extends SignatureSubpacket
{
    int kind;

    void init(int type, int version, boolean critical)
    {
        initialize(type, version, critical);
    }

    byte[] getBytes()
    {
        return getData();
    }

    /** The data length. */
    int getLength()
    {
        return getData().length;
    }

    @Override
    protected int getDisplayFlags()
    {
        return kind;
    }
}
