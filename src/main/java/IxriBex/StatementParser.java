/*
 * Parses SQL text with JSqlParser into a RequestContext. parse accepts a single-table SELECT,
 * hands INSERT, UPDATE and DELETE to write, and rejects every other shape with a QueryException.
 * Both paths turn the WHERE into nodes through toNode, which builds LogicalNode for AND and OR,
 * and ComparisonNode through comparison and in, falling back to a SqlCondition holding the
 * expression's text. value resolves literals and ? placeholders against the bound parameter list,
 * and text turns the result into filter text, so values reach the context as strings rather than
 * as SQL.
 */
package IxriBex;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.BooleanValue;
import net.sf.jsqlparser.expression.DateTimeLiteralExpression;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.SignedExpression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.GreaterThan;
import net.sf.jsqlparser.expression.operators.relational.GreaterThanEquals;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.MinorThan;
import net.sf.jsqlparser.expression.operators.relational.MinorThanEquals;
import net.sf.jsqlparser.expression.operators.relational.ParenthesedExpressionList;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Values;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.statement.update.UpdateSet;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns SQL text into the statement the request builders take: a SELECT of columns (or *) from
 * one table, its WHERE as LogicalNode / ComparisonNode / SqlCondition, ORDER BY and LIMIT.
 * [Brackets], "quotes" and `backticks` around names are allowed. A ? takes its bound value before
 * the WHERE is turned into nodes; the values never become SQL text.
 */
public class StatementParser {
    /** What value() gives for an expression that is not a literal or a bound parameter. */
    static final Object NOT_A_VALUE = new Object();

    public static RequestContext parse(String sql, List<Object> parameters) throws QueryException {
        net.sf.jsqlparser.statement.Statement statement;
        try {
            // Square-bracket quotation has to be switched on for [name] identifiers to parse at
            // all; unquote later strips whatever delimiters remain on the names.
            statement = CCJSqlParserUtil.parse(sql, p -> p.withSquareBracketQuotation(true));
        } catch (JSQLParserException e) {
            // The underlying cause's message is preferred when there is one, and only its first
            // line goes into the error.
            String cause = e.getCause() != null ? e.getCause().getMessage() : e.getMessage();
            throw new QueryException("", "Unable to parse the SQL statement: " + cause.split("\n")[0], e);
        }
        // Write statements are dispatched before the PlainSelect check because none of them is a
        // select.
        if (statement instanceof Insert || statement instanceof Update || statement instanceof Delete) {
            return write(statement, parameters);
        }
        // Anything else, such as a UNION or a parenthesised select, stops here.
        if (!(statement instanceof PlainSelect)) {
            throw new QueryException(0, ErrorCategory.SQL, "Only SELECT statements are supported: " + sql);
        }
        PlainSelect s = (PlainSelect) statement;
        // Every clause the request cannot express is rejected; a LIMIT passes only without an
        // offset, so LIMIT 10 is accepted while LIMIT 10 OFFSET 5 throws.
        if (!(s.getFromItem() instanceof Table) || s.getJoins() != null || s.getGroupBy() != null || s.getHaving() != null
                || s.getDistinct() != null || s.getOffset() != null || s.getFetch() != null || s.getTop() != null
                || (s.getLimit() != null && s.getLimit().getOffset() != null)) {
            throw new QueryException(0, ErrorCategory.SQL, "Only a SELECT of columns from one table, with WHERE, ORDER BY and LIMIT, is supported: " + sql);
        }
        RequestContext context = new RequestContext();
        // The context carries its own copy of the bound values next to the nodes built from them.
        context.getParameters().addAll(parameters);
        context.setTableName(unquote(((Table) s.getFromItem()).getName()));
        // SELECT * gives one item named "*", and SELECT [a] AS x gives item a with alias x; an
        // expression such as COUNT(*) or a + 1 throws.
        for (net.sf.jsqlparser.statement.select.SelectItem<?> item : s.getSelectItems()) {
            net.sf.jsqlparser.expression.Expression e = item.getExpression();
            if (e instanceof AllColumns) {
                context.getItems().add(new SelectItem("*", null));
            } else if (e instanceof Column) {
                String alias = item.getAlias() == null ? null : unquote(item.getAlias().getName());
                context.getItems().add(new SelectItem(unquote(((Column) e).getColumnName()), alias));
            } else {
                throw new QueryException(0, ErrorCategory.SQL, "Only columns can be selected: " + e);
            }
        }
        if (s.getWhere() != null) {
            // Both the parsed expression and its node tree are stored, since the tree may hold
            // SqlCondition leaves that keep only text.
            context.setCondition(s.getWhere());
            context.setWhere(toNode(s.getWhere(), parameters));
        }
        // A missing ORDER BY list counts as empty; an item with no ASC or DESC gives Asc, since
        // JSqlParser's isAsc defaults to true.
        for (OrderByElement o : s.getOrderByElements() == null ? new ArrayList<OrderByElement>() : s.getOrderByElements()) {
            if (!(o.getExpression() instanceof Column)) {
                throw new QueryException(0, ErrorCategory.SQL, "Only columns can be ordered by: " + o);
            }
            String column = unquote(((Column) o.getExpression()).getColumnName());
            context.getOrderBy().add(new OrderByItem(column, o.isAsc() ? SortDirection.Asc : SortDirection.Desc));
        }
        if (s.getLimit() != null) {
            // The row count may be a literal or a ?: LIMIT 10 becomes 10, while LIMIT 2.5 fails
            // longValueExact and a ? bound to "abc" fails the BigDecimal constructor, both ending
            // in the QueryException below.
            Object n = value(s.getLimit().getRowCount(), parameters);
            try {
                context.setLimit(new BigDecimal(String.valueOf(n)).longValueExact());
            } catch (RuntimeException e) {
                throw new QueryException(0, ErrorCategory.SQL, "LIMIT takes a whole number: " + s.getLimit());
            }
        }
        return context;
    }

