package IxriBex;

/** A DER element. */
class Element extends Asn1Object
{
}
