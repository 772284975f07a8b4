package IxriBex;

/** BIT STRING (tag 0x03); after decode, data starts with the unused-bits byte. */
class ByteStringElement extends Asn1Element
{
    ByteStringElement()
    {
        tag = 0x03;
    }

    /** Holds raw key bytes. */
    ByteStringElement(byte[] raw)
    {
        this();
        data = raw;
    }
}
