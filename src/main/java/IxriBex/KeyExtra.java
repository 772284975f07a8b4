package IxriBex;

/** The extra data after a key: a 2-byte length and the bytes; empty by default. */
class KeyExtra
{
    byte[] data = HandlerBase.EMPTY_BYTES;

    void read(PacketBuffer r)
    {
        data = r.readBytes(r.readShort());
    }

    byte[] toBytes()
    {
        PacketBuffer w = new PacketBuffer();
        w.writeShort(data.length);
        w.write(data);
        return w.toByteArray();
    }
}
