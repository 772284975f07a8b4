package IxriBex;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A row over a vector of values, its column names given by a name-to-index map (or by names).
 * With nullMarker, a null value is given as ValueConstants.NULL_VALUE.
 */
public class ValueRow implements DataRow {
    private final boolean nullMarker;
    private final List<String> names;
    private final Vector values;

    public ValueRow(boolean nullMarker, HashMap nameToIndex, Vector values, String[] names) {
        this.nullMarker = nullMarker;
        this.values = values;
        if (names != null) {
            this.names = Arrays.asList(names);
        } else {
            String[] byIndex = new String[nameToIndex == null ? 0 : nameToIndex.size()];
            if (nameToIndex != null) {
                for (Object e : nameToIndex.entrySet()) {
                    byIndex[(Integer) ((Map.Entry) e).getValue()] = (String) ((Map.Entry) e).getKey();
                }
            }
            this.names = Arrays.asList(byIndex);
        }
    }

    @Override
    public Iterable<String> getColumnNames() {
        return names;
    }

    @Override
    public String getValue(int index) {
        Object v = index < values.size() ? values.get(index) : null;
        return v == null ? (nullMarker ? ValueConstants.NULL_VALUE : null) : v.toString();
    }
}
