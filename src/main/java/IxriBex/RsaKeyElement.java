package IxriBex;

import java.math.BigInteger;

/** RSAPublicKey ::= SEQUENCE { modulus INTEGER, publicExponent INTEGER }. */
class RsaKeyElement extends Asn1Element
{
    BigInteger modulus;
    BigInteger publicExponent;

    RsaKeyElement()
    {
        tag = 0x30;
    }

    @Override
    protected int parseKey(byte[] buffer, int offset)
    {
        // Each INTEGER is read by the INTEGER element DSA keys use.
        DsaKeyElement n = new DsaKeyElement();
        DsaKeyElement e = new DsaKeyElement();
        offset = n.decode(buffer, offset);
        if (!n.valid)
        {
            return offset;
        }
        offset = e.decode(buffer, offset);
        if (!e.valid)
        {
            return offset;
        }
        modulus = n.y;
        publicExponent = e.y;
        return completeParse(buffer, offset);
    }
}
