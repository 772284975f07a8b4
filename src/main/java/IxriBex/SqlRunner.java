package IxriBex;

import java.util.ArrayList;
import java.util.List;

/** Runs SQL through the connection's own engine. */
public class SqlRunner {

    /** The rows of a SELECT, each value as text under its column's name (lower case in ResultRow). */
    public static ResultRow[] query(String sql, Engine engine) throws ApiException {
        DriverConnection connection = (DriverConnection) engine;
        List<ResultRow> out = new ArrayList<ResultRow>();
        try {
            QueryContext rows = connection.getExecutor().execute(
                    new QueryCommand(connection, new QueryRequest(StatementParser.parse(sql, new ArrayList<Object>()), -1)), null, 0);
            ColumnDefinition[] columns = rows.getColumns();
            while (rows.next()) {
                ResultRow row = new ResultRow();
                for (int i = 0; i < columns.length; i++) {
                    Object v = rows.getValue(i);
                    row.set(columns[i].getName(), v == null ? null : StatementParser.text(v));
                }
                out.add(row);
            }
            rows.close();
        } catch (ApiException e) {
            throw e;
        } catch (Exception e) {
            throw new QueryException("", e.getMessage(), e);
        }
        return out.toArray(new ResultRow[0]);
    }
}
