package IxriBex;

/**
 * Interprets a X509 SubjectPublicKeyInfo.
 *
 */
class PublicKeyParser extends Asn1Element
{
    AlgorithmId algorithm = new AlgorithmId();
    ByteStringElement subjectPublicKey = new ByteStringElement();
    Asn1Element key = null;

    public PublicKeyParser()
    {
        // 0x30 is the DER SEQUENCE tag that wraps the algorithm and the key.
        tag = 0x30;
    }

    /**
     * Encodes the public key info into the given buffer.
     */
    @Override
    public void encode(DerBuffer out) throws PropertyException
    {
        // The algorithm and then the key are encoded into a separate buffer, wrapped in the outer
        // tag and appended.
        DerBuffer newBuffer = new DerBuffer();

        algorithm.encode(newBuffer);
        subjectPublicKey.encode(newBuffer);

        newBuffer.addHeader(tag);
        out.append(newBuffer.toByteArray());
    }

    /**
     * Interprets a DER-encoded public key info.
     *
     * @return Offset within the buffer.
     */
    @Override
    protected int parseKey(byte[] buffer, int offset)
    {
        // algorithm.
        offset = algorithm.decode(buffer, offset);

        // An invalid element ends parsing at that offset and leaves key null.
        if (!algorithm.valid)
        {
            return(offset);
        }

        offset = this.subjectPublicKey.decode(buffer, offset);

        if (!this.subjectPublicKey.valid)
        {
            return(offset);
        }

        byte[] pKey = this.subjectPublicKey.data;

        // The first byte of a BIT STRING counts its unused bits; only 0 is accepted, and that byte
        // is dropped from the key bytes.
        if (pKey[0] != 0)
        {
            // Reserved but not used.
            throw new PropertyException(225, "Unrecognized public key format.");
        }

        byte[] key = new byte[pKey.length - 1];
        System.arraycopy(pKey, 1, key, 0, key.length);

        // Determine the key type.
        if (algorithm.oid.value.equals("1.2.840.113549.1.1.1")
            || algorithm.oid.value.equals("1.2.840.113549.1.1.10")) // rsaPSS.
        {
            // RSA and DSA keys are decoded into structures, while the EC, Ed and X key types are
            // kept as raw bytes.
            this.key = new RsaKeyElement();
            this.key.decode(key, 0);
        }
        else if (algorithm.oid.value.equals("1.2.840.10040.4.1")) // id-dsa.
        {
            this.key = new DsaKeyElement();
            this.key.decode(key, 0);
        }
        else if (algorithm.oid.value.equals("1.2.840.10045.2.1")) // id-ecPublicKey.
        {
            this.key = new ByteStringElement(key);
        }
        else if (algorithm.oid.value.equals("1.3.101.112") || algorithm.oid.value.equals("1.3.101.113"))
        {
            // Ed25519, Ed448
            this.key = new ByteStringElement(key);
        }
        else if (algorithm.oid.value.equals("1.3.101.110") || algorithm.oid.value.equals("1.3.101.111"))
        {
            // X25519, X448
            this.key = new ByteStringElement(key);
        }
        else
        {
            // Any other algorithm fails with code 225.
            throw new PropertyException(225,
                    "Unrecognized public key format (algorithm: " + algorithm.oid.value + ").");
        }

        offset = completeParse(buffer, offset);

        return(offset);
    }
}
