package IxriBex;

/** SET OF (tag 0x31) elements made by createElement. */
class Asn1SetOf extends EncodableArray
{
    Asn1SetOf()
    {
        super();
        tag = 0x31;
    }

    @Override
    protected Encodable createElement()
    {
        return new Asn1Object();
    }
}
