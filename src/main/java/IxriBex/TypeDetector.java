package IxriBex;

import java.util.HashSet;
import java.util.Set;

/**
 * Detects the type of values read as text, for the custom-field scan. Type names are those of the
 * column files: bool, int, long, decimal, date, datetime, time, string. An ignored type (by any
 * of its names) and every value once detection is disabled count as string.
 */
public class TypeDetector {
    private final Set<Integer> ignored = new HashSet<Integer>();
    private boolean disabled;

    public static TypeDetector create() {
        return new TypeDetector();
    }

    /** A comma list of type names, e.g. "date,datetime". */
    public void ignoreTypes(String csv) {
        for (String name : StringUtils.split(csv, ",")) {
            if (!name.isEmpty()) {
                ignored.add(SchemaLoader.sqlType(name));
            }
        }
    }

    public void disable() {
        disabled = true;
    }

    public String detect(String v) {
        String t = disabled ? "string"
                : v.matches("(?i)true|false") ? "bool"
                : v.matches("-?\\d{1,9}") ? "int"
                : v.matches("-?\\d{1,18}") ? "long"
                : v.matches("-?\\d+\\.\\d+([eE][-+]?\\d+)?") ? "decimal"
                : v.matches("\\d{4}-\\d{2}-\\d{2}") ? "date"
                : v.matches("\\d{4}-\\d{2}-\\d{2}[T ]\\d{2}:\\d{2}(:\\d{2}(\\.\\d+)?)?(Z|[-+]\\d{2}:?\\d{2})?") ? "datetime"
                : v.matches("\\d{2}:\\d{2}(:\\d{2}(\\.\\d+)?)?") ? "time" : "string";
        return ignored.contains(SchemaLoader.sqlType(t)) ? "string" : t;
    }

    /** The type that takes values of both: int and long give long, numbers decimal, date and datetime datetime, else string. */
    public String widen(String a, String b) {
        if (a == null || a.equals(b)) {
            return b;
        }
        if (b == null) {
            return a;
        }
        boolean ints = isInt(a) && isInt(b);
        if (ints || (isInt(a) || a.equals("decimal")) && (isInt(b) || b.equals("decimal"))) {
            return ints ? "long" : "decimal";
        }
        return a.startsWith("date") && b.startsWith("date") ? "datetime" : "string";
    }

    private static boolean isInt(String t) {
        return t.equals("int") || t.equals("long");
    }
}
