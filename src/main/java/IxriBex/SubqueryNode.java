package IxriBex;

/** The parsed query of a subquery. */
class SubqueryNode {
    private final Object query;

    SubqueryNode(Object query) {
        this.query = query;
    }

    /** The query, a QueryHolder for a SELECT. */
    public Object getQuery() {
        return query;
    }
}
