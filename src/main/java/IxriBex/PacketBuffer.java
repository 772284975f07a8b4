package IxriBex;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Reads big-endian lengths and bytes from part of an array, or writes them. getPosition is the
 * index in the array. Reading past the end throws BufferUnderflowException.
 */
class PacketBuffer
{
    private ByteBuffer in;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    PacketBuffer(byte[] d, int off, int len)
    {
        in = ByteBuffer.wrap(d, off, len);
    }

    PacketBuffer(byte[] d)
    {
        this(d, 0, d.length);
    }

    /** A buffer to write to. */
    PacketBuffer()
    {
    }

    int readShort()
    {
        return in.getShort() & 0xFFFF;
    }

    int readInt()
    {
        return in.getInt();
    }

    byte[] readBytes(int n)
    {
        byte[] b = new byte[n];
        in.get(b);
        return b;
    }

    int available()
    {
        return in.remaining();
    }

    int getPosition()
    {
        return in.position();
    }

    void writeShort(int v)
    {
        out.write(v >> 8);
        out.write(v);
    }

    void writeInt(int v)
    {
        writeShort(v >> 16);
        writeShort(v);
    }

    void write(byte[] b)
    {
        out.writeBytes(b);
    }

    int size()
    {
        return out.size();
    }

    byte[] toByteArray()
    {
        return out.toByteArray();
    }
}
