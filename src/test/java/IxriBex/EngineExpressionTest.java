package IxriBex;

import static org.junit.Assert.*;

import cdata.jdbc.klaviyo.KlaviyoConnection;
import java.math.BigDecimal;
import java.sql.DriverManager;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

public class EngineExpressionTest {

    /** Columns by name, the real converter and comparator, and a pushed-down flag. */
    static class Ctx implements ExecutionContext {
        /**
         * Searched by exact name in findColumn, where the first equal name wins.
         */
        final ColumnDefinition[] columns;
        final boolean pushedDown;
        final DriverConnection connection;

        Ctx(boolean pushedDown, DriverConnection connection, ColumnDefinition... columns) {
            this.pushedDown = pushedDown;
            this.connection = connection;
            this.columns = columns;
        }

        /**
         * Linear search by exact name, returning null when nothing matches; the pushed-down CASE
         * turns that null into a QueryException.
         */
        public ColumnDefinition findColumn(ColumnReference ref) {
            for (ColumnDefinition c : columns) {
                if (c.getName().equals(ref.getName())) {
                    return c;
                }
            }
            return null;
        }

        public ValueConverter getConverter() { return new ValueConverter(); }
        public ItemComparator getComparator() { return new ItemComparator(null); }
        public DriverConnection getConnection() { return connection; }
        /**
         * The pushed-down flag reaches CASE only through this QueryInfo, and it makes CASE read
         * its alias column instead of evaluating its WHEN clauses.
         */
        public QueryInfo getQueryInfo() { return new QueryInfo(pushedDown); }
    }

    /**
     * No columns, no connection and not pushed down, so a CASE has to evaluate its WHEN clauses
     * itself.
     */
    private static final Ctx LOCAL = new Ctx(false, null);

    private static Literal lit(int type, Object v) {
        return new Literal(type, v, null);
    }

    private static WhenClause when(Expression c, Expression r) {
        return new WhenClause(c, r);
    }

    private static Object eval(CaseExpression e) throws Exception {
        return e.evaluate(LOCAL, null);
    }

    @Test
    public void caseTakesTheFirstMatchThenElseThenNull() throws Exception {
        // The base 2 is INTEGER and the second WHEN is BIGINT 2L, yet they compare equal; the
        // first match wins, so the third clause is never reached.
        List<WhenClause> simple = Arrays.asList(when(lit(Types.INTEGER, 1), lit(Types.VARCHAR, "one")),
            when(lit(Types.BIGINT, 2L), lit(Types.VARCHAR, "two")), when(lit(Types.INTEGER, 2), lit(Types.VARCHAR, "again")));
        CaseExpression c = new CaseExpression(null, lit(Types.INTEGER, 2), simple, lit(Types.VARCHAR, "other"));
        assertEquals("two", eval(c));
        // Base, WHEN values, results and ELSE are all literals, so the expression reports itself
        // constant.
        assertTrue(c.isConstant());
        // a null base never equals anything, not even a null WHEN
        List<WhenClause> nullWhen = Collections.singletonList(when(lit(Types.INTEGER, null), lit(Types.VARCHAR, "x")));
        // The lone clause is passed over, so the ELSE value e is the result.
        assertEquals("e", eval(new CaseExpression(null, lit(Types.INTEGER, null), nullWhen, lit(Types.VARCHAR, "e"))));

        Literal no = lit(Types.BOOLEAN, false);
        Literal yes = lit(Types.BOOLEAN, true);
        CaseExpression searched = new CaseExpression(null, null, Arrays.asList(when(no, lit(Types.VARCHAR, "x"))), null);
        // The only condition is false and there is no ELSE, so the result is null; this searched
        // form is not reported constant even though all its parts are literals.
        assertNull(eval(searched));
        assertFalse(searched.isConstant());
        // The first true condition decides, so a wins over b.
        assertEquals("a", eval(new CaseExpression(null, null,
            Arrays.asList(when(no, lit(Types.VARCHAR, "x")), when(yes, lit(Types.VARCHAR, "a")), when(yes, lit(Types.VARCHAR, "b"))), null)));
        assertFalse(new CaseExpression(null, null, Arrays.asList(when(yes, new ColumnReference("c"))), yes).isConstant());
    }

