package IxriBex;

/** A row under a name (the source it came from; "" for none). */
public class NamedRow implements DataRow {
    private final String name;
    private final DataRow row;

    public NamedRow(String name, ValueRow row) {
        this.name = name;
        this.row = row;
    }

    public String getName() {
        return name;
    }

    @Override
    public Iterable<String> getColumnNames() {
        return row.getColumnNames();
    }

    @Override
    public String getValue(int index) {
        return row.getValue(index);
    }
}
