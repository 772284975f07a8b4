package IxriBex;

/** IA5String (tag 0x16). */
class Ia5String extends Asn1Object
{
    Ia5String()
    {
        tag = 0x16;
    }
}
