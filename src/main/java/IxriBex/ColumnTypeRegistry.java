package IxriBex;

import java.util.Collection;
import java.util.LinkedHashMap;

/** The paths seen by a scan, each with the type that takes all its values. */
public class ColumnTypeRegistry {
    private final TypeDetector detector;
    private final LinkedHashMap<String, String> types = new LinkedHashMap<String, String>();

    public ColumnTypeRegistry(TypeDetector detector) {
        this.detector = detector;
    }

    /** The path's type widens to take the value; a null value only records the path. */
    public void record(String path, String value) {
        String t = value == null ? null : detector.detect(value);
        types.put(path, types.containsKey(path) ? detector.widen(types.get(path), t) : t);
    }

    public Collection<String> getColumns() {
        return types.keySet();
    }

    /** The path's type name; string when only nulls were seen. */
    public String getType(String path) {
        return StringUtils.valueOrDefault(types.get(path), "string");
    }
}
