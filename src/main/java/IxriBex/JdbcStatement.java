package IxriBex;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A Statement, or a PreparedStatement with its SQL and bound values, of a Klaviyo connection:
 * executeQuery, execute, getResultSet and setMaxRows; executeUpdate (and execute, then
 * getUpdateCount) for INSERT, UPDATE and DELETE; set* binds a ? by its number. Every method not
 * listed here throws SQLFeatureNotSupportedException. createCall makes the CallableStatement of an
 * OAuth procedure.
 */
public class JdbcStatement implements InvocationHandler {
    private final Connection connection;
    private final KlaviyoSession session;
    private final String sql;
    private final List<Object> parameters = new ArrayList<Object>();
    private ResultSet resultSet;
    private int maxRows;
    private int updateCount = -1;
    private boolean closed;
    /** A call's procedure name, then its inputs in the order of its ? parameters; null for SQL. */
    private String[] procedure;
    private static final Pattern CALL = Pattern.compile("\\s*\\{?\\s*(?:call\\s+)?(\\w+)\\s*(?:\\([\\s?,]*\\))?\\s*\\}?\\s*", Pattern.CASE_INSENSITIVE);

    private JdbcStatement(Connection connection, KlaviyoSession session, String sql) {
        this.connection = connection;
        this.session = session;
        this.sql = sql;
    }

    /** A Statement when sql is null, else a PreparedStatement of sql. */
    public static Statement create(Connection connection, KlaviyoSession session, String sql) {
        Class<?> type = sql == null ? Statement.class : PreparedStatement.class;
        return (Statement) Proxy.newProxyInstance(JdbcStatement.class.getClassLoader(), new Class<?>[] {type},
                new JdbcStatement(connection, session, sql));
    }

    /**
     * A CallableStatement of an OAuth procedure: "{call GetOAuthAccessToken(?, ?)}", "{call
     * RefreshOAuthAccessToken}" or the bare name. Inputs are set by name (setString("Verifier", …))
     * or by the number of a ? in the procedure's parameter order; the procedure's values come back
     * as a result set of one row.
     */
    public static CallableStatement createCall(Connection connection, KlaviyoSession session, String sql) throws SQLException {
        Matcher m = CALL.matcher(sql);
        if (!m.matches()) {
            throw new SQLException("Not a procedure call: " + sql);
        }
        JdbcStatement call = new JdbcStatement(connection, session, sql);
        try {
            call.procedure = OAuthProcedure.parameters(m.group(1));
        } catch (QueryException e) {
            throw ConnectionSupport.toSQLException(e);
        }
        return (CallableStatement) Proxy.newProxyInstance(JdbcStatement.class.getClassLoader(), new Class<?>[] {CallableStatement.class}, call);
    }

    @Override
    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
        String name = m.getName();
        int count = args == null ? 0 : args.length;
        switch (name) {
            case "execute":
                boolean write = isWrite(count == 0 ? sql : (String) args[0]);
                run((Statement) proxy, count == 0 ? sql : (String) args[0], write);
                return !write;
            case "executeQuery":
                run((Statement) proxy, count == 0 ? sql : (String) args[0], false);
                return resultSet;
            case "executeUpdate":
                run((Statement) proxy, count == 0 ? sql : (String) args[0], true);
                return updateCount;
            case "getResultSet": return resultSet;
            case "getUpdateCount": return updateCount;
            case "getMoreResults":
                // There is one result: after it, no result set and no update count (-1).
                if (resultSet != null && (count == 0 || !args[0].equals(Statement.KEEP_CURRENT_RESULT))) {
                    resultSet.close();
                }
                resultSet = null;
                updateCount = -1;
                return false;
            case "getMaxRows": return maxRows;
            case "setMaxRows":
                if ((Integer) args[0] < 0) {
                    throw new SQLException("The maximum number of rows cannot be negative.");
                }
                maxRows = (Integer) args[0];
                return null;
            case "getConnection": return connection;
            case "close":
                closed = true;
                if (resultSet != null) {
                    resultSet.close();
                }
                return null;
            case "isClosed": return closed;
            case "getWarnings": return null;
            case "clearWarnings": return null;
            case "clearParameters":
                parameters.clear();
                return null;
            case "hashCode": return System.identityHashCode(proxy);
            case "equals": return proxy == args[0];
            case "toString": return "Statement of " + connection;
            default:
                if (sql != null && name.startsWith("set") && count >= 2 && (args[0] instanceof Integer || procedure != null && args[0] instanceof String)) {
                    bind(position(args[0]), name.equals("setNull") ? null : args[1]);
                    return null;
                }
                throw new SQLFeatureNotSupportedException(name + " is not supported by this driver.");
        }
    }

    private void bind(int index, Object value) throws SQLException {
        if (index < 1) {
            throw new SQLException("Parameter numbers start at 1: " + index);
        }
        while (parameters.size() < index) {
            parameters.add(null);
        }
        parameters.set(index - 1, value);
    }

    /** Runs a query into the result set, or a write (INSERT, UPDATE, DELETE) into the update count. */
    private void run(Statement self, String text, boolean write) throws SQLException {
        if (closed) {
            throw new SQLException("The statement is closed.");
        }
        if (resultSet != null) {
            resultSet.close();
        }
        resultSet = null;
        updateCount = -1;
        try {
            if (write) {
                updateCount = session.update(text, parameters);
            } else {
                resultSet = JdbcResultSet.create(self, procedure != null ? call() : session.query(text, parameters, maxRows));
            }
        } catch (Exception e) {
            throw ConnectionSupport.toSQLException(e);
        }
    }

    private boolean isWrite(String text) throws SQLException {
        try {
            return procedure == null && StatementParser.parse(text, parameters).getOperation() != Operation.SELECT;
        } catch (Exception e) {
            throw ConnectionSupport.toSQLException(e);
        }
    }

    /** The number of a parameter given by number, or by a call's input name. */
    private int position(Object parameter) throws SQLException {
        for (int i = 1; procedure != null && i < procedure.length; i++) {
            if (procedure[i].equalsIgnoreCase(String.valueOf(parameter))) {
                return i;
            }
        }
        if (parameter instanceof Integer) {
            return (Integer) parameter;
        }
        throw new SQLException(procedure[0] + " has no parameter " + parameter + ".");
    }

    /** Runs the call's procedure with the bound inputs; its row as a cursor. */
    private QueryContext call() throws Exception {
        if (parameters.size() >= procedure.length) {
            throw new SQLException(procedure[0] + " has " + (procedure.length - 1) + " parameters.");
        }
        OAuthProcedure call = new OAuthProcedure(session, procedure[0]);
        for (int i = 0; i < parameters.size(); i++) {
            call.setInput(procedure[i + 1], parameters.get(i) == null ? null : String.valueOf(parameters.get(i)));
        }
        Map<String, String> row = call.run();
        ColumnDefinition[] columns = new ColumnDefinition[row.size()];
        int i = 0;
        for (String column : row.keySet()) {
            columns[i] = new ColumnDefinition(column, null);
            columns[i++].setTable(procedure[0]);
        }
        PageRows rows = new PageRows(columns);
        for (Map.Entry<String, String> e : row.entrySet()) {
            rows.setValue(e.getKey(), e.getValue());
        }
        rows.writeRow();
        return new DelegatingCursor(rows);
    }
}
