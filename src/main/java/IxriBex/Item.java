/*
 * Wraps one engine value so operators can copy and order it.
 */
package IxriBex;

/** A value flowing through the engine's operators. */
class Item implements SortableItem {
    Object value;

    Item(Object value) {
        this.value = value;
    }

    public Item copy() {
        return new Item(value);
    }

    @Override
    public int compareWith(SortableItem other, ItemComparator comparator) {
        // A null other is compared as a null value, which ItemComparator orders first.
        return comparator.compare(value, other == null ? null : ((Item) other).value);
    }
}
