package IxriBex;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A CallableStatement of an OAuth procedure: prepareCall takes "{call GetOAuthAccessToken(?, ?)}",
 * "{call RefreshOAuthAccessToken}" or the bare name. Inputs are set by name (setString("Verifier",
 * …)) or by the number of a ? in the procedure's parameter order; executeQuery, or execute and
 * getResultSet, return the procedure's values as one row. Every method not listed here throws
 * SQLFeatureNotSupportedException.
 */
public class JdbcCall implements InvocationHandler {
    private static final Pattern CALL = Pattern.compile("\\s*\\{?\\s*(?:call\\s+)?(\\w+)\\s*(?:\\([\\s?,]*\\))?\\s*\\}?\\s*", Pattern.CASE_INSENSITIVE);

    private final Connection connection;
    private final KlaviyoSession session;
    private final String[] parameters;
    private final Map<String, String> inputs = new LinkedHashMap<String, String>();
    private ResultSet resultSet;
    private boolean closed;

    private JdbcCall(Connection connection, KlaviyoSession session, String[] parameters) {
        this.connection = connection;
        this.session = session;
        this.parameters = parameters;
    }

    public static CallableStatement create(Connection connection, KlaviyoSession session, String sql) throws SQLException {
        Matcher m = CALL.matcher(sql);
        if (!m.matches()) {
            throw new SQLException("Not a procedure call: " + sql);
        }
        try {
            return (CallableStatement) Proxy.newProxyInstance(JdbcCall.class.getClassLoader(), new Class<?>[] {CallableStatement.class},
                    new JdbcCall(connection, session, OAuthProcedure.parameters(m.group(1))));
        } catch (QueryException e) {
            throw ConnectionSupport.toSQLException(e);
        }
    }

    @Override
    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
        String name = m.getName();
        int count = args == null ? 0 : args.length;
        switch (name) {
            case "executeQuery":
            case "execute":
                if (count == 0) {
                    run((CallableStatement) proxy);
                    return name.equals("execute") ? (Object) true : resultSet;
                }
                break;
            case "getResultSet": return resultSet;
            case "getUpdateCount": return -1;
            case "getMoreResults": return false;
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
                inputs.clear();
                return null;
            case "hashCode": return System.identityHashCode(proxy);
            case "equals": return proxy == args[0];
            case "toString": return "Call of " + parameters[0];
            default:
                if (name.startsWith("set") && count >= 2 && (args[0] instanceof Integer || args[0] instanceof String)) {
                    inputs.put(input(args[0]), name.equals("setNull") || args[1] == null ? null : String.valueOf(args[1]));
                    return null;
                }
        }
        throw new SQLFeatureNotSupportedException(name + " is not supported by this driver.");
    }

    /** The input a parameter name or ? number stands for. */
    private String input(Object parameter) throws SQLException {
        if (parameter instanceof String) {
            return (String) parameter;
        }
        int i = (Integer) parameter;
        if (i < 1 || i >= parameters.length) {
            throw new SQLException(parameters[0] + " has " + (parameters.length - 1) + " parameters; there is no parameter " + i + ".");
        }
        return parameters[i];
    }

    private void run(CallableStatement self) throws SQLException {
        if (closed) {
            throw new SQLException("The statement is closed.");
        }
        if (resultSet != null) {
            resultSet.close();
        }
        resultSet = null;
        try {
            OAuthProcedure call = new OAuthProcedure(session, parameters[0]);
            for (Map.Entry<String, String> e : inputs.entrySet()) {
                call.setInput(e.getKey(), e.getValue());
            }
            Map<String, String> row = call.run();
            ColumnDefinition[] columns = new ColumnDefinition[row.size()];
            int i = 0;
            for (String column : row.keySet()) {
                columns[i] = new ColumnDefinition(column, null);
                columns[i++].setTable(parameters[0]);
            }
            PageRows rows = new PageRows(columns);
            for (Map.Entry<String, String> e : row.entrySet()) {
                rows.setValue(e.getKey(), e.getValue());
            }
            rows.writeRow();
            resultSet = JdbcResultSet.create(self, new DelegatingCursor(rows));
        } catch (Exception e) {
            throw ConnectionSupport.toSQLException(e);
        }
    }
}
