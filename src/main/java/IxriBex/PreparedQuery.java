package IxriBex;

/** A query ready to run: the request, its statement with the table's options and columns, and the result columns. */
public class PreparedQuery {
    private final QueryRequest request;
    private final RequestContext statement;
    private final SchemaDescriptor table;
    private final ColumnDefinition[] columns;

    public PreparedQuery(QueryRequest request, RequestContext statement, SchemaDescriptor table, ColumnDefinition[] columns) {
        this.request = request;
        this.statement = statement;
        this.table = table;
        this.columns = columns;
    }

    public QueryRequest getRequest() {
        return request;
    }

    public RequestContext getStatement() {
        return statement;
    }

    public SchemaDescriptor getTable() {
        return table;
    }

    public ColumnDefinition[] getColumns() {
        return columns;
    }
}
