package IxriBex;

import java.util.LinkedList;

/** A FIFO buffer of rows whose membership test compares rows value by value. */
class ObjectBuffer {
    private final ItemComparator comparator;
    private final LinkedList<ItemRecord> items = new LinkedList<ItemRecord>();

    ObjectBuffer(ItemComparator comparator) {
        this.comparator = comparator;
    }

    /** True when a row with the same values, by the comparator, is held. */
    boolean contains(ItemRecord record) {
        for (ItemRecord item : items) {
            if (sameValues(item, record)) {
                return true;
            }
        }
        return false;
    }

    private boolean sameValues(ItemRecord a, ItemRecord b) {
        if (a.values.length != b.values.length) {
            return false;
        }
        for (int i = 0; i < a.values.length; i++) {
            if (comparator.compare(a.values[i], b.values[i]) != 0) {
                return false;
            }
        }
        return true;
    }

    void append(ItemRecord record) {
        items.add(record);
    }

    void clear() {
        items.clear();
    }

    int size() {
        return items.size();
    }

    ItemRecord takeFirst() {
        return items.removeFirst();
    }
}
