package IxriBex;

/** RelativeDistinguishedName ::= SET OF AttributeTypeAndValue, kept and written back as it was read. */
class RelativeDistinguishedName extends Element
{
    RelativeDistinguishedName()
    {
        tag = 0x31;
    }
}
