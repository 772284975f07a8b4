package IxriBex;

/** A SELECT in the query plan, with its row limit and offset (-1: none). */
class SelectNode extends Node {
    private final Expression expression;
    private final int rowLimit;
    private final int offset;
    LimitExpression limit;

    /** expression is what the select computes; a LimitExpression makes it a LIMIT step. */
    SelectNode(Node parent, Expression expression, int rowLimit, int offset) {
        super(parent);
        this.expression = expression;
        this.rowLimit = rowLimit;
        this.offset = offset;
    }

    public Expression getExpression() {
        return expression;
    }

    public int getRowLimit() {
        return rowLimit;
    }

    public int getOffset() {
        return offset;
    }

    /** Limits the rows this select fetches. */
    public void setLimit(LimitExpression limit) {
        this.limit = limit;
    }
}
