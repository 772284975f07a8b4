package IxriBex;

import java.util.Arrays;
import java.util.Vector;
import java.util.function.Supplier;

/**
 * One DER element kept as its tag and content. A tag of 0 accepts any tag and takes it over;
 * otherwise decode only accepts its own tag.
 */
class Asn1Object implements Encodable
{
    int tag;
    byte[] content = HandlerBase.EMPTY_BYTES;
    boolean decoded;
    int encodedStart;
    int encodedEnd;

    void setTag(int tag)
    {
        this.tag = tag;
    }

    int readTag(byte[] data, int pos)
    {
        return data[pos] & 0xFF;
    }

    @Override
    public int decode(byte[] data, int pos)
    {
        decoded = false;
        int[] h = DerBuffer.header(data, pos);
        if (h == null || (tag != 0 && h[0] != tag))
        {
            return pos;
        }
        int end = h[1] + h[2];
        content = Arrays.copyOfRange(data, h[1], end);
        if (!decodeContent(data, h[1], end))
        {
            return pos;
        }
        tag = h[0];
        encodedStart = pos;
        encodedEnd = end;
        return finishDecode(data, end);
    }

    /** Reads the parts inside the content data[start..end); false when they are not valid. */
    protected boolean decodeContent(byte[] data, int start, int end)
    {
        return true;
    }

    /** Marks the element decoded and returns end; the encoded range is left as it is. */
    int finishDecode(byte[] data, int end)
    {
        decoded = true;
        return end;
    }

    public void encode(DerBuffer out) throws PropertyException
    {
        out.append(DerBuffer.tlv(tag, content));
    }

    /**
     * Decodes the elements that fill data[pos..end) into elements, each made by make. False when
     * one of them does not decode or they do not end at end.
     */
    protected static boolean decodeItems(byte[] data, int pos, int end, Supplier<? extends Encodable> make,
            Vector elements)
    {
        elements.clear();
        while (pos < end)
        {
            Encodable e = make.get();
            int next = e.decode(data, pos);
            if (next <= pos)
            {
                return false;
            }
            elements.add(e);
            pos = next;
        }
        return pos == end;
    }
}
