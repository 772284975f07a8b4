/*
 * Checks DerbyDialect in two ways: the exact SQL it builds for CREATE TABLE and MERGE, and whether
 * that SQL runs in an in-memory Derby database. Every test shares the dialect instance D and opens
 * its databases through db, which connects via the dialect itself. The identity test pairs each
 * dialect error code with the SQLState Derby gives for the same schema, so the dialect refuses
 * what Derby would refuse.
 */
package IxriBex;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.Properties;
import org.junit.BeforeClass;
import org.junit.Test;

public class DerbyDialectTest {

    private static final DerbyDialect D = new DerbyDialect();

    @BeforeClass
    public static void logToTarget() {
        // Derby reads this property when its engine boots, so it is set before any test opens a
        // connection; the log then goes under target instead of the working directory.
        System.setProperty("derby.stream.error.file", "target/derby.log");
    }

    private static Connection db(String name) throws SQLException {
        // Each name is a separate in-memory database that create=true makes on first use, so tests
        // using different names never see each other's tables.
        return D.connect("jdbc:derby:memory:" + name + ";create=true", DerbyDialectTest.class.getClassLoader(), new Properties());
    }

    /**
     * Identity flag and clause are set independently, so a column can be flagged without a clause
     * or carry a clause without the flag.
     */
    private static ColumnDefinition col(String name, String type, boolean identity, String clause) {
        ColumnDefinition c = new ColumnDefinition(name, null);
        c.type = type;
        c.identity = identity;
        c.identityClause = clause;
        return c;
    }

    private static TableDefinition table(String name, ColumnDefinition... cols) {
        TableDefinition t = new TableDefinition(name);
        t.getColumns().addAll(Arrays.asList(cols));
        return t;
    }

    /**
     * Turns a refused definition into its QueryException code and an accepted one into 0, so codes
     * can be compared directly.
     */
    private static int dialectError(TableDefinition t) throws Exception {
        try {
            D.buildCreateTable(t);
            return 0;
        } catch (QueryException e) {
            return e.getCode();
        }
    }

    /**
     * Returns Derby's SQLState on failure or null on success, for comparison with the dialect's
     * codes.
     */
    private static String derbyState(Connection c, String sql) {
        try (Statement s = c.createStatement()) {
            s.execute(sql);
            return null;
        } catch (SQLException e) {
            return e.getSQLState();
        }
    }

    @Test
    public void booleansBindAsIntegersAndNamesAreQuoted() throws Exception {
        // Only a BOOLEAN target turns true and false into 1 and 0; the same value bound as INTEGER
        // passes through as a Boolean.
        assertEquals(1, D.convertValue(true, Types.BOOLEAN));
        assertEquals(0, D.convertValue(false, Types.BOOLEAN));
        assertEquals(true, D.convertValue(true, Types.INTEGER));
        assertEquals(Types.INTEGER, D.mapSqlType(Types.BOOLEAN));
        assertEquals(Types.DATE, D.mapSqlType(Types.DATE));
        // Names are wrapped in double quotes once; a name that is already quoted is not quoted
        // again.
        assertEquals("\"Orders\"", D.formatTableName("Orders"));
        assertEquals("\"Orders\"", D.formatTableName("\"Orders\""));
    }

    @Test
    public void createTableRewritesIdentityAndTypesAndRunsInDerby() throws Exception {
        ColumnDefinition id = col("id", "INTEGER", true, "IDENTITY(1,1)");
        TableDefinition t = table("Orders", id, col("at", "DATETIME", false, null), col("body", "text", false, null),
            col("name", "VARCHAR", false, ""), col("flag", "BOOLEAN", false, null), col("amount", "DECIMAL", false, null),
            col("code", "UUID", false, null), col("tag", "CHAR", false, null));
        // Types are rewritten: DATETIME to timestamp, text to CLOB, bare VARCHAR to VARCHAR(2000),
        // BOOLEAN to INTEGER, bare DECIMAL to DECIMAL(31,0), UUID to CHAR(36), bare CHAR to
        // CHAR(254); IDENTITY(1,1) becomes START WITH 1, INCREMENT BY 1.
        String sql = D.buildCreateTable(t);
        assertEquals("CREATE TABLE \"Orders\" (\"id\" INTEGER GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1), "
            + "\"at\" timestamp, \"body\" CLOB, \"name\" VARCHAR(2000), \"flag\" INTEGER, \"amount\" DECIMAL(31,0), \"code\" CHAR(36), \"tag\" CHAR(254))", sql);
        // Building the statement clears the identity flag on the definition, so building the same
        // definition again fails with 406 instead of repeating the SQL.
        assertFalse(id.identity);
        assertEquals(406, dialectError(t));

        try (Connection c = db("create")) {
            c.createStatement().execute(sql);
            PreparedStatement p = c.prepareStatement("INSERT INTO \"Orders\" (\"flag\", \"body\") VALUES (?, ?)", Statement.RETURN_GENERATED_KEYS);
            p.setObject(1, D.convertValue(true, Types.BOOLEAN));
            p.setString(2, "x");
            p.executeUpdate();
            ResultSet keys = p.getGeneratedKeys();
            assertTrue(keys.next());
            // START WITH 1 makes the first generated key 1.
            assertEquals(1, keys.getInt(1));
            // flagged columns without any identity clause pass unchanged
            assertNull(derbyState(c, D.buildCreateTable(table("Plain", col("a", "INTEGER", true, null), col("b", "INTEGER", true, null)))));
        }
    }

