/*
 * Adapts a parsed LIMIT literal to the expression interface, taking value and type straight from
 * that literal.
 */
package IxriBex;

/** LIMIT n: its value is the literal row count. */
class LimitExpression extends Expression {
    final Literal count;

    LimitExpression(Literal count) {
        this.count = count;
    }

    @Override
    public Object evaluate(ExecutionContext context, QueryContext cursor) {
        // The cursor is ignored, so every row sees the same count.
        return count.value;
    }

    @Override
    public TypeInfo getType(ExecutionContext context) {
        return count.getType(context);
    }

    @Override
    public boolean isConstant() {
        return true;
    }
}
