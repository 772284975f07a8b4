package IxriBex;

import java.io.ByteArrayOutputStream;

/**
 * Collects DER content and puts a tag and a DER length in front of it. The tag is only recorded by
 * addHeader, so it may be given before or after the content is written; toByteArray returns
 * tag, length and content, or the content alone when no tag was given.
 */
class DerBuffer
{
    private final ByteArrayOutputStream content = new ByteArrayOutputStream();
    private int tag = -1;

    void append(byte[] b)
    {
        content.writeBytes(b);
    }

    void addHeader(int tag)
    {
        this.tag = tag;
    }

    byte[] toByteArray()
    {
        return tag < 0 ? content.toByteArray() : tlv(tag, content.toByteArray());
    }

    /** tag, DER length, content. */
    static byte[] tlv(int tag, byte[] content)
    {
        int n = content.length;
        int lenBytes = n < 128 ? 0 : (32 - Integer.numberOfLeadingZeros(n) + 7) / 8;
        byte[] out = new byte[2 + lenBytes + n];
        out[0] = (byte)tag;
        out[1] = (byte)(lenBytes == 0 ? n : 0x80 | lenBytes);
        for (int i = 0; i < lenBytes; i++)
        {
            out[2 + i] = (byte)(n >>> (8 * (lenBytes - 1 - i)));
        }
        System.arraycopy(content, 0, out, 2 + lenBytes, n);
        return out;
    }

    /**
     * Reads the TLV header at off: {tag, content start, content length}, or null when the header
     * or the content is not all present.
     */
    static int[] header(byte[] b, int off)
    {
        if (off + 2 > b.length)
        {
            return null;
        }
        int p = off + 2;
        long len = b[off + 1] & 0xFF;
        if (len > 0x80)
        {
            int lenBytes = (int)len & 0x7F;
            if (lenBytes > 4 || p + lenBytes > b.length)
            {
                return null;
            }
            len = 0;
            for (int i = 0; i < lenBytes; i++)
            {
                len = (len << 8) | (b[p++] & 0xFF);
            }
        }
        else if (len == 0x80)
        {
            // The indefinite length is not DER.
            return null;
        }
        if (p + len > b.length)
        {
            return null;
        }
        return new int[] {b[off] & 0xFF, p, (int)len};
    }

    /** The dotted text of an OBJECT IDENTIFIER's content: base-128 arcs, the first = 40*X+Y. */
    static String oidToString(byte[] b)
    {
        StringBuilder s = new StringBuilder();
        long arc = 0;
        for (byte x : b)
        {
            arc = (arc << 7) | (x & 0x7F);
            if ((x & 0x80) == 0)
            {
                if (s.length() == 0)
                {
                    int first = (int)Math.min(arc / 40, 2);
                    s.append(first).append('.').append(arc - 40L * first);
                }
                else
                {
                    s.append('.').append(arc);
                }
                arc = 0;
            }
        }
        return s.toString();
    }
}
