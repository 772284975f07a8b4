package IxriBex;

/** SET OF (tag 0x31) elements made by newElement. */
class Asn1SetOf extends EncodableArray
{
    Asn1SetOf()
    {
        super();
        tag = 0x31;
    }

    protected Asn1Object newElement()
    {
        return new Asn1Object();
    }

    @Override
    protected Encodable createElement()
    {
        return newElement();
    }
}
