package IxriBex;

/** Text tests of the route table. */
public class TextUtil {

    /** Null-safe, ignoring case: route keys are "List_", resources are lower-cased names. */
    public static boolean startsWith(String s, String prefix) {
        return s != null && prefix != null && s.regionMatches(true, 0, prefix, 0, prefix.length());
    }
}
