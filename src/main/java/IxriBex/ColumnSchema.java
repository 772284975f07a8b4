package IxriBex;

/** The columns a write payload is built from. */
public interface ColumnSchema {
    Iterable<ColumnMeta> getColumns();
}
