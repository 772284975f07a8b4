package IxriBex;

import java.util.Arrays;

/**
 * One field of a message: a whole TLV of any tag. read consumes nothing until the TLV is all
 * there, so a decode can stop at the field and go on later.
 */
class FieldBase
{
    int tag;
    boolean complete;
    private byte[] body = HandlerBase.EMPTY_BYTES;

    int read(byte[] b, int start)
    {
        int[] h = DerBuffer.header(b, start);
        if (h == null)
        {
            return start;
        }
        tag = h[0];
        body = Arrays.copyOfRange(b, h[1], h[1] + h[2]);
        complete = true;
        return h[1] + h[2];
    }

    void write(DerBuffer out)
    {
        out.append(DerBuffer.tlv(tag, getValue()));
    }

    void setTag(int tag)
    {
        this.tag = tag;
    }

    /** The content, without tag and length. */
    byte[] getValue()
    {
        return body;
    }
}
