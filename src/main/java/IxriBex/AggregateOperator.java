package IxriBex;

/** An aggregate over a column of the rows its child operator produces. */
abstract class AggregateOperator {
    protected final OperatorNode child;
    protected final ColumnDefinition column;
    private final ItemComparator context;

    AggregateOperator(OperatorNode child, ColumnDefinition column, ItemComparator context) {
        this.child = child;
        this.column = column;
        this.context = context;
    }

    /** Folds one row's value (result) into the running item and returns it. */
    protected abstract Item accumulate(AggregateItem item, Item result) throws Exception;

    /** True when the aggregate can run. */
    public abstract boolean isEnabled();

    protected ItemComparator getContext() {
        return context;
    }
}
