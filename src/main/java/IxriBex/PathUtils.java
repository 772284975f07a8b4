package IxriBex;

import java.io.File;

/**
 * Path helpers of the mail layer.
 */
class PathUtils {

    /** dir and name joined by one separator. */
    static String combine(String dir, String name) {
        return dir.endsWith("/") || dir.endsWith(File.separator) ? dir + name : dir + File.separator + name;
    }
}
