package IxriBex;

/** A DER element that can be read from a byte array. */
interface Encodable
{
    /** Decodes the element at position; returns the offset after it, or position when it cannot. */
    int decode(byte[] data, int position);
}
