package IxriBex;

/** The resolver engine: it resolves conditions to results and rows, and records errors. */
interface ResultSink {
    void report(ErrorCode code);

    ResolverResult resolve(ColumnInfo column, AccessLevel level, ParseNode[] items, Object source, java.util.List fetched,
                           Object target, boolean optional, java.util.List sortItems, ItemComparator comparator) throws Exception;

    ResultRow resolve(ColumnInfo column, Object rowSource, ItemComparator comparator, String filter, int limit) throws Exception;
}
