/*
 * Decides, one row at a time, whether rows read from an API page satisfy a parsed jsqlparser WHERE
 * condition, using SQL three-valued logic. test stores the row index in a field and then walks the
 * expression through truth. truth recurses into the logical operators and calls value for each
 * operand. value reads column values from the shared PageRows at the stored index, or resolves
 * literals and parameters through StatementParser. compare orders operands, and like turns LIKE
 * patterns into regular expressions; any expression shape truth does not recognise raises a
 * QueryException.
 */
package IxriBex;

import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.ExpressionVisitorAdapter;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.NotExpression;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.Between;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.GreaterThan;
import net.sf.jsqlparser.expression.operators.relational.GreaterThanEquals;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.IsNullExpression;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.MinorThan;
import net.sf.jsqlparser.expression.operators.relational.MinorThanEquals;
import net.sf.jsqlparser.expression.operators.relational.NotEqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ParenthesedExpressionList;
import net.sf.jsqlparser.schema.Column;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Evaluates a WHERE on one row read from the API, for the conditions the request did not send:
 * AND, OR, NOT, comparisons, [NOT] LIKE, [NOT] IN, IS [NOT] NULL, [NOT] BETWEEN and CONTAINS,
 * with SQL's unknown for NULL (a row passes only on true). Values compare as numbers, instants or
 * booleans when the row's value is one, else as text.
 */
public class RowCondition {
    /**
     * The bound values that StatementParser.value resolves literal and parameter operands against.
     */
    private final List<Object> parameters;
    private final PageRows rows;
    /**
     * The row index the current test call evaluates. value reads it, so test sets it before truth
     * runs, and one instance holds only one current row at a time.
     */
    private int row;

    public RowCondition(PageRows rows, List<Object> parameters) {
        this.rows = rows;
        this.parameters = parameters;
    }

    public boolean test(net.sf.jsqlparser.expression.Expression condition, int row) throws QueryException {
        this.row = row;
        // Only TRUE passes: false and unknown (null) both reject the row, so a row whose column is
        // NULL fails both a = 1 and NOT (a = 1).
        return Boolean.TRUE.equals(truth(condition));
    }

    /** The names of the columns an expression reads. */
    public static void columns(net.sf.jsqlparser.expression.Expression e, Set<String> names) {
        // Adds the unquoted name of each Column the visitor reaches, at any depth; other nodes add
        // nothing.
        e.accept(new ExpressionVisitorAdapter<Void>() {
            @Override
            public <S> Void visit(Column column, S context) {
                names.add(StatementParser.unquote(column.getColumnName()));
                return null;
            }
        }, null);
    }

    private Boolean truth(net.sf.jsqlparser.expression.Expression e) throws QueryException {
        // A parenthesised list with one element is treated as grouping parentheses around a single
        // condition.
        if (e instanceof ParenthesedExpressionList && ((ParenthesedExpressionList<?>) e).size() == 1) {
            return truth(((ParenthesedExpressionList<?>) e).get(0));
        }
        if (e instanceof AndExpression || e instanceof OrExpression) {
            boolean and = e instanceof AndExpression;
            // Both sides are always evaluated, with no short-circuit, so an unsupported condition
            // on either side throws even when the other side would decide the result.
            Boolean a = truth(((BinaryExpression) e).getLeftExpression());
            Boolean b = truth(((BinaryExpression) e).getRightExpression());
            // The dominant value wins whatever the other side is: false for AND, true for OR.
            // Example: FALSE AND NULL gives false and TRUE OR NULL gives true, but TRUE AND NULL
            // gives unknown.
            if (Boolean.valueOf(!and).equals(a) || Boolean.valueOf(!and).equals(b)) {
                return !and;
            }
            return a == null || b == null ? null : and;
        }
        if (e instanceof NotExpression) {
            return not(truth(((NotExpression) e).getExpression()), true);
        }
        if (e instanceof IsNullExpression) {
            IsNullExpression n = (IsNullExpression) e;
            // This test is never unknown: a null operand value makes IS NULL true and IS NOT NULL
            // false.
            return (value(n.getLeftExpression()) == null) != n.isNot();
        }
        if (e instanceof LikeExpression) {
            LikeExpression l = (LikeExpression) e;
            Object v = value(l.getLeftExpression());
            Object p = value(l.getRightExpression());
            // ILIKE matches ignoring case, while plain LIKE is case-sensitive.
            boolean ignoreCase = l.getLikeKeyWord() == LikeExpression.KeyWord.ILIKE;
            String escape = l.getEscape() == null ? null : StatementParser.text(value(l.getEscape()));
            return not(v == null || p == null ? null : like(StatementParser.text(v), StatementParser.text(p), ignoreCase, escape), l.isNot());
        }
        if (e instanceof InExpression && ((InExpression) e).getRightExpression() instanceof ExpressionList) {
            InExpression in = (InExpression) e;
            Object v = value(in.getLeftExpression());
            // Starts unknown for a null left value, else false. An item that cannot be compared
            // makes it unknown unless a match was already found, and any match makes it true.
            // Example: 5 IN (1, NULL) gives unknown, and 5 IN (NULL, 5) gives true.
            Boolean found = v == null ? null : false;
            for (Object item : (ExpressionList<?>) in.getRightExpression()) {
                Integer c = compare(v, value((net.sf.jsqlparser.expression.Expression) item));
                if (c == null) {
                    found = Boolean.TRUE.equals(found) ? true : null;
                } else if (c == 0) {
                    found = true;
                }
            }
            return not(found, in.isNot());
        }
        if (e instanceof Between) {
            Between b = (Between) e;
            Object v = value(b.getLeftExpression());
            Integer low = compare(v, value(b.getBetweenExpressionStart()));
            Integer high = compare(v, value(b.getBetweenExpressionEnd()));
            // Both ends are inclusive: for 5 BETWEEN 1 AND 5, low is 1 and high is 0, so the
            // result is true. NOT flips only a known result.
            return not(low == null || high == null ? null : low >= 0 && high <= 0, b.isNot());
        }
        if (e instanceof Function && "CONTAINS".equalsIgnoreCase(((Function) e).getName())) {
            ExpressionList<?> args = ((Function) e).getParameters();
            Object v = value(args.get(0));
            Object p = value(args.get(1));
            // A case-sensitive substring test on the text of the first two arguments; null in
            // either gives unknown.
            return v == null || p == null ? null : StatementParser.text(v).contains(StatementParser.text(p));
        }
        if (e instanceof BinaryExpression) {
            Integer c = compare(value(((BinaryExpression) e).getLeftExpression()), value(((BinaryExpression) e).getRightExpression()));
            // A comparison whose operands cannot be ordered is unknown; any other binary
            // expression, such as arithmetic, falls through to the exception.
            if (c != null) {
                if (e instanceof EqualsTo) return c == 0;
                if (e instanceof NotEqualsTo) return c != 0;
                if (e instanceof GreaterThan) return c > 0;
                if (e instanceof GreaterThanEquals) return c >= 0;
                if (e instanceof MinorThan) return c < 0;
                if (e instanceof MinorThanEquals) return c <= 0;
            } else if (e instanceof EqualsTo || e instanceof NotEqualsTo || e instanceof GreaterThan
                    || e instanceof GreaterThanEquals || e instanceof MinorThan || e instanceof MinorThanEquals) {
                return null;
            }
        }
        throw new QueryException(0, ErrorCategory.SQL, "This condition is not supported: " + e);
    }

