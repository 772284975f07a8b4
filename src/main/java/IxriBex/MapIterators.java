package IxriBex;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Iterators over maps.
 */
class MapIterators {

    /** The table's keys, in the table's own order. */
    static MapIterator keys(Hashtable<?, ?> table) {
        Enumeration<?> e = table.keys();
        return new MapIterator() {
            @Override
            public boolean hasNext() {
                return e.hasMoreElements();
            }

            @Override
            public Object next() {
                return e.nextElement();
            }
        };
    }
}
