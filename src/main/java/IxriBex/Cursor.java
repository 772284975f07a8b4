package IxriBex;

/** A low-level result cursor; values are read with the column's java.sql.Types code. */
interface Cursor {
    boolean next() throws Exception;

    boolean isLast() throws Exception;

    boolean absolute(int pos) throws Exception;

    void close() throws Exception;

    ColumnDefinition[] getColumns() throws Exception;

    Object getValue(int column, int sqlType) throws Exception;

    int getColumnCount();

    int getRowCount() throws Exception;

    void setListener(ResultListener listener);
}
