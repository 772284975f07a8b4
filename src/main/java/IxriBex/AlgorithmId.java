package IxriBex;

/**
 * AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }. The
 * parameters stay in the kept content, so encode writes them back as they were.
 */
class AlgorithmId extends Asn1Element
{
    OidElement oid = new OidElement();

    AlgorithmId()
    {
        tag = 0x30;
    }

    @Override
    protected int parseKey(byte[] buffer, int offset)
    {
        offset = oid.decode(buffer, offset);
        if (!oid.valid)
        {
            return offset;
        }
        return completeParse(buffer, offset);
    }
}
