package IxriBex;

import java.util.HexFormat;

/** Hex text of bytes, upper case. */
class HexUtils
{
    static final HexFormat HEX = HexFormat.of().withUpperCase();

    static String toHex(byte b)
    {
        return HEX.toHexDigits(b);
    }
}
