package IxriBex;

import java.util.ArrayList;

/**
 * Table relationship rules: a child table's column refers to a parent table's column, or is
 * limited to a list of values. table holds the columns the current query constrains, so a rule
 * can depend on them. In lenient mode the table and column names of a rule are resolved ignoring
 * case (they are written in mixed case).
 */
public abstract class AbstractForeignKeyMapper {
    protected final MetadataSource metadata;
    protected final SchemaSource table;
    protected boolean lenient;

    protected AbstractForeignKeyMapper(MetadataSource metadataSource, SchemaSource schemaSource) {
        this.metadata = metadataSource;
        this.table = schemaSource;
    }

    public abstract ArrayList<ForeignKeyInfo> getForeignKeys(String tableName) throws QueryException;

    /** One rule: column refers to refTable.refColumn, or (refTable "") takes one of allowedValues. */
    public static class ForeignKeyInfo {
        private final String column;
        private final String refTable;
        private final String refColumn;
        public String[] allowedValues;

        public ForeignKeyInfo(String column, String refTable, String refColumn) {
            this.column = column;
            this.refTable = refTable;
            this.refColumn = refColumn;
        }

        public ForeignKeyInfo(String column, String refTable) {
            this(column, refTable, null);
        }

        public String getColumn() {
            return column;
        }

        public String getRefTable() {
            return refTable;
        }

        public String getRefColumn() {
            return refColumn;
        }
    }
}
