package IxriBex;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

/**
 * Text helpers of the DER codecs. Text is read and written as UTF-8, which holds IA5 text as it
 * is; toBytes and the literal split come from StringUtils.
 */
class CodecUtil extends StringUtils
{
    static String bytesToString(byte[] b)
    {
        return decodeString(b, 0, b.length);
    }

    static String decodeString(byte[] b, int off, int len)
    {
        return new String(b, off, len, StandardCharsets.UTF_8);
    }

    /** The text the JDK gives for a 16-byte address, e.g. 2001:db8:0:0:0:0:0:1. */
    static String formatIpv6(byte[] b)
    {
        try
        {
            return InetAddress.getByAddress(b).getHostAddress();
        }
        catch (UnknownHostException e)
        {
            throw new PropertyException(446, "Error decoding.");
        }
    }
}
