package IxriBex;

import java.util.Arrays;

/**
 * Small checks of the TLS layer.
 */
class TlsUtils {
    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** True when data is the default (placeholder) value. */
    static boolean isDefault(byte[] data, byte[] defaultValue) {
        return Arrays.equals(data, defaultValue);
    }

    /** True when pinned data equals the certificate data. */
    static boolean matches(byte[] pinned, byte[] certificate) {
        return Arrays.equals(pinned, certificate);
    }
}
