/*
 * Holds one row's values in an array; toString prints them as one bracketed, comma-separated list.
 */
package IxriBex;

import java.util.Arrays;

/** One row of values. */
class ItemRecord {
    final Object[] values;

    ItemRecord(Object... values) {
        this.values = values;
    }

    @Override
    public String toString() {
        return Arrays.toString(values);
    }
}
