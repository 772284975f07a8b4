/*
 * Serves a query cursor as a java.sql.ResultSet through a dynamic proxy, with every call arriving
 * in invoke and being dispatched by method name. Getters are recognised by their shape rather than
 * their names: they read the current cursor value and convert it to the getter's return type or
 * the requested class. Column labels are resolved against the column definitions read once at
 * construction. Closing closes the cursor at most once, and later reads fail. Metadata is served
 * by a second proxy over the same columns.
 */
package IxriBex;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * A forward-only, read-only ResultSet over a query's cursor: next, the getters by column number
 * or label for strings, numbers, booleans, dates and objects, wasNull, findColumn and getMetaData
 * (names, labels, JDBC types, table). Every method not listed here throws
 * SQLFeatureNotSupportedException.
 */
public class JdbcResultSet implements InvocationHandler {
    private final Statement statement;
    private final QueryContext cursor;
    private final ColumnDefinition[] columns;
    private boolean wasNull;
    private boolean closed;

    private JdbcResultSet(Statement statement, QueryContext cursor) throws Exception {
        this.statement = statement;
        this.cursor = cursor;
        // Read once, so the column set stays fixed for the life of the result set.
        this.columns = cursor.getColumns();
    }

    public static ResultSet create(Statement statement, QueryContext cursor) throws Exception {
        return (ResultSet) Proxy.newProxyInstance(JdbcResultSet.class.getClassLoader(), new Class<?>[] {ResultSet.class},
                new JdbcResultSet(statement, cursor));
    }

