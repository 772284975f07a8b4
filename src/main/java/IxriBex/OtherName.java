/*
 * Decodes an OtherName: the type OID first, then the explicitly tagged value that follows it.
 */
package IxriBex;

/** OtherName ::= SEQUENCE { type-id OBJECT IDENTIFIER, value [0] EXPLICIT ANY }. */
class OtherName extends Asn1Object
{
    ObjectId typeId = new ObjectId();
    ExplicitTag value = new ExplicitTag();

    OtherName()
    {
        tag = 0x30;
    }

    @Override
    protected boolean decodeContent(byte[] data, int start, int end)
    {
        int p = typeId.decode(data, start);
        // Fails when the value stops short of end, so trailing bytes reject the whole OtherName.
        return typeId.decoded && value.decode(data, p) == end && value.decoded;
    }
}