    /**
     * An INSERT of one VALUES row with its column list, an UPDATE's SET, a DELETE: the table, the
     * column values (literals or bound ?, as text) and the WHERE.
     */
    private static RequestContext write(net.sf.jsqlparser.statement.Statement statement, List<Object> parameters) throws QueryException {
        RequestContext context = new RequestContext();
        context.getParameters().addAll(parameters);
        List<Column> columns = new ArrayList<Column>();
        List<net.sf.jsqlparser.expression.Expression> values = new ArrayList<net.sf.jsqlparser.expression.Expression>();
        net.sf.jsqlparser.expression.Expression where = null;
        Table table;
        if (statement instanceof Insert) {
            Insert insert = (Insert) statement;
            // An INSERT ... SELECT has no Values, so row stays null and the statement is rejected.
            ExpressionList<?> row = insert.getSelect() instanceof Values ? ((Values) insert.getSelect()).getExpressions() : null;
            // A row element that is itself a parenthesised list, as each row of a multi-row VALUES
            // is, is rejected, and so is an INSERT without a column list.
            if (insert.getColumns() == null || row == null || row.stream().anyMatch(e -> e instanceof ParenthesedExpressionList)) {
                throw new QueryException(0, ErrorCategory.SQL, "Only an INSERT of one VALUES row with its column list is supported: " + statement);
            }
            context.setOperation(Operation.INSERT);
            table = insert.getTable();
            columns.addAll(insert.getColumns());
            values.addAll(row);
        } else if (statement instanceof Update) {
            context.setOperation(Operation.UPDATE);
            table = ((Update) statement).getTable();
            // Each SET group adds its columns and its values in step; SET (a, b) = (1, 2) adds two
            // of each, and a group whose counts differ is caught by the size check below.
            for (UpdateSet set : ((Update) statement).getUpdateSets()) {
                columns.addAll(set.getColumns());
                values.addAll(set.getValues());
            }
            where = ((Update) statement).getWhere();
        } else {
            // A DELETE adds no columns, so its value map stays empty and only the WHERE is filled.
            context.setOperation(Operation.DELETE);
            table = ((Delete) statement).getTable();
            where = ((Delete) statement).getWhere();
        }
        // INSERT INTO t (a, b) VALUES (1), for example, fails here.
        if (columns.size() != values.size()) {
            throw new QueryException(0, ErrorCategory.SQL, "Each column takes one value: " + statement);
        }
        context.setTableName(unquote(table.getName()));
        for (int i = 0; i < columns.size(); i++) {
            // Each value must be a literal or a bound ?; NULL is stored as a null entry, others as
            // text, so 'x' gives "x", 1.50 gives "1.50" and a ? bound to true gives "true".
            Object v = value(values.get(i), parameters);
            if (v == NOT_A_VALUE) {
                throw new QueryException(0, ErrorCategory.SQL, "Only literals and ? can be written: " + values.get(i));
            }
            context.getValues().put(unquote(columns.get(i).getColumnName()), v == null ? null : text(v));
        }
        // The WHERE of an UPDATE or DELETE goes through the same conversion as a SELECT's; without
        // one, neither condition nor node is set.
        if (where != null) {
            context.setCondition(where);
            context.setWhere(toNode(where, parameters));
        }
        return context;
    }

