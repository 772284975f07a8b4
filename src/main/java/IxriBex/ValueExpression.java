package IxriBex;

/** An expression evaluated within a statement (literals and parameters). */
abstract class ValueExpression {
    public abstract Object evaluate(StatementContext stmt, QueryContext cursor) throws Exception;

    public abstract TypeInfo getType(StatementContext stmt) throws Exception;

    public abstract boolean isConstant() throws Exception;
}
