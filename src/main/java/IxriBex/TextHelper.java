package IxriBex;

/**
 * Text helpers of the MIME layer.
 */
class TextHelper extends StringUtils {

    /** False when value is null; otherwise equalsIgnoreCase. */
    static boolean matchesIgnoreCase(String value, String expected) {
        return value != null && value.equalsIgnoreCase(expected);
    }
}
