package IxriBex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/** A table's options together with a list of columns, numbered in the order they were added. */
public class ConnectionInfo {
    private final Hashtable<String, String> options = new Hashtable<String, String>();
    private final List<ColumnDefinition> columns = new ArrayList<ColumnDefinition>();

    public ConnectionInfo() {
    }

    /** An option, found ignoring case, or null. */
    public String getOption(String name) {
        return name == null ? null : options.get(name.toLowerCase());
    }

    /** Sets an option; a null value removes it. */
    public void setOption(String name, String value) {
        if (value == null) {
            options.remove(name.toLowerCase());
        } else {
            options.put(name.toLowerCase(), value);
        }
    }

    public void add(ColumnDefinition column) {
        columns.add(column);
    }

    /** Numbers the columns by their position. */
    public void update() {
        for (int i = 0; i < columns.size(); i++) {
            columns.get(i).setIndex(i);
        }
    }

    public int getCount() {
        return columns.size();
    }

    public List<ColumnDefinition> getColumns() {
        return columns;
    }
}
