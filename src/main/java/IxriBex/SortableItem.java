package IxriBex;

/** An item or key that the engine can order. */
interface SortableItem {
    /**
     * Compares this with other (which may be null) under the engine comparator: negative, 0 or
     * positive.
     */
    int compareWith(SortableItem other, ItemComparator comparator);
}