    @Test
    public void caseTypeIsPromotedAcrossResultsAndNeedsAWhen() throws Exception {
        Literal yes = lit(Types.BOOLEAN, true);
        CaseExpression c = new CaseExpression(null, null,
            Arrays.asList(when(yes, lit(Types.INTEGER, 1)), when(yes, lit(Types.DOUBLE, 2.5))), lit(Types.SMALLINT, 3));
        // Results of type INTEGER, DOUBLE and SMALLINT promote to DOUBLE, and the first match's
        // integer 1 is converted to the Double 1.0.
        assertEquals(Types.DOUBLE, c.getType(LOCAL).dataType);
        assertEquals(1.0, eval(c));

        CaseExpression none = new CaseExpression(null, null, new ArrayList<WhenClause>(), lit(Types.VARCHAR, "e"));
        try {
            // Typing needs at least one WHEN clause; an ELSE on its own is refused with a
            // QueryException.
            none.getType(LOCAL);
            fail();
        } catch (QueryException e) {
            assertEquals("Unable to read the WHEN expression.", e.getMessage());
        }
    }

    @Test
    public void pushedDownCaseReadsItsAliasColumn() throws Exception {
        ColumnDefinition x = TestRows.ints("a", "b", "c", "x")[3];
        TestRows rows = new TestRows(null, new Object[] {0, 1, 2, "pushed"});
        rows.next();
        CaseExpression c = new CaseExpression(null, null, new ArrayList<WhenClause>(), null);
        c.alias = new ColumnReference("x");
        // Pushed down, CASE ignores its empty WHEN list and reads column x, the fourth column of
        // the row, so it returns the row's fourth entry, pushed.
        assertEquals("pushed", c.evaluate(new Ctx(true, null, x), rows));
        try {
            // If the context has no column named after the alias, evaluation fails and names that
            // alias.
            c.evaluate(new Ctx(true, null), rows);
            fail();
        } catch (QueryException e) {
            assertEquals("Unable to find the 'x' column in the ResultSet.", e.getMessage());
        }
    }

    /** The statement of a literal: the real converter and the Derby dialect. */
    private static final StatementContext STMT = new StatementContext() {
        public ValueConverter getConverter() { return new ValueConverter(); }
        public BaseDialect getDialect() { return new DerbyDialect(); }
    };

    private static TypeInfo decimal(Object v) throws Exception {
        // Wraps a NUMBER literal typed DECIMAL, so getType derives precision and scale from the
        // value itself.
        return new DecimalColumnType(new LiteralValue(ValueKind.NUMBER, v, Types.DECIMAL, null)).getType(STMT);
    }

