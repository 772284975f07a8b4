package IxriBex;

/** A row iterator over a cursor; subclasses filter or buffer the rows it reads. */
abstract class FilteringIteratorBase {

    /** The session, decoder, columns, transformations and listeners pass through to subclasses. */
    FilteringIteratorBase(SessionContext parent, ResultSchema decoder, ColumnDefinitions columns, Transformation transformations,
                          ListenerRegistry listeners, boolean isSynchronized, ItemComparator comparer) throws Exception {
    }

    /** Called when the rows that follow come from the second input. */
    protected void beginFilterPhase() {
    }

    /** Starts over with the given cursor; the base keeps no state of its own. */
    protected void reset(QueryContext context) throws Exception {
    }

    /** The cursor's next row, or null at the end; tail is the row returned before. */
    protected ItemRecord fetchNext(QueryContext context, ItemRecord tail) throws Exception {
        if (!context.next()) {
            return null;
        }
        Object[] values = new Object[context.getColumns().length];
        for (int i = 0; i < values.length; i++) {
            values[i] = context.getValue(i);
        }
        return new ItemRecord(values);
    }

    protected abstract void resetContext(Object context) throws Exception;
}
