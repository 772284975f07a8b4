package IxriBex;

/** Runs query commands for a connection and returns their cursors. */
public interface QueryExecutor {
    QueryContext execute(QueryCommand command, Object options, int flags) throws Exception;
}
