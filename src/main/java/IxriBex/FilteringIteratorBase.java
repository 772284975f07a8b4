package IxriBex;

/** A row iterator over a cursor; subclasses filter or buffer the rows it reads. */
abstract class FilteringIteratorBase {

    /**
     * The base reads rows straight from the cursor it is given, so it keeps none of these; a
     * subclass keeps the ones it needs (the buffering one keeps the comparer).
     */
    FilteringIteratorBase(SessionContext parent, ResultSchema decoder, ColumnDefinitions columns, Transformation transformations,
                          ListenerRegistry listeners, boolean isSynchronized, ItemComparator comparer) throws Exception {
    }

    /** Called when the rows that follow come from the second input. */
    protected void beginFilterPhase() {
    }

    /** Starts over with the given cursor; the base keeps no state of its own. */
    protected void reset(QueryContext context) throws Exception {
    }

    /**
     * The cursor's next row, or null at the end; tail is the row returned before. When the first
     * input ends, the rows read on from the cursor's second input.
     */
    protected ItemRecord fetchNext(QueryContext context, ItemRecord tail) throws Exception {
        while (!context.next()) {
            if (!context.getMoreResults()) {
                return null;
            }
            beginFilterPhase();
        }
        Object[] values = new Object[context.getColumns().length];
        for (int i = 0; i < values.length; i++) {
            values[i] = context.getValue(i);
        }
        return new ItemRecord(values);
    }

    protected abstract void resetContext(Object context) throws Exception;
}
