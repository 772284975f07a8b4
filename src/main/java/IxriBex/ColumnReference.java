/*
 * Reads one result column, named at construction, from the current row. The name is resolved
 * against the execution context on every evaluate and getType call, and the index of the
 * definition found picks the cursor value.
 */
package IxriBex;

/** A reference to a result column by name. */
public class ColumnReference extends Expression {
    private final String name;

    public ColumnReference(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    private ColumnDefinition column(ExecutionContext context) throws QueryException {
        ColumnDefinition column = context.findColumn(this);
        // A name that cannot be resolved raises an SQL-category error quoting the name, instead of
        // yielding a null value.
        if (column == null) {
            throw ErrorFactory.createFormatted(ErrorCategory.SQL, "Unable to find the '{0}' column.", new Object[] {name});
        }
        return column;
    }

    @Override
    public Object evaluate(ExecutionContext context, QueryContext cursor) throws Exception {
        return cursor.getValue(column(context).getIndex());
    }

    @Override
    public TypeInfo getType(ExecutionContext context) throws Exception {
        ColumnDefinition column = column(context);
        return new TypeInfo(column.getType(), column.getType(), column.getPrecision(), column.getScale());
    }

    @Override
    public boolean isConstant() {
        return false;
    }

    @Override
    public String toString() {
        return SqlBuilder.quoteIdentifier(name);
    }
}
