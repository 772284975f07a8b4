/*
 * Answers each row-returning metadata call by building an in-memory table. table turns the column
 * list into definitions, row converts each value to text and appends it, and open wraps the
 * finished table in a cursor-backed ResultSet that turns text back into numbers by column type.
 * Only the session's first layer is asked, and catalog and schema cells come from the session, not
 * from each result. Any failure, including an unknown call name, leaves as an SQLException.
 */
package IxriBex;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The DatabaseMetaData calls that answer with rows, from the session's provider layers, in the
 * JDBC column layouts: each answer is a result table (ColumnRegistry) read through a
 * ResultSetCursor. A column name ending in ":i" (":s") is an INTEGER (SMALLINT) column.
 */
public final class MetadataResults {
    /**
     * Shared by getImportedKeys and getExportedKeys, which fill these fourteen columns in this
     * order.
     */
    private static final String[] KEY_COLUMNS = {"PKTABLE_CAT", "PKTABLE_SCHEM", "PKTABLE_NAME", "PKCOLUMN_NAME", "FKTABLE_CAT",
        "FKTABLE_SCHEM", "FKTABLE_NAME", "FKCOLUMN_NAME", "KEY_SEQ:s", "UPDATE_RULE:s", "DELETE_RULE:s", "FK_NAME", "PK_NAME", "DEFERRABILITY:s"};

    private MetadataResults() {
    }

    /** The answer to the call (getTables, getColumns, ...) with its arguments. */
    public static ResultSet answer(KlaviyoSession session, String call, Object[] a) throws SQLException {
        try {
            // cat and sch are the session's current catalog and schema; they fill the catalog and
            // schema cells of every table-level row below.
            ProviderLayer p = session.getFirstLayer();
            String cat = session.getCatalog();
            String sch = session.getSchema();
            ColumnRegistry r;
            switch (call) {
                case "getCatalogs":
                    r = table("TABLE_CAT");
                    for (CatalogInfo c : p.getCatalogs()) {
                        row(r, c.getName());
                    }
                    break;
                case "getSchemas":
                    r = table("TABLE_SCHEM", "TABLE_CATALOG");
                    // A null argument array passes null to the layer; otherwise a[0] is passed on
                    // as its filter.
                    for (SchemaInfo s : p.getSchemas(a == null ? null : (String) a[0])) {
                        row(r, s.getName(), s.getCatalog());
                    }
                    break;
                case "getTables":
                    r = table("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS", "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME",
                            "SELF_REFERENCING_COL_NAME", "REF_GENERATION");
                    // a[0] to a[3] go to the layer in order, the fourth being a String array;
                    // TABLE_TYPE and REMARKS come from the table's type and description
                    // properties, and the five type-related columns stay null.
                    for (TableInfo t : p.getTables((String) a[0], (String) a[1], (String) a[2], (String[]) a[3])) {
                        row(r, cat, sch, t.getName(), t.getProperty("type"), t.getProperty("description"), null, null, null, null, null);
                    }
                    break;
                case "getColumns":
                    r = table("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE:i", "TYPE_NAME", "COLUMN_SIZE:i",
                            "BUFFER_LENGTH:i", "DECIMAL_DIGITS:i", "NUM_PREC_RADIX:i", "NULLABLE:i", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE:i",
                            "SQL_DATETIME_SUB:i", "CHAR_OCTET_LENGTH:i", "ORDINAL_POSITION:i", "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA",
                            "SCOPE_TABLE", "SOURCE_DATA_TYPE:s", "IS_AUTOINCREMENT", "IS_GENERATEDCOLUMN");
                    // Tables are listed first with no type filter, then each table's columns are
                    // fetched by its exact name with a[3] as the column filter, so rows come
                    // grouped by table.
                    for (TableInfo t : p.getTables((String) a[0], (String) a[1], (String) a[2], null)) {
                        for (ColumnDefinition c : p.getColumns((String) a[0], (String) a[1], t.getName(), (String) a[3])) {
                            // ORDINAL_POSITION is the zero-based index plus one, so index 0 gives
                            // 1; NUM_PREC_RADIX is always 10, and nullability fills both NULLABLE
                            // and IS_NULLABLE.
                            row(r, cat, sch, t.getName(), c.getName(), c.getType(), c.getDataType(), c.getSize(), null, c.getScale(), 10,
                                    c.isNullable() ? DatabaseMetaData.columnNullable : DatabaseMetaData.columnNoNulls, c.getDescription(),
                                    c.getDefaultValue(), null, null, null, c.getIndex() + 1, c.isNullable() ? "YES" : "NO", null, null, null, null,
                                    c.isAutoIncrement() ? "YES" : "NO", "NO");
                        }
                    }
                    break;
                case "getPrimaryKeys":
                    r = table("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ:s", "PK_NAME");
                    // PK_NAME stays null; the layer's sequence becomes a Short when read.
                    for (PrimaryKeyInfo k : p.getPrimaryKeys((String) a[0], (String) a[1], (String) a[2])) {
                        row(r, cat, sch, k.getTable(), k.getColumn(), k.getSequence(), null);
                    }
                    break;
                case "getImportedKeys":
                case "getExportedKeys":
                    r = table(KEY_COLUMNS);
                    // Both key calls share one layout and differ only in which layer method lists
                    // the keys.
                    boolean imported = call.equals("getImportedKeys");
                    for (ForeignKeyInfo k : imported ? p.getImportedKeys((String) a[0], (String) a[1], (String) a[2])
                            : p.getExportedKeys((String) a[0], (String) a[1], (String) a[2])) {
                        // A key yields one row per column pair, with KEY_SEQ counting from 1, so a
                        // two-column key gives rows 1 and 2; both rules are no-action, both names
                        // null, and the key not deferrable.
                        for (int i = 0; i < k.getColumns().length; i++) {
                            row(r, cat, sch, k.getParentTable(), k.getColumns()[i].getParentColumn(), cat, sch, k.getTable(),
                                    k.getColumns()[i].getColumn(), i + 1, DatabaseMetaData.importedKeyNoAction,
                                    DatabaseMetaData.importedKeyNoAction, null, null, DatabaseMetaData.importedKeyNotDeferrable);
                        }
                    }
                    break;
                case "getProcedures":
                    r = table("PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "RESERVED1", "RESERVED2", "RESERVED3", "REMARKS",
                            "PROCEDURE_TYPE:s", "SPECIFIC_NAME");
                    for (ProcedureInfo s : p.getProcedures((String) a[0], (String) a[1], (String) a[2])) {
                        // SPECIFIC_NAME repeats the procedure name, and every procedure is
                        // reported as returning a result.
                        row(r, cat, sch, s.getName(), null, null, null, s.getDescription(), DatabaseMetaData.procedureReturnsResult, s.getName());
                    }
                    break;
                default:
                    throw new SQLException(call + " has no rows to answer.");
            }
            // open runs inside the try, so its failures are converted too.
            return open(r);
        } catch (Exception e) {
            // Every exception, including the unknown-call SQLException, passes through
            // toSQLException.
            throw ConnectionSupport.toSQLException(e);
        }
    }

