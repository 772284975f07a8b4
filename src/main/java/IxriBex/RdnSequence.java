/*
 * Encodes a DER SEQUENCE with tag 0x30 whose elements must all be RelativeDistinguishedName.
 * newElement supplies that type when elements are created.
 */
package IxriBex;

class RdnSequence extends AbstractSequence
{
        /**
     * Constructor
     */
    public RdnSequence()
    {
        tag = 0x30;
    }

        /**
     * @see AbstractSequence#encode(DerBuffer)
     */
    @Override
    public void encode(DerBuffer encoder) throws PropertyException
    {
        DerBuffer innerEncoder = new DerBuffer();
        // Elements are encoded into a separate buffer. The first element of another type throws
        // error 222, and nothing is appended to the caller's encoder.
        for (int idx = 0; idx < elements.size(); idx++)
        {
            if (!(elements.get(idx) instanceof RelativeDistinguishedName))
            {
                throw new PropertyException(222, "Type validation error in RDNSequence.");
            }
            ((RelativeDistinguishedName)elements.get(idx)).encode(innerEncoder);
        }

        // The header is added only after all content is written, so the full length is known. The
        // finished bytes are then appended to the caller's encoder.
        innerEncoder.addHeader(tag);
        encoder.append(innerEncoder.toByteArray());
    }

        /**
     * @see AbstractSequence#newElement()
     */
    @Override
    protected Element newElement()
    {
        return new RelativeDistinguishedName();
    }
}
