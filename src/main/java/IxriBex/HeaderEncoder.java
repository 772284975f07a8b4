package IxriBex;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodes header values for MIME (RFC 2047): text with a non-ASCII character becomes one UTF-8
 * base64 encoded-word; ASCII text is returned unchanged.
 */
class HeaderEncoder {

    static String encode(String value) {
        if (value == null || value.chars().allMatch(c -> c < 0x80)) {
            return value;
        }
        return "=?UTF-8?B?" + Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8)) + "?=";
    }
}
