package IxriBex;

import java.util.ArrayList;
import java.util.List;

/** A row whose names and values are copied from another when copy is set, so later changes to the source do not show. */
public class BufferedRow implements DataRow {
    private final DataRow source;
    private List<String> names;
    private List<String> values;

    public BufferedRow(DataRow row, boolean copy) {
        this.source = copy ? null : row;
        if (copy) {
            names = new ArrayList<String>();
            values = new ArrayList<String>();
            for (String n : row.getColumnNames()) {
                values.add(row.getValue(names.size()));
                names.add(n);
            }
        }
    }

    @Override
    public Iterable<String> getColumnNames() {
        return source != null ? source.getColumnNames() : names;
    }

    @Override
    public String getValue(int index) {
        return source != null ? source.getValue(index) : index < values.size() ? values.get(index) : null;
    }
}
