package IxriBex;

/** A scalar subquery: its value is the first column of its first row, or null. */
abstract class SubqueryExpression extends Expression {
    protected final SubqueryNode node;
    protected TypeInfo resolvedType;

    protected SubqueryExpression(SubqueryNode node) {
        this.node = node;
    }

    @Override
    public Object evaluate(ExecutionContext context, QueryContext cursor) throws Exception {
        DriverConnection connection = context.getConnection();
        SelectStatement select = ((QueryHolder) node.getQuery()).getSelect();
        QueryContext rows = connection.getExecutor().execute(
            new QueryCommand(connection, new QueryRequest(new DataSourceDefinition(select), 1)), null, 0);
        try {
            return rows.next() ? rows.getValue(0) : null;
        } finally {
            rows.close();
        }
    }

    @Override
    public boolean isConstant() {
        return false;
    }
}
