package IxriBex;

/**
 * A cursor over the rows of a query. Rows are read forward with next; columns are numbered from
 * 0. Cursors that can move back or jump override previous and moveTo.
 */
public interface QueryContext {

    boolean next() throws Exception;

    void close() throws Exception;

    ColumnDefinition[] getColumns() throws Exception;

    Object getValue(int column) throws Exception;

    int getRowCount() throws Exception;

    default boolean previous() throws Exception {
        throw new UnsupportedOperationException("This cursor only moves forward.");
    }

    default boolean moveTo(int row) throws Exception {
        throw new UnsupportedOperationException("This cursor only moves forward.");
    }

    /** The value of one occurrence of a multi-valued column; occurrence 0 is the column's value. */
    default Object getOccurrence(int column, int occurrence) throws Exception {
        if (occurrence == 0) {
            return getValue(column);
        }
        throw new UnsupportedOperationException("This cursor has no repeated values.");
    }

    /** Moves to the cursor's next input, as JDBC's getMoreResults does; false when there is none. */
    default boolean getMoreResults() throws Exception {
        return false;
    }

    default int getType() {
        return 0;
    }

    default void setListener(QueryListener listener) {
    }

    default boolean isReadOnly() {
        return false;
    }

    /** The resolve options of the query, when it has any. */
    default ResolveOptions getOptions() {
        return null;
    }

    /** Ties the cursor to the provider layer that returned it; cursors that keep none ignore it. */
    default void setProvider(ProviderLayer provider) {
    }

    /** The statement the cursor answers, when it keeps one. */
    default RequestContext getStatement() {
        return null;
    }
}
