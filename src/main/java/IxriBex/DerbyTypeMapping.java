package IxriBex;

/**
 * Column types as Apache Derby writes them. Derby has no BIT, TINYINT, NCHAR/NVARCHAR, BINARY or
 * UUID, needs a length on CHAR/VARCHAR, allows CHAR lengths up to 254 and DECIMAL precision up to 31.
 */
class DerbyTypeMapping implements TypeMapping {
    /** Length of character and binary columns whose size is not given. */
    static final int DEFAULT_LENGTH = 2000;

    @Override
    public String getTypeName(ColumnDefinition column) {
        String type = column.type.trim().toUpperCase();
        int size = column.getSize() > 0 ? column.getSize() : DEFAULT_LENGTH;
        switch (type) {
            case "CHAR": case "NCHAR": return "CHAR(" + Math.min(size, 254) + ")";
            case "VARCHAR": case "NVARCHAR": return "VARCHAR(" + size + ")";
            case "LONGVARCHAR": case "LONGNVARCHAR": return "LONG VARCHAR";
            case "BINARY": case "VARBINARY": return "VARCHAR(" + size + ") FOR BIT DATA";
            case "LONGVARBINARY": return "BLOB";
            case "BIT": case "TINYINT": return "SMALLINT";
            case "BOOLEAN": return "INTEGER";
            case "UUID": return "CHAR(36)";
            case "DECIMAL": case "NUMERIC":
                int precision = column.getPrecision() > 0 ? Math.min(column.getPrecision(), 31) : 31;
                return "DECIMAL(" + precision + "," + Math.min(Math.max(column.getScale(), 0), precision) + ")";
            default: return column.type;
        }
    }
}
