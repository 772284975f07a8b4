package IxriBex;

/** The DER buffer under the name the GeneralNames encoder uses. */
class DerBuilder extends DerBuffer
{
    byte[] toBytes()
    {
        return toByteArray();
    }
}
