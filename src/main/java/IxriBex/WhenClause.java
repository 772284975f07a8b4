package IxriBex;

/** One WHEN ... THEN ... of a CASE. */
class WhenClause extends Expression {
    /** What evaluate returns when the condition does not hold. */
    public static final Object NO_MATCH = new Object();

    private final Expression condition;
    private final Expression result;

    WhenClause(Expression condition, Expression result) {
        this.condition = condition;
        this.result = result;
    }

    public Expression getCondition() {
        return condition;
    }

    public Expression getResult() {
        return result;
    }

    /** The result when the condition is TRUE; NO_MATCH when it is FALSE or null. */
    @Override
    public Object evaluate(ExecutionContext context, QueryContext cursor) throws Exception {
        return Boolean.TRUE.equals(condition.evaluate(context, cursor)) ? result.evaluate(context, cursor) : NO_MATCH;
    }

    @Override
    public TypeInfo getType(ExecutionContext context) throws Exception {
        return result.getType(context);
    }

    @Override
    public boolean isConstant() throws Exception {
        return condition.isConstant() && result.isConstant();
    }
}
