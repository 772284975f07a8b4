package IxriBex;

/** OBJECT IDENTIFIER (tag 0x06) with its dotted text. */
class ObjectId extends Asn1Object
{
    String dottedString = "";

    ObjectId()
    {
        tag = 0x06;
    }

    @Override
    protected boolean decodeContent(byte[] data, int start, int end)
    {
        dottedString = DerBuffer.oidToString(content);
        return true;
    }
}
