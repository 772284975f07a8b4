package IxriBex;

/** An explicit context tag ([0] by default) around one element of any tag, kept in inner. */
class ExplicitTag extends Asn1Object
{
    Asn1Object inner = new Asn1Object();

    ExplicitTag()
    {
        tag = 0xA0;
    }

    @Override
    protected boolean decodeContent(byte[] data, int start, int end)
    {
        inner = new Asn1Object();
        return inner.decode(data, start) == end && inner.decoded;
    }
}
