package IxriBex;

import java.util.Hashtable;

/** A table or view: its name, its options (title, description, other:*) and its columns. */
public class TableInfo {
    private final String name;
    private final Hashtable<String, String> properties = new Hashtable<String, String>();
    private final ColumnSet columns = new ColumnSet();

    public TableInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** An option, found ignoring case, or null. */
    public String getProperty(String key) {
        return key == null ? null : properties.get(key.toLowerCase());
    }

    /** Sets an option; a null value removes it. */
    public void setProperty(String key, String value) {
        if (value == null) {
            properties.remove(key.toLowerCase());
        } else {
            properties.put(key.toLowerCase(), value);
        }
    }

    public Hashtable<String, String> getProperties() {
        return properties;
    }

    public ColumnSet getColumns() {
        return columns;
    }

    /** The column of that name, ignoring case. */
    public ColumnDefinition getColumn(String columnName) throws QueryException {
        for (ColumnDefinition c : columns) {
            if (c.getName().equalsIgnoreCase(columnName)) {
                return c;
            }
        }
        throw new QueryException(0, ErrorCategory.SQL, "Unable to find the column '" + columnName + "' in the table '" + name + "'.");
    }
}
