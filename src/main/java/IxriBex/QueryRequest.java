package IxriBex;

/** A request to run a query over a data source, returning at most maxRows rows (-1: all). */
public class QueryRequest {
    private final DataSourceDefinition definition;
    private final int maxRows;
    private RequestContext statement;
    private QueryResult result;

    public QueryRequest(DataSourceDefinition definition, int maxRows) {
        this.definition = definition;
        this.maxRows = maxRows;
    }

    /** A request for a parsed statement: its table and WHERE, and the statement itself. */
    public QueryRequest(RequestContext statement, int maxRows) {
        this(new DataSourceDefinition(new SchemaRequest(statement.getTableName()), statement.getWhere()), maxRows);
        this.statement = statement;
    }

    /** The parsed statement, when the request was made from one. */
    public RequestContext getStatement() {
        return statement;
    }

    public DataSourceDefinition getDefinition() {
        return definition;
    }

    public int getMaxRows() {
        return maxRows;
    }

    /** Where a write statement's affected rows go. */
    public QueryResult getResult() {
        return result;
    }

    public void setResult(QueryResult result) {
        this.result = result;
    }
}