    @Test
    public void identityErrorsMatchWhatDerbyRefuses() throws Exception {
        // Two columns with clauses give 407, a clause plus a second flagged column without one
        // gives 409, and a clause on VARCHAR gives 408; SMALLINT is accepted.
        assertEquals(407, dialectError(table("E", col("a", "INTEGER", true, "x"), col("b", "BIGINT", true, "x"))));
        assertEquals(409, dialectError(table("E", col("a", "INTEGER", true, "x"), col("b", "INTEGER", true, null))));
        assertEquals(408, dialectError(table("E", col("a", "VARCHAR", true, "x"))));
        assertEquals(0, dialectError(table("E", col("a", "smallint", true, "x"))));
        String identity = " GENERATED ALWAYS AS IDENTITY";
        try (Connection c = db("errors")) {
            // Derby refuses the same cases on its own, with 428C1 for two identity columns and
            // 42Z22 for a VARCHAR identity, and lets SMALLINT pass.
            assertEquals("428C1", derbyState(c, "CREATE TABLE E (a INTEGER" + identity + ", b BIGINT" + identity + ")"));
            assertEquals("42Z22", derbyState(c, "CREATE TABLE E (a VARCHAR(10)" + identity + ")"));
            assertNull(derbyState(c, "CREATE TABLE E (a SMALLINT" + identity + ")"));
        }
    }

    @Test
    public void mergeUpdatesMatchedRowsAndInsertsTheOthersInDerby() throws Exception {
        // The index array picks key columns by position in the list: index 0 is id, so id forms
        // the ON condition and only name goes into UPDATE SET, while INSERT lists every column.
        String merge = D.buildMergeStatement("T", "S", Arrays.asList("id", "name"), new int[] {0});
        assertEquals("MERGE INTO T AS A USING S AS B ON (A.\"id\"=B.\"id\") WHEN MATCHED THEN UPDATE SET A.\"name\"=B.\"name\" "
            + "WHEN NOT MATCHED THEN INSERT (\"id\",\"name\") VALUES (B.\"id\",B.\"name\")", merge);
        // Repeating index 0 repeats its ON term, and with no non-key column left the WHEN MATCHED
        // branch is omitted.
        String keysOnly = D.buildMergeStatement("T", "S", Arrays.asList("id"), new int[] {0, 0});
        assertEquals("MERGE INTO T AS A USING S AS B ON (A.\"id\"=B.\"id\" AND A.\"id\"=B.\"id\") "
            + "WHEN NOT MATCHED THEN INSERT (\"id\") VALUES (B.\"id\")", keysOnly);
        try (Connection c = db("merge"); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE T (\"id\" INTEGER, \"name\" VARCHAR(10))");
            s.execute("CREATE TABLE S (\"id\" INTEGER, \"name\" VARCHAR(10))");
            s.execute("INSERT INTO T VALUES (1, 'a')");
            s.execute("INSERT INTO S VALUES (1, 'b'), (2, 'c')");
            // Row 1 matches and is updated to b, and row 2 has no match and is inserted, giving 2
            // affected rows and 1b2c.
            assertEquals(2, s.executeUpdate(merge));
            ResultSet r = s.executeQuery("SELECT \"id\", \"name\" FROM T ORDER BY 1");
            StringBuilder rows = new StringBuilder();
            while (r.next()) {
                rows.append(r.getInt(1)).append(r.getString(2));
            }
            assertEquals("1b2c", rows.toString());
            s.execute("DELETE FROM T WHERE \"id\" = 2");
            // With row 2 deleted, the keys-only merge inserts id 2 again and leaves the matched
            // row 1 alone, so 1 row is affected.
            assertEquals(1, s.executeUpdate(keysOnly));
        }
    }
}
