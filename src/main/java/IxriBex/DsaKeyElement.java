package IxriBex;

import java.math.BigInteger;

/** An INTEGER (tag 0x02): the DSA public key y. */
class DsaKeyElement extends Asn1Element
{
    BigInteger y;

    DsaKeyElement()
    {
        tag = 0x02;
    }

    @Override
    protected int parseKey(byte[] buffer, int offset)
    {
        y = new BigInteger(data);
        return completeParse(buffer, offset);
    }
}
