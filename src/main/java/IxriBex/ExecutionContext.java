package IxriBex;

/** What expressions are evaluated in: the result columns, converter, comparator and connection. */
interface ExecutionContext {
    /** The result column the reference names, or null when there is none. */
    ColumnDefinition findColumn(ColumnReference column);

    ValueConverter getConverter();

    ItemComparator getComparator();

    DriverConnection getConnection();

    QueryInfo getQueryInfo();
}
