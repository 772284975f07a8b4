/*
 * Sets aside every record from the base iterator on the first fetchNext, then hands them out from
 * the front of rawBuffer. Which buffer receives records is switched by beginFilterPhase, and reset
 * restores the initial raw-buffer state so a new query drains the base iterator again.
 */
package IxriBex;

// Buffers all base results first, then returns the buffered ones that the filtered buffer also holds.
class FilteringBufferIterator extends FilteringIteratorBase {

    private ObjectBuffer rawBuffer;
    private ObjectBuffer filteredBuffer;
    private ObjectBuffer currentBuffer;

    /**
     * Set once the base iterator has been drained, so later calls only consume the buffers.
     */
    private boolean fetched;

    FilteringBufferIterator(SessionContext parent, ResultSchema decoder, ColumnDefinitions columns, Transformation transformations, ListenerRegistry listeners, boolean isSynchronized, ItemComparator comparer) throws Exception {
        super(parent, decoder, columns, transformations, listeners, isSynchronized, comparer);

        rawBuffer = new ObjectBuffer(comparer);
        filteredBuffer = new ObjectBuffer(comparer);

        currentBuffer = rawBuffer;

        fetched = false;
    }

    // Is this given record acceptable
    protected boolean accepts(ItemRecord item) {
        return filteredBuffer.contains(item);
    }

    @Override
    protected void beginFilterPhase() {
        currentBuffer = filteredBuffer;
    }

    @Override
    protected void reset(QueryContext context) throws Exception {
        super.reset(context);

        rawBuffer.clear();
        filteredBuffer.clear();

        currentBuffer = rawBuffer;
        fetched = false;
    }

    @Override
    protected ItemRecord fetchNext(QueryContext context, ItemRecord tail) throws Exception {
        if (!fetched) {
            for (ItemRecord item = super.fetchNext(context, tail); item != null; item = super.fetchNext(context, tail)) {
                // While the filtered buffer is current, only records already present in rawBuffer
                // are added to it.
                if ((currentBuffer != filteredBuffer) || rawBuffer.contains(item))
                    currentBuffer.append(item);
            }

            fetched = true;
        }

        // Records that fail accepts are taken out and dropped, so each buffered record is examined
        // once.
        while (rawBuffer.size() > 0) {
            ItemRecord item = rawBuffer.takeFirst();

            if (accepts(item)) {
                return item;
            }
        }

        return null;
    }

    @Override
    protected void resetContext(Object context) throws Exception {
        // Assumes the supplied context is a QueryContext; any other type fails the cast.
        reset((QueryContext) context);
    }
}
