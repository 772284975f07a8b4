package IxriBex;

/** The DER buffer under the names the message codec uses. */
class OutputBuffer extends Encoder
{
    void writeBytes(byte[] b)
    {
        append(b);
    }
}