    private static ParseNode toNode(net.sf.jsqlparser.expression.Expression e, List<Object> params) throws QueryException {
        // (a = 1) is unwrapped to its single expression, so the brackets do not push it into a
        // SqlCondition; a list of several items falls through.
        if (e instanceof ParenthesedExpressionList && ((ParenthesedExpressionList<?>) e).size() == 1) {
            return toNode(((ParenthesedExpressionList<?>) e).get(0), params);
        }
        // AND and OR recurse on both sides and keep the tree's shape: a = 1 AND (b = 2 OR c = 3)
        // gives And(a = 1, Or(b = 2, c = 3)).
        if (e instanceof AndExpression || e instanceof OrExpression) {
            BinaryExpression b = (BinaryExpression) e;
            return new LogicalNode(e instanceof AndExpression ? LogicalOperator.And : LogicalOperator.Or,
                    toNode(b.getLeftExpression(), params), toNode(b.getRightExpression(), params));
        }
        // Only these five operators map; <> and any other expression leave op null.
        ComparisonOperator op = e instanceof EqualsTo ? ComparisonOperator.EQUAL : e instanceof MinorThan ? ComparisonOperator.SMALLER
                : e instanceof MinorThanEquals ? ComparisonOperator.SMALLER_EQUAL : e instanceof GreaterThan ? ComparisonOperator.BIGGER
                : e instanceof GreaterThanEquals ? ComparisonOperator.BIGGER_EQUAL : null;
        ParseNode node = null;
        if (op != null) {
            BinaryExpression b = (BinaryExpression) e;
            // The sides are first tried as column op value and then mirrored: for 5 < a the first
            // try fails because the left side is not a Column, and the second gives a BIGGER with
            // column a and value "5".
            node = comparison(op, b.getLeftExpression(), b.getRightExpression(), params);
            if (node == null) {
                node = comparison(mirror(op), b.getRightExpression(), b.getLeftExpression(), params);
            }
        } else if (e instanceof LikeExpression) {
            LikeExpression like = (LikeExpression) e;
            // Only a plain LIKE qualifies; NOT LIKE, ILIKE and any form with ESCAPE end as a
            // SqlCondition.
            if (!like.isNot() && like.getLikeKeyWord() == LikeExpression.KeyWord.LIKE && like.getEscape() == null) {
                node = comparison(ComparisonOperator.LIKE, like.getLeftExpression(), like.getRightExpression(), params);
            }
        } else if (e instanceof InExpression) {
            // in returns null for shapes it cannot express, which then fall back to a SqlCondition
            // below.
            node = in((InExpression) e, params);
        } else if (e instanceof Function && "CONTAINS".equalsIgnoreCase(((Function) e).getName())
                && ((Function) e).getParameters() != null && ((Function) e).getParameters().size() == 2) {
            // CONTAINS(col, 'x') with exactly two arguments becomes a CONTAINS comparison; with
            // any other argument count it stays text.
            ExpressionList<?> args = ((Function) e).getParameters();
            node = comparison(ComparisonOperator.CONTAINS, args.get(0), args.get(1), params);
        }
        // Anything unmatched keeps its SQL text, such as a <> 1 or a IS NULL.
        return node != null ? node : new SqlCondition(e.toString());
    }

    /** column op value, or null when the sides are not a column and a non-null value. */
    private static ParseNode comparison(ComparisonOperator op, net.sf.jsqlparser.expression.Expression column,
                                        net.sf.jsqlparser.expression.Expression value, List<Object> params) throws QueryException {
        // The value side is resolved before the column check, so an unbound ? throws even on a try
        // whose other side is not a column, as in 1 = ?.
        Object v = value(value, params);
        // A NULL literal also gives null, so a = NULL ends as a SqlCondition rather than a
        // comparison.
        if (!(column instanceof Column) || v == NOT_A_VALUE || v == null) {
            return null;
        }
        return new ComparisonNode(op, unquote(((Column) column).getColumnName()), text(v), null);
    }

    private static ParseNode in(InExpression e, List<Object> params) throws QueryException {
        // NOT IN, a left side that is not a column, or a right side that is not an expression list
        // such as a subquery, all give null.
        if (e.isNot() || !(e.getLeftExpression() instanceof Column) || !(e.getRightExpression() instanceof ExpressionList)) {
            return null;
        }
        List<String> values = new ArrayList<String>();
        // Every item must resolve to a non-null literal or bound ?; a single failure, as in a IN
        // (1, NULL), drops the whole IN to a SqlCondition, while a IN (1, 'x') gives the list "1",
        // "x".
        for (Object item : (ExpressionList<?>) e.getRightExpression()) {
            Object v = value((net.sf.jsqlparser.expression.Expression) item, params);
            if (v == NOT_A_VALUE || v == null) {
                return null;
            }
            values.add(text(v));
        }
        // Unlike comparison, the single-value slot stays null and the list slot carries the
        // values.
        return new ComparisonNode(ComparisonOperator.IN, unquote(((Column) e.getLeftExpression()).getColumnName()), null, values);
    }

