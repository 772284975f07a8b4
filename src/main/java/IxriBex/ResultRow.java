package IxriBex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One row of a result, by column name; names are matched ignoring case. A record read from an
 * API page keeps its nested values under dotted names such as "attributes.name".
 */
public class ResultRow {
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public void set(String name, Object value) {
        values.put(name.toLowerCase(), value);
    }

    public String get(String name) {
        Object v = name == null ? null : values.get(name.toLowerCase());
        return v == null ? null : v.toString();
    }

    public String getString(String name) {
        return get(name);
    }

    public String getValue(String name) {
        return getString(name);
    }

    /** The column names, in lower case, in the order they were set. */
    public List<String> getColumnNames() {
        return new ArrayList<String>(values.keySet());
    }
}
