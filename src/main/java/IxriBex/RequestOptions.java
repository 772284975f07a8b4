package IxriBex;

import java.util.Hashtable;
import java.util.Map;

/**
 * What a request knows before its WHERE is walked: the Offline setting and the values the
 * statement sets with top-level equalities (Granularity = 'daily'), by column name.
 */
public class RequestOptions implements ReadRequest {
    private final boolean offline;
    private final Hashtable<String, String> values = new Hashtable<String, String>();

    public RequestOptions(boolean offline, Map<String, String> values) {
        this.offline = offline;
        if (values != null) {
            for (Map.Entry<String, String> e : values.entrySet()) {
                this.values.put(e.getKey().toLowerCase(), e.getValue());
            }
        }
    }

    public boolean isOffline() {
        return offline;
    }

    /** The value set for the column, ignoring case, or null. */
    public String getValue(String column) {
        return column == null ? null : values.get(column.toLowerCase());
    }
}
