package IxriBex;

import java.util.Arrays;

/**
 * Small checks of the TLS layer; isEmpty comes from StringUtils.
 */
class TlsUtils extends StringUtils {
    /** True when data is the default (placeholder) value. */
    static boolean isDefault(byte[] data, byte[] defaultValue) {
        return Arrays.equals(data, defaultValue);
    }

    /** True when pinned data equals the certificate data. */
    static boolean matches(byte[] pinned, byte[] certificate) {
        return Arrays.equals(pinned, certificate);
    }
}