    private static ComparisonOperator mirror(ComparisonOperator op) {
        // Swapping the sides flips the direction, so 5 <= a becomes a >= 5; EQUAL falls to the
        // default unchanged because it reads the same both ways.
        switch (op) {
            case SMALLER: return ComparisonOperator.BIGGER;
            case SMALLER_EQUAL: return ComparisonOperator.BIGGER_EQUAL;
            case BIGGER: return ComparisonOperator.SMALLER;
            case BIGGER_EQUAL: return ComparisonOperator.SMALLER_EQUAL;
            default: return op;
        }
    }

    /**
     * The value of a literal (String, BigDecimal, Boolean, or null for NULL) or of a bound ?
     * (as bound); NOT_A_VALUE for anything else.
     */
    static Object value(net.sf.jsqlparser.expression.Expression e, List<Object> params) throws QueryException {
        if (e instanceof StringValue) {
            // getNotExcapedValue undoes doubled quotes, so 'O''Brien' yields O'Brien.
            return ((StringValue) e).getNotExcapedValue();
        }
        if (e instanceof LongValue || e instanceof DoubleValue) {
            // Building from the literal's text keeps its digits and scale, so 1.50 stays 1.50.
            return new BigDecimal(e.toString());
        }
        if (e instanceof SignedExpression) {
            Object v = value(((SignedExpression) e).getExpression(), params);
            // -5 becomes -5 and +5 stays 5; a sign on anything but a numeric literal, including a
            // ? whose bound value is not a BigDecimal, gives NOT_A_VALUE.
            return v instanceof BigDecimal ? (((SignedExpression) e).getSign() == '-' ? ((BigDecimal) v).negate() : v) : NOT_A_VALUE;
        }
        if (e instanceof NullValue) {
            return null;
        }
        if (e instanceof BooleanValue) {
            return ((BooleanValue) e).getValue();
        }
        if (e instanceof DateTimeLiteralExpression) {
            // The literal's quoted text has its single quotes removed, leaving only the value
            // between them.
            return ((DateTimeLiteralExpression) e).getValue().replace("'", "");
        }
        if (e instanceof JdbcParameter) {
            // JDBC placeholders are numbered from 1, so parameter i takes params[i - 1]; with two
            // values bound, parameter 3 throws.
            int i = ((JdbcParameter) e).getIndex();
            if (i < 1 || i > params.size()) {
                throw new QueryException(0, ErrorCategory.SQL, "No value is bound to parameter " + i + ".");
            }
            return params.get(i - 1);
        }
        // Columns, functions and arithmetic land here, and the sentinel lets callers tell them
        // apart from a NULL literal, which gives null.
        return NOT_A_VALUE;
    }

    /** A value as filter text: numbers plain, JDBC dates and times in ISO form. */
    static String text(Object v) {
        if (v instanceof BigDecimal) {
            // toPlainString avoids exponent notation, so 1E+3 gives "1000".
            return ((BigDecimal) v).toPlainString();
        }
        // This check has to come before the java.util.Date one: java.sql.Date and Time extend it
        // but their toInstant throws UnsupportedOperationException, while their toString gives the
        // JDBC escape form.
        if (v instanceof java.sql.Date || v instanceof java.sql.Time) {
            return v.toString();
        }
        if (v instanceof java.util.Date) {
            // Any other java.util.Date, such as a Timestamp, becomes an ISO-8601 instant in UTC
            // ending in Z.
            return ((java.util.Date) v).toInstant().toString();
        }
        // Strings come back unchanged and other values through toString, so Boolean true gives
        // "true".
        return String.valueOf(v);
    }

    static String unquote(String name) {
        // One matching pair of delimiters is stripped, so [a b] gives a b; a mismatched pair, a
        // single character or null is returned as it is.
        if (name != null && name.length() >= 2) {
            char a = name.charAt(0);
            char z = name.charAt(name.length() - 1);
            if ((a == '[' && z == ']') || (a == '"' && z == '"') || (a == '`' && z == '`')) {
                return name.substring(1, name.length() - 1);
            }
        }
        return name;
    }
}
