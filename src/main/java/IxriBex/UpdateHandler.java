package IxriBex;

/** Runs an UPDATE statement on a connection, writing its affected rows into the query's result. */
public interface UpdateHandler {
    void execute(Engine engine, UpdateStatement statement, QueryRequest query) throws ApiException;
}
