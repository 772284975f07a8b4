package IxriBex;

/** A node of a SQL expression that can be typed and evaluated against a row. */
public abstract class Expression implements ParseNode {
    /** The value for the cursor's current row. */
    public abstract Object evaluate(ExecutionContext context, QueryContext cursor) throws Exception;

    public abstract TypeInfo getType(ExecutionContext context) throws Exception;

    /** True when the value does not depend on the row. */
    public abstract boolean isConstant() throws Exception;

    /** The expression's name (a column or function name), or null. */
    public String getName() {
        return null;
    }

    /** True when the expression is applied to a target, as in target.function(). */
    public boolean hasTarget() {
        return false;
    }
}
