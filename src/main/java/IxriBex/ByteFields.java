package IxriBex;

/**
 * Eight byte fields of a key record, such as the RSA numbers n, e, d, p, q, dP, dQ and qInv as
 * unsigned big-endian integers; null when absent.
 */
class ByteFields {
    public byte[] first;
    public byte[] second;
    public byte[] third;
    public byte[] fourth;
    public byte[] fifth;
    public byte[] sixth;
    public byte[] seventh;
    public byte[] eighth;
}
