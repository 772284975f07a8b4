package IxriBex;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows a statement's answer gives, written one at a time: values are set on the current row,
 * and commitRow keeps it and starts the next. It also carries the connection the statement runs on.
 */
public class QueryResult {
    private final ConnectionSettings connection;
    private final List<ResultRow> rows = new ArrayList<ResultRow>();
    private ResultRow current = new ResultRow();

    public QueryResult(ConnectionSettings connection) {
        this.connection = connection;
    }

    public ConnectionSettings getConnection() {
        return connection;
    }

    public ResultRow currentRow() {
        return current;
    }

    public void set(String column, String value) {
        current.set(column, value);
    }

    public void commitRow() {
        rows.add(current);
        current = new ResultRow();
    }

    /** The committed rows. */
    public List<ResultRow> getRows() {
        return rows;
    }
}
