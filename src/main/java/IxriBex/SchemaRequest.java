package IxriBex;

/** The table a statement reads or writes, by name. */
public class SchemaRequest {
    private final String tableName;

    public SchemaRequest(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getName() {
        return tableName;
    }
}
