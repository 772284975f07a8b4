package IxriBex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** StringUtils under the name the engine and log code use, with their own helpers. */
public class CoreUtil extends StringUtils {

    public static final String LINE_SEPARATOR = NEWLINE;

    /** Splits at c; with trimAndDropEmpty the parts are trimmed and empty ones dropped. */
    public static String[] split(String s, boolean trimAndDropEmpty, char c) {
        List<String> parts = new ArrayList<String>();
        if (s != null) {
            int start = 0;
            for (int i = 0; i <= s.length(); i++) {
                if (i == s.length() || s.charAt(i) == c) {
                    String part = s.substring(start, i);
                    if (trimAndDropEmpty) {
                        part = part.trim();
                    }
                    if (!trimAndDropEmpty || !part.isEmpty()) {
                        parts.add(part);
                    }
                    start = i + 1;
                }
            }
        }
        return parts.toArray(new String[0]);
    }

    public static <T> List<T> toList(Collection<? extends T> items) {
        return new ArrayList<T>(items);
    }

    public static List<String> sort(List<String> items) {
        Collections.sort(items);
        return items;
    }

    /** The last path segment without its extension. */
    public static String getBaseName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The extension with its dot, or "". */
    public static String getExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot) : "";
    }

    /** Replaces each {i} with args[i] as plain text. */
    public static String format(String pattern, String[] args) {
        return ErrorFactory.format(pattern, args);
    }
}
