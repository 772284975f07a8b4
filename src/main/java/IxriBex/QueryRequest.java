package IxriBex;

/** A request to run a query over a data source, returning at most maxRows rows (-1: all). */
public class QueryRequest {
    private final DataSourceDefinition definition;
    private final int maxRows;

    public QueryRequest(DataSourceDefinition definition, int maxRows) {
        this.definition = definition;
        this.maxRows = maxRows;
    }

    public DataSourceDefinition getDefinition() {
        return definition;
    }

    public int getMaxRows() {
        return maxRows;
    }
}