    @Test
    public void literalTypeDerivesDecimalPrecisionAndScale() throws Exception {
        TypeInfo t = decimal("1234567890.1234567");
        // 10 digits before the point and 7 after give precision 17 and scale 7; both the data type
        // and the type code stay DECIMAL.
        assertEquals(Arrays.asList(Types.DECIMAL, Types.DECIMAL, 17, 7), Arrays.asList(t.dataType, t.typeCode, t.precision, t.scale));
        t = decimal("12345678901.2345");
        // 11 integer digits plus 4 fraction digits give precision 15, but the reported scale is 0.
        assertEquals(Arrays.asList(15, 0), Arrays.asList(t.precision, t.scale));
        t = decimal("0.00000000000000001234567890123456");
        // After the point come 16 zeros and 16 significant digits, and all 32 fraction digits
        // count as both precision and scale; BigDecimal 0.001 likewise gives 3 and 3.
        assertEquals(Arrays.asList(32, 32), Arrays.asList(t.precision, t.scale));
        t = decimal(new BigDecimal("0.001"));
        assertEquals(Arrays.asList(3, 3), Arrays.asList(t.precision, t.scale));

        DecimalColumnType flag = new DecimalColumnType(new LiteralValue(ValueKind.STRING, true, Types.BOOLEAN, null));
        // A boolean literal is typed INTEGER and evaluates to 1.
        assertEquals(Types.INTEGER, flag.getType(STMT).typeCode);
        assertEquals(1, flag.evaluate(STMT, null));
        // A numeric string typed INTEGER evaluates to the Integer 42.
        assertEquals(42, new DecimalColumnType(new LiteralValue(ValueKind.NUMBER, "42", Types.INTEGER, null)).evaluate(STMT, null));
        assertNull(DecimalColumnType.DEFAULT.evaluate(STMT, null));
    }

    @Test
    public void scalarSubqueryTypeRunsASchemaOnlyCloneWhenTheColumnIsUnknown() throws Exception {
        SelectStatement select = new SelectStatement(new SchemaRequest("Profiles"), null);
        select.getColumns().add(new ColumnReference("x"));
        ColumnResolvingExpression e = new ColumnResolvingExpression(new SubqueryNode(new QueryHolder(select)));
        // The context already knows column x, so its type is used and no query runs, which is why
        // no connection is needed.
        assertEquals(Types.INTEGER, e.getType(new Ctx(false, null, TestRows.ints("x"))).dataType);

        List<QueryCommand> commands = new ArrayList<QueryCommand>();
        TestRows schema = new TestRows(TestRows.ints("x"));
        DriverConnection conn = new DriverConnection() {
            public String getProperty(String n) { return null; }
            public QueryExecutor getExecutor() {
                // Acts as the executor: it records each command, checks that flags is 2 and
                // returns schema rows that describe x.
                return (cmd, options, flags) -> {
                    assertEquals(2, flags);
                    commands.add(cmd);
                    return schema;
                };
            }
        };
        e = new ColumnResolvingExpression(new SubqueryNode(new QueryHolder(select)));
        // The context now has no columns, so typing runs exactly one command through the
        // connection.
        assertEquals(Types.INTEGER, e.getType(new Ctx(false, conn)).dataType);
        assertEquals(1, commands.size());
        SelectStatement sent = commands.get(0).getRequest().getDefinition().getSelect();
        // The command carries a copy of the select marked SCHEMA_ONLY with maxRows 1; the caller's
        // select keeps FULL, and the returned rows are closed afterwards.
        assertNotSame(select, sent);
        assertEquals(EntityContext.SCHEMA_ONLY, sent.getContext());
        assertEquals(EntityContext.FULL, select.getContext());
        assertEquals(1, commands.get(0).getRequest().getMaxRows());
        assertTrue(schema.closed);

        select.getColumns().add(new ColumnReference("y"));
        // With two selected columns the subquery has no single type, so the result is null.
        assertNull(new ColumnResolvingExpression(new SubqueryNode(new QueryHolder(select))).getType(new Ctx(false, conn)));
    }

    @Test
    public void scalarSubqueryTypeComesFromTheColumnFileThroughTheConnection() throws Exception {
        // Opens the driver through DriverManager; the type of Email then comes through a session
        // built from the connection's settings.
        KlaviyoConnection c = (KlaviyoConnection) DriverManager.getConnection("jdbc:klaviyo:APIKey=abc");
        Ctx context = new Ctx(false, new KlaviyoSession(c.getSettings()));
        SelectStatement select = new SelectStatement(new SchemaRequest("Profiles"), null);
        select.getColumns().add(new ColumnReference("Email"));
        assertEquals(Types.VARCHAR, new ColumnResolvingExpression(new SubqueryNode(new QueryHolder(select))).getType(context).dataType);
        select.getColumns().set(0, new ColumnReference("Nope"));
        try {
            // A column that the table lacks raises an error naming that column.
            new ColumnResolvingExpression(new SubqueryNode(new QueryHolder(select))).getType(context);
            fail();
        } catch (QueryException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Unable to find the column 'Nope'"));
        }
    }

