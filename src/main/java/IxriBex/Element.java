package IxriBex;

/** A DER element written through a DerBuffer. */
class Element extends Asn1Object
{
    public void encode(DerBuffer out) throws PropertyException
    {
        super.encode(out);
    }
}
