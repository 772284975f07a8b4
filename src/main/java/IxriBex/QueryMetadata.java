package IxriBex;

/** The result columns of a prepared query. */
public class QueryMetadata {
    private final ColumnDefinition[] columns;

    public QueryMetadata(ColumnDefinition[] columns) {
        this.columns = columns;
    }

    public ColumnDefinition[] getColumns() {
        return columns;
    }
}
