package IxriBex;

/** A query request bound to the connection that runs it. */
public class QueryCommand {
    private final DriverConnection connection;
    private final QueryRequest request;

    public QueryCommand(DriverConnection connection, QueryRequest request) {
        this.connection = connection;
        this.request = request;
    }

    public DriverConnection getConnection() {
        return connection;
    }

    public QueryRequest getRequest() {
        return request;
    }
}
