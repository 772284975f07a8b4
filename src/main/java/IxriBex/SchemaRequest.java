package IxriBex;

/** The table a statement reads or writes, by name. */
public class SchemaRequest {
    private final String tableName;
    private RequestOptions options = new RequestOptions(false, null);

    public SchemaRequest(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getName() {
        return tableName;
    }

    /** The table as a column owner (no catalog, schema or column name). */
    public ColumnInfo getColumnInfo() {
        return new ColumnInfo(null, null, tableName, null);
    }

    public RequestOptions getOptions() {
        return options;
    }

    public void setOptions(RequestOptions options) {
        this.options = options;
    }
}