    @Override
    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
        String name = m.getName();
        try {
            switch (name) {
                // Once closed, next answers false without touching the cursor.
                case "next": return !closed && cursor.next();
                case "close":
                    if (!closed) {
                        cursor.close();
                    }
                    // Closing twice is harmless: the cursor is only closed on the first call.
                    closed = true;
                    return null;
                case "isClosed": return closed;
                case "wasNull": return wasNull;
                // Column lookup is 0-based internally, so JDBC's 1-based number is index plus one.
                case "findColumn": return column((String) args[0]) + 1;
                case "getStatement": return statement;
                case "getType": return ResultSet.TYPE_FORWARD_ONLY;
                case "getConcurrency": return ResultSet.CONCUR_READ_ONLY;
                case "getWarnings": return null;
                case "clearWarnings": return null;
                case "getMetaData": return metaData();
                case "hashCode": return System.identityHashCode(proxy);
                case "equals": return proxy == args[0];
                case "toString": return "ResultSet of " + statement;
                default:
                    // Accepts one-argument getters such as getString(2) or getInt("ID"), and
                    // getObject(i, Class). A getObject whose second argument is not a Class falls
                    // through to the unsupported error.
                    if (name.startsWith("get") && args != null && (args.length == 1 || name.equals("getObject") && args[1] instanceof Class)) {
                        // An Integer is a 1-based column number, so getString(1) reads index 0; a
                        // String is resolved by label or name.
                        int i = args[0] instanceof Integer ? (Integer) args[0] - 1 : column((String) args[0]);
                        if (closed || i < 0 || i >= columns.length) {
                            throw new SQLException(closed ? "The result set is closed." : "No column " + args[0] + ".");
                        }
                        Object v = cursor.getValue(i);
                        // Recorded on every getter, so wasNull reflects only the most recent read.
                        wasNull = v == null;
                        // Without an explicit class, the target is the Java method's return type:
                        // getInt gives int.class and getString gives String.class.
                        return convert(v, args.length == 2 ? (Class<?>) args[1] : m.getReturnType());
                    }
                    throw new SQLFeatureNotSupportedException(name + " is not supported by this driver.");
            }
        } catch (Exception e) {
            // Every failure, including the SQLExceptions thrown above, is passed through
            // ConnectionSupport.toSQLException.
            throw ConnectionSupport.toSQLException(e);
        }
    }

    private int column(String label) throws SQLException {
        for (int i = 0; i < columns.length; i++) {
            // Matching ignores case, and the first column whose label or name matches wins.
            if (label.equalsIgnoreCase(columns[i].getLabel()) || label.equalsIgnoreCase(columns[i].getName())) {
                return i;
            }
        }
        throw new SQLException("No column named " + label + " in the result.");
    }

    /** A column value as the getter's type: text, a number, a boolean, a date/time or the value itself. */
    private static Object convert(Object v, Class<?> type) throws Exception {
        if (v == null) {
            // A null reads as false for boolean, as zero of the type for other primitives (by
            // converting the number 0), and as null otherwise.
            return type == boolean.class ? (Object) false : type.isPrimitive() ? convert(0, type) : null;
        }
        // Timestamps and SQL dates keep their JDBC toString form; other values use the parser's
        // text form.
        String text = v instanceof Timestamp || v instanceof java.sql.Date ? v.toString() : StatementParser.text(v);
        if (type == String.class) {
            return text;
        }
        // Object.class, or a value that is already of the requested type, is returned unchanged.
        if (type == Object.class || type.isInstance(v)) {
            return v;
        }
        if (type == boolean.class || type == Boolean.class) {
            // Numbers are true when nonzero, so 0.5 reads as true; other values are parsed as
            // text, with false as the default.
            return v instanceof Number ? ((Number) v).doubleValue() != 0 : StringUtils.toBoolean(text, false);
        }
        // Booleans become 1 or 0, so getInt on true returns 1.
        BigDecimal n = v instanceof Boolean ? ((Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO) : null;
        // The narrowing BigDecimal conversions truncate fractions and keep only the low-order bits
        // on overflow: "3.9" gives 3.
        if (type == int.class || type == Integer.class) return number(n, text).intValue();
        if (type == long.class || type == Long.class) return number(n, text).longValue();
        if (type == short.class || type == Short.class) return number(n, text).shortValue();
        if (type == byte.class || type == Byte.class) return number(n, text).byteValue();
        if (type == double.class || type == Double.class) return number(n, text).doubleValue();
        if (type == float.class || type == Float.class) return number(n, text).floatValue();
        if (type == BigDecimal.class) return number(n, text);
        // Date values, including Timestamp and java.sql.Date, keep their milliseconds; anything
        // else is parsed from its text.
        long millis = v instanceof java.util.Date ? ((java.util.Date) v).getTime() : DateValue.parse(text, false, type != java.sql.Date.class).getTime();
        if (type == Timestamp.class) return new Timestamp(millis);
        if (type == java.sql.Date.class) return new java.sql.Date(millis);
        if (type == java.sql.Time.class) return new java.sql.Time(millis);
        // Reached for any other target type, for example getURL.
        throw new SQLFeatureNotSupportedException("A value cannot be read as " + type.getName() + ".");
    }

    private static BigDecimal number(BigDecimal n, String text) throws SQLException {
        try {
            // The text is trimmed first, so " 42 " reads as 42.
            return n != null ? n : new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            throw new SQLException("The value '" + text + "' is not a number.");
        }
    }

    private ResultSetMetaData metaData() {
        // Each getMetaData call builds a new proxy over the same column array.
        return (ResultSetMetaData) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ResultSetMetaData.class}, (p, m, a) -> {
            if (m.getName().equals("getColumnCount")) {
                return columns.length;
            }
            // Metadata column numbers are 1-based, like the getters.
            ColumnDefinition c = a != null && a.length == 1 && a[0] instanceof Integer ? columns[(Integer) a[0] - 1] : null;
            switch (m.getName()) {
                case "getColumnName": return c.getName();
                // Falls back to the column name when no label is set.
                case "getColumnLabel": return c.getLabel() != null ? c.getLabel() : c.getName();
                case "getColumnType": return c.getType();
                case "getColumnTypeName": return JDBCType.valueOf(c.getType()).getName();
                case "getTableName": return c.getTable();
                // Maps the column's nullability flag to the JDBC nullable constants.
                case "isNullable": return c.isNullable() ? ResultSetMetaData.columnNullable : ResultSetMetaData.columnNoNulls;
                case "hashCode": return System.identityHashCode(p);
                case "equals": return p == a[0];
                case "toString": return "ResultSetMetaData of " + statement;
                default: throw new SQLFeatureNotSupportedException(m.getName() + " is not supported by this driver.");
            }
        });
    }
}
