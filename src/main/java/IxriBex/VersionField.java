/*
 * Reads and writes an INTEGER version field, written as tag 0x02 with BigInteger's
 * two's-complement bytes.
 */
package IxriBex;

import java.math.BigInteger;

/** An INTEGER version field. */
class VersionField extends FieldBase
{
    int value;

    @Override
    int read(byte[] b, int start)
    {
        int end = super.read(b, start);
        if (complete)
        {
            // Sign 1 reads the content as a non-negative magnitude, and intValue keeps only its
            // low 32 bits.
            value = new BigInteger(1, getValue()).intValue();
        }
        return end;
    }

    @Override
    void write(DerBuffer out)
    {
        out.append(DerBuffer.tlv(0x02, BigInteger.valueOf(value).toByteArray()));
    }
}
