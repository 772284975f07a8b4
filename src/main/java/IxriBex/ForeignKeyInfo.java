package IxriBex;

/** A foreign key of DatabaseMetaData.getImportedKeys/getExportedKeys, as a provider layer answers it. */
public class ForeignKeyInfo {
    private final String table;
    private final String parentTable;
    private final ForeignKeyColumn[] columns;

    /** The columns of table that refer to parentTable, in key order. */
    public ForeignKeyInfo(String table, String parentTable, ForeignKeyColumn[] columns) {
        this.table = table;
        this.parentTable = parentTable;
        this.columns = columns;
    }

    public String getTable() {
        return table;
    }

    public String getParentTable() {
        return parentTable;
    }

    public ForeignKeyColumn[] getColumns() {
        return columns;
    }
}
