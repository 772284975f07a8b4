package IxriBex;

/** A DER element written through an Encoder. */
class Element extends Asn1Object
{
    public void encode(Encoder out) throws PropertyException
    {
        super.encode(out);
    }
}
