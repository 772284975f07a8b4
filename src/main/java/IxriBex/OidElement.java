package IxriBex;

/** OBJECT IDENTIFIER (tag 0x06); value is its dotted text. */
class OidElement extends Asn1Element
{
    String value;

    OidElement()
    {
        tag = 0x06;
    }

    @Override
    protected int parseKey(byte[] buffer, int offset)
    {
        value = DerBuffer.oidToString(data);
        return completeParse(buffer, offset);
    }
}