    private static ColumnRegistry table(String... names) throws QueryException {
        List<ColumnDefinition> columns = new ArrayList<ColumnDefinition>();
        for (String n : names) {
            // The suffix picks the type: "KEY_SEQ:s" gives SMALLINT, "DATA_TYPE:i" gives INTEGER,
            // and anything else gives VARCHAR.
            int type = n.endsWith(":i") ? Types.INTEGER : n.endsWith(":s") ? Types.SMALLINT : Types.VARCHAR;
            // Typed names lose their two-character suffix, so "KEY_SEQ:s" becomes KEY_SEQ, while
            // VARCHAR names are kept whole.
            String name = type == Types.VARCHAR ? n : n.substring(0, n.length() - 2);
            // Each definition's index is columns.size() before the add, so the first column is 0,
            // matching the positions getValue reads.
            columns.add(new ColumnDefinition(columns.size(), null, null, null, "", name, name, type, 0, 0, 0, false, false, true, true, true,
                    false, false, null, null, null));
        }
        return new ColumnRegistry(new ColumnInfo(null, null, null, null), columns);
    }

    private static void row(ColumnRegistry r, Object... values) throws Exception {
        Vector<String> v = new Vector<String>();
        for (Object o : values) {
            // Values are stored as text and null stays null; for example, Integer 5 is stored as
            // "5", and open turns it back into a number.
            v.add(o == null ? null : o.toString());
        }
        r.addRows(v);
    }

    /** The rows as a ResultSet: text values, numbers for the INTEGER and SMALLINT columns. */
    private static ResultSet open(ColumnRegistry r) throws Exception {
        ResultSetCursor cursor = new ResultSetCursor(r);
        // The definitions are taken once and shared by the adapter's getColumns and getValue.
        ColumnDefinition[] columns = r.toColumnArray();
        // The adapter forwards next to the ResultSetCursor, and its close does nothing.
        return JdbcResultSet.create(null, new QueryContext() {
            @Override
            public boolean next() {
                return cursor.next();
            }

            @Override
            public void close() {
            }

            @Override
            public ColumnDefinition[] getColumns() {
                return columns;
            }

            @Override
            public Object getValue(int column) throws Exception {
                String s = cursor.getString(column);
                int type = columns[column].getType();
                // Nulls and VARCHAR text pass through; a SMALLINT "3" becomes Short 3, and any
                // other type, here INTEGER, becomes an Integer. The Object cast stops the
                // conditional from unboxing both to int.
                return s == null || type == Types.VARCHAR ? s : type == Types.SMALLINT ? (Object) Short.valueOf(s) : Integer.valueOf(s);
            }

            @Override
            public int getRowCount() {
                // The count comes from the table, not from how far the cursor has moved.
                return r.rowCount();
            }
        });
    }
}
