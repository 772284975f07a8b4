package IxriBex;

/** An AND or OR of two conditions; a chain a AND b AND c is And(And(a, b), c). */
public class LogicalNode implements ParseNode {
    private final LogicalOperator operator;
    private final ParseNode left;
    private final ParseNode right;

    public LogicalNode(LogicalOperator operator, ParseNode left, ParseNode right) {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    public LogicalOperator getOperator() {
        return operator;
    }

    public ParseNode getLeft() {
        return left;
    }

    public ParseNode getRight() {
        return right;
    }
}
