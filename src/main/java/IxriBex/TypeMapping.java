package IxriBex;

/** How a SQL dialect writes column types. */
interface TypeMapping {
    /** The column's type as written in CREATE TABLE. */
    String getTypeName(ColumnDefinition column);
}
