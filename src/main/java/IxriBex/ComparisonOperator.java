package IxriBex;

/** The comparison of a WHERE condition. */
public enum ComparisonOperator {
    EQUAL, SMALLER, SMALLER_EQUAL, BIGGER, BIGGER_EQUAL, LIKE, IN, CONTAINS, NOT_EQUAL
}
