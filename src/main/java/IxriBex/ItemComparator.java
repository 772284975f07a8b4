package IxriBex;

import java.math.BigDecimal;

/**
 * The engine's comparison context: orders values with nulls first, numbers by value whatever their
 * class, and other values by their natural order (text when the classes differ).
 */
class ItemComparator {
    private final Object session;

    ItemComparator(Object session) {
        this.session = session;
    }

    /** The session the comparisons run for (for traces); may be null. */
    public Object getSession() {
        return session;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    /** The SQL comparison of two values: null when either is null, else TRUE or FALSE. */
    public Boolean compare(Object a, Object b, ComparisonOperator op) {
        if (a == null || b == null) {
            return null;
        }
        int c = compare(a, b);
        switch (op) {
            case EQUAL: return c == 0;
            case NOT_EQUAL: return c != 0;
            case SMALLER: return c < 0;
            case SMALLER_EQUAL: return c <= 0;
            case BIGGER: return c > 0;
            case BIGGER_EQUAL: return c >= 0;
            default: throw new IllegalArgumentException("The operator " + op + " does not compare two values.");
        }
    }
}