    private static SelectNode limited(SelectNode parent, int limit, int offset) {
        // The same limit value goes into the LimitExpression literal and into the limit argument.
        return new SelectNode(parent, new LimitExpression(lit(Types.INTEGER, limit)), limit, offset);
    }

    /**
     * Runs LimitingSelect on the child, checks that it hands back the child itself, then returns
     * the LIMIT it set on the parent, if any.
     */
    private static LimitExpression parentLimit(QueryOptions o, SelectNode child) throws Exception {
        o.node = child;
        assertSame(child, new LimitingSelect(o).buildNode(o, null));
        return ((SelectNode) child.getParent().get()).limit;
    }

    @Test
    public void derivedLimitGivesTheParentOffsetPlusLimit() throws Exception {
        SelectNode parent = new SelectNode(null, null, -1, -1);
        // Offset 20 plus limit 10 gives the parent LIMIT 30, and offset 0 with limit 5 gives 5.
        assertEquals(30, parentLimit(new QueryOptions(), limited(parent, 10, 20)).count.value);
        assertEquals(5, parentLimit(new QueryOptions(), limited(new SelectNode(null, null, -1, -1), 5, 0)).count.value);
        // Nothing is pushed to the parent when the offset is -1, when the limit is 0, or when the
        // options already hold an explicit LIMIT clause.
        assertNull(parentLimit(new QueryOptions(), limited(new SelectNode(null, null, -1, -1), 10, -1)));
        assertNull(parentLimit(new QueryOptions(), limited(new SelectNode(null, null, -1, -1), 0, 20)));
        QueryOptions explicit = new QueryOptions();
        explicit.clauses.put(ErrorCode.Limit, "LIMIT 10");
        assertNull(parentLimit(explicit, limited(new SelectNode(null, null, -1, -1), 10, 20)));
        // With no node in the options, buildNode returns null.
        assertNull(new LimitingSelect(new QueryOptions()).buildNode(new QueryOptions(), null));
    }

    @Test
    public void utcTimeBecomesA24HourFormatCall() throws Exception {
        UtcTimeFormatRewriter r = new UtcTimeFormatRewriter();
        FunctionCall utc = new FunctionCall("utc_time", new ExpressionList<ParseNode>());
        // Matches UTC_TIME in any case, but only with no arguments; other functions and a string
        // literal with the same text do not match.
        assertTrue(r.matches(utc));
        ExpressionList<ParseNode> one = new ExpressionList<ParseNode>();
        one.add(lit(Types.INTEGER, 3));
        assertFalse(r.matches(new FunctionCall("UTC_TIME", one)));
        FunctionCall now = new FunctionCall("NOW", new ExpressionList<ParseNode>());
        assertFalse(r.matches(now));
        assertFalse(r.matches(lit(Types.VARCHAR, "UTC_TIME")));

        FunctionCall out = (FunctionCall) r.rewrite(utc);
        // The call becomes FORMAT over SYSUTCDATETIME with a 24-hour pattern, and it has no target
        // because the original had none.
        assertEquals("FORMAT(SYSUTCDATETIME(), 'HH:mm:ss')", out.toString());
        assertFalse(out.hasTarget());
        ParseNode target = new ColumnReference("t");
        // A target on the original call is carried over as the same object, and a node that does
        // not match is returned unchanged.
        assertSame(target, ((FunctionCall) r.rewrite(new FunctionCall("UTC_TIME", target, new ExpressionList<ParseNode>()))).getTarget());
        assertSame(now, r.rewrite(now));
    }
}
