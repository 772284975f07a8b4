package IxriBex;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * A Statement, or a PreparedStatement with its SQL and bound values, of a Klaviyo connection:
 * executeQuery, execute, getResultSet and setMaxRows; executeUpdate (and execute, then
 * getUpdateCount) for INSERT, UPDATE and DELETE; set* binds a ? by its number. Every method not
 * listed here throws SQLFeatureNotSupportedException.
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
            case "getMoreResults": return false;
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
                if (sql != null && name.startsWith("set") && count >= 2 && args[0] instanceof Integer) {
                    bind((Integer) args[0], name.equals("setNull") ? null : args[1]);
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
                resultSet = JdbcResultSet.create(self, session.query(text, parameters, maxRows));
            }
        } catch (Exception e) {
            throw ConnectionSupport.toSQLException(e);
        }
    }

    private boolean isWrite(String text) throws SQLException {
        try {
            return StatementParser.parse(text, parameters).getOperation() != Operation.SELECT;
        } catch (Exception e) {
            throw ConnectionSupport.toSQLException(e);
        }
    }
}
