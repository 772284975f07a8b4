/*
 * Set-of container whose encode writes each element, in list order, into a scratch buffer, then
 * adds the set tag header and appends the result to out.
 */
package IxriBex;

class SetOfAttributeValues extends Asn1SetOf
{
    public SetOfAttributeValues()
    {
        super();
        tag = 49;
    }

    @Override
    public void encode(DerBuffer out) throws PropertyException
    {
        DerBuffer set = new DerBuffer();

        for (int i = 0; i < elements.size(); i++)
        {
            // Any element that is not an Asn1Object aborts with PropertyException before anything
            // reaches out.
            if (elements.get(i) instanceof Asn1Object)
            {
                Asn1Object obj = (Asn1Object)elements.get(i);
                obj.encode(set);
            }
            else
                throw new PropertyException(222, "Type validation error in SetOfAttributeValues.");
        }

        //now add header
        set.addHeader(tag);
        out.append(set.toByteArray());
    }

    @Override
    protected Asn1Object createElement()
    {
        // Elements created for decoding are plain Asn1Object instances.
        return new Asn1Object();
    }
}
