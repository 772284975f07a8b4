package IxriBex;

/** Writes packet fields as text. */
class PacketWriter
{
    /** Appends the hex of b[0..n). */
    static void write(byte[] b, int n, TextAccumulator out)
    {
        out.append(HexUtils.HEX.formatHex(b, 0, n));
    }
}
