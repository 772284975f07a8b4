package IxriBex;

/** The columns of a table, as the column sources read them. */
public interface Schema {
    ColumnDefinition[] getColumns(String catalog, String schema, String table) throws Exception;
}
