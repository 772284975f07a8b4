package IxriBex;

/** OCTET STRING (tag 0x04). */
class OctetString extends Asn1Object
{
    OctetString()
    {
        tag = 0x04;
    }
}
