package IxriBex;

/** Evaluation over a fixed list of columns, such as those a schema-only query returned. */
class ResolvedContext implements ExecutionContext {
    private static final QueryInfo LOCAL = new QueryInfo(false);

    private final DriverConnection connection;
    private final ColumnDefinition[] columns;
    private final ValueConverter converter = new ValueConverter();
    private final ItemComparator comparator = new ItemComparator(null);

    /** select is the statement the columns belong to. */
    ResolvedContext(DriverConnection connection, SelectStatement select, ColumnDefinition[] columns) {
        this.connection = connection;
        this.columns = columns;
    }

    /** The column of the reference's name, ignoring case, or null. */
    @Override
    public ColumnDefinition findColumn(ColumnReference column) {
        for (ColumnDefinition c : columns) {
            if (c.getName().equalsIgnoreCase(column.getName())) {
                return c;
            }
        }
        return null;
    }

    @Override
    public ValueConverter getConverter() {
        return converter;
    }

    @Override
    public ItemComparator getComparator() {
        return comparator;
    }

    @Override
    public DriverConnection getConnection() {
        return connection;
    }

    @Override
    public QueryInfo getQueryInfo() {
        return LOCAL;
    }
}
