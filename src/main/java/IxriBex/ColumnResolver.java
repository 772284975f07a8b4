package IxriBex;

import java.sql.Types;

/** Column rules the request builders share: which operators a column takes, its body type. */
public class ColumnResolver {

    /**
     * spec is the column's other:supportedoperators, a comma list of symbols (=, <, <=, >, >=,
     * LIKE, IN, CONTAINS) or operator names, matched trimmed and ignoring case. A column without
     * a list takes every operator; other:filterable alone decides then.
     */
    public static boolean supportsOperator(String spec, ComparisonOperator op) {
        if (StringUtils.isEmpty(spec)) {
            return true;
        }
        String symbol = symbol(op);
        for (String token : StringUtils.split(spec, ",")) {
            if (token.equalsIgnoreCase(symbol) || token.equalsIgnoreCase(op.name())) {
                return true;
            }
        }
        return false;
    }

    private static String symbol(ComparisonOperator op) {
        switch (op) {
            case EQUAL: return "=";
            case SMALLER: return "<";
            case SMALLER_EQUAL: return "<=";
            case BIGGER: return ">";
            case BIGGER_EQUAL: return ">=";
            case NOT_EQUAL: return "<>";
            default: return op.name();
        }
    }

    /** Booleans and numbers get their JSON types; every other SQL type gets the fallback. */
    public static int resolveType(int sqlType, int fallback) {
        switch (sqlType) {
            case Types.BOOLEAN:
            case Types.BIT:
                return RequestBodyType.BOOLEAN;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.NUMERIC:
            case Types.DECIMAL:
                return RequestBodyType.NUMBER;
            default:
                return fallback;
        }
    }

    /** A catalog writer writes only to a writer it was given. */
    public static boolean isEnabled(ResultWriter writer) {
        return writer != null;
    }
}
