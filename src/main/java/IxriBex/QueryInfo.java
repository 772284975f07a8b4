package IxriBex;

/** Facts about the query being evaluated. */
class QueryInfo {
    private final boolean pushedDown;

    QueryInfo(boolean pushedDown) {
        this.pushedDown = pushedDown;
    }

    /** True when the source computed the expressions, so their values are read from its columns. */
    public boolean isPushedDown() {
        return pushedDown;
    }
}
