/*
 * Wraps one value taken from a row so it can be ordered; every comparison is delegated to the
 * ItemComparator passed in.
 */
package IxriBex;

/** A grouping or ordering key taken from a row. */
class ItemKey implements SortableItem {
    final Object value;

    ItemKey(Object value) {
        this.value = value;
    }

    public int compare(ItemKey other, ItemComparator comparator) {
        return comparator.compare(value, other == null ? null : other.value);
    }

    @Override
    public int compareWith(SortableItem other, ItemComparator comparator) {
        // A SortableItem that is not an ItemKey makes this cast throw ClassCastException.
        return compare((ItemKey) other, comparator);
    }
}
