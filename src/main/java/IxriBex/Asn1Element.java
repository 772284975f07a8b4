package IxriBex;

import java.util.Arrays;

/**
 * A DER element of the public key structures. decode checks the tag and hands the content to
 * parseKey, which reads the parts and ends with completeParse; data keeps the content.
 */
abstract class Asn1Element
{
    int tag;
    boolean valid;
    byte[] data;
    private int end;

    /** Decodes the element at offset; returns its end, or offset when it is missing or of another tag. */
    int decode(byte[] buffer, int offset)
    {
        valid = false;
        int[] h = DerBuffer.header(buffer, offset);
        if (h == null || h[0] != tag)
        {
            return offset;
        }
        end = h[1] + h[2];
        data = Arrays.copyOfRange(buffer, h[1], end);
        return parseKey(buffer, h[1]);
    }

    /** Reads the parts of the content, which starts at offset; by default it is kept whole. */
    protected int parseKey(byte[] buffer, int offset)
    {
        return completeParse(buffer, offset);
    }

    /** Called once every part was read: marks the element valid and returns its end. */
    protected int completeParse(byte[] buffer, int offset)
    {
        valid = true;
        return end;
    }

    /** Writes tag, length and the content. */
    public void encode(DerBuffer out) throws PropertyException
    {
        out.append(DerBuffer.tlv(tag, data));
    }
}
