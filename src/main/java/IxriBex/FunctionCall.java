/*
 * Holds a parsed function call, with an optional target and its arguments, so that a translation
 * rule can rewrite it into another dialect; evaluate and getType each throw EvaluationException,
 * and isConstant is false.
 */
package IxriBex;

/**
 * A function call, kept for translation into another dialect: it is not evaluated or typed
 * locally.
 */
class FunctionCall extends Expression {
    private final String name;
    /**
     * Null for a plain call; when set, toString prints it before the name, followed by a dot.
     */
    private final ParseNode target;
    private final ExpressionList<ParseNode> args;

    FunctionCall(String name, ExpressionList<ParseNode> args) {
        this(name, null, args);
    }

    FunctionCall(String name, ParseNode target, ExpressionList<ParseNode> args) {
        this.name = name;
        this.target = target;
        this.args = args;
    }

    @Override
    public String getName() {
        return name;
    }

    public ParseNode getTarget() {
        return target;
    }

    @Override
    public boolean hasTarget() {
        return target != null;
    }

    public ExpressionList<ParseNode> getArguments() {
        return args;
    }

    @Override
    public Object evaluate(ExecutionContext context, QueryContext cursor) throws Exception {
        throw new EvaluationException(0, "The function " + name + " is not evaluated locally.");
    }

    @Override
    public TypeInfo getType(ExecutionContext context) throws Exception {
        throw new EvaluationException(0, "The function " + name + " is not typed locally.");
    }

    @Override
    public boolean isConstant() {
        return false;
    }

    @Override
    public String toString() {
        // Example: target t, name f and args a and b print as t.f(a, b).
        return (target == null ? "" : target + ".") + name + "(" + ExpressionPrinter.instance().print(args) + ")";
    }
}
