package IxriBex;

/** A table as the SQL generator sees it. */
class TableContext {
    private final OperatorSet operators = new OperatorSet();

    OperatorSet getOperators() {
        return operators;
    }
}
