package IxriBex;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

/** A SQL database the driver caches into: its types, SQL forms and JDBC driver. */
public abstract class BaseDialect {
    public abstract TypeMapping getTypeMapping();

    /** The value to bind for a column of sqlType; values pass unchanged unless a dialect says. */
    public Object convertValue(Object value, int sqlType) throws SQLException {
        return value;
    }

    /** The type code a value of sqlType is stored as; the same unless a dialect says. */
    public int mapSqlType(int sqlType) {
        return sqlType;
    }

    public abstract String getDriverClassName();

    public abstract boolean supportsSequences();

    public abstract boolean supportsMergeStatement();

    public abstract boolean supportsSchemas();

    public abstract boolean supportsReturningKeys();

    public abstract BaseDialect createDialect();

    public abstract String buildCreateTable(TableDefinition def) throws Exception;

    /** Opens a connection with the dialect's JDBC driver, loaded through cl. */
    public Connection connect(String url, ClassLoader cl, Properties props) throws SQLException {
        Driver driver;
        try {
            driver = (Driver) Class.forName(getDriverClassName(), true, cl).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new SQLException("Unable to load the driver " + getDriverClassName() + ".", e);
        }
        Connection c = driver.connect(url, props);
        if (c == null) {
            throw new SQLException("The driver " + getDriverClassName() + " does not accept the URL " + url + ".");
        }
        return c;
    }

    public abstract String formatTableName(String name);

    public abstract String buildMergeStatement(String target, String source, List<String> columnNames, int[] keyIdx) throws Exception;

    public abstract String getVersion() throws Exception;

    /** Table names carry their schema when the dialect has schemas. */
    protected boolean isSchemaQualified() {
        return supportsSchemas();
    }

    protected String quoteIdentifier(String name) {
        return SqlBuilder.quoteIdentifier(name);
    }

    /** The String.format pattern a formatted table name is put into. */
    protected String getTableNameFormat() {
        return "%s";
    }
}