    private static Boolean not(Boolean b, boolean negate) {
        // Negating unknown leaves it unknown, as NOT does in SQL.
        return b == null || !negate ? b : Boolean.valueOf(!b);
    }

    private Object value(net.sf.jsqlparser.expression.Expression e) throws QueryException {
        if (e instanceof Column) {
            // A column operand is read from the shared rows at the index test stored.
            return rows.get(row, StatementParser.unquote(((Column) e).getColumnName()));
        }
        Object v = StatementParser.value(e, parameters);
        // The marker, not null, flags an expression StatementParser cannot turn into a value,
        // because a null here would be evaluated as a SQL NULL operand.
        if (v == StatementParser.NOT_A_VALUE) {
            throw new QueryException(0, ErrorCategory.SQL, "This value is not supported in a condition: " + e);
        }
        return v;
    }

    /** % is any run and _ any one character, except right after the escape character (null: none). */
    static boolean like(String text, String pattern, boolean ignoreCase, String escape) {
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char ch = pattern.charAt(i);
            // The escape must be exactly one character and must not be the last pattern character;
            // it makes the next character literal. With escape \ the pattern a\_% matches a_b but
            // not ab.
            if (escape != null && escape.length() == 1 && ch == escape.charAt(0) && i + 1 < pattern.length()) {
                regex.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
            } else {
                regex.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
            }
        }
        // DOTALL lets % and _ match line breaks, and matches() requires the whole text to fit the
        // pattern.
        return Pattern.compile(regex.toString(), Pattern.DOTALL | (ignoreCase ? Pattern.CASE_INSENSITIVE : 0)).matcher(text).matches();
    }

    /**
     * Compares a row value (or a literal) with another value: as numbers when either is a number,
     * as instants when either is a date, as booleans when either is a boolean, else as text.
     * Null when either is null or the other cannot be read that way.
     */
    static Integer compare(Object a, Object b) {
        if (a == null || b == null) {
            return null;
        }
        try {
            // Both sides are parsed as BigDecimal from their text, which ignores scale, so 1.0
            // equals 1; "abc" against 9 throws NumberFormatException and yields unknown.
            if (a instanceof Number || b instanceof Number) {
                return new BigDecimal(StatementParser.text(a)).compareTo(new BigDecimal(StatementParser.text(b)));
            }
            if (a instanceof java.util.Date || b instanceof java.util.Date) {
                // A DATE is a local midnight, so a date beside it is read in the local zone too.
                boolean utc = !(a instanceof java.sql.Date || b instanceof java.sql.Date);
                // Text beside a Date is parsed by millis; text that does not parse throws
                // QueryException, and the comparison becomes unknown.
                return Long.compare(millis(a, utc), millis(b, utc));
            }
        } catch (NumberFormatException | QueryException e) {
            return null;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            // Any text other than true (ignoring case) reads as false, so "yes" compared with true
            // gives -1, because false orders before true.
            return Boolean.compare(Boolean.parseBoolean(String.valueOf(a)), Boolean.parseBoolean(String.valueOf(b)));
        }
        // Plain text order is case-sensitive and goes character by character, so "10" sorts before
        // "9".
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static long millis(Object v, boolean utc) throws QueryException {
        // A Date supplies its epoch milliseconds directly; any other value goes through
        // DateValue.parse with the chosen zone.
        return v instanceof java.util.Date ? ((java.util.Date) v).getTime() : DateValue.parse(StatementParser.text(v), false, utc).getTime();
    }
}
