/*
 * Walks in-memory rows through the QueryContext interface. pos is the current row index, and
 * getValue reads the cell at that row. next counts its calls and close only sets a flag, so engine
 * tests can check how far a cursor was driven and whether it was closed.
 */
package IxriBex;

import java.sql.Types;

/** A cursor over fixed rows for the engine tests; counts next calls and records close. */
class TestRows implements QueryContext {
    final ColumnDefinition[] columns;
    final Object[][] rows;
    /**
     * -1 is before the first row; rows.length is past the last.
     */
    int pos = -1;
    int nextCalls;
    boolean closed;

    TestRows(ColumnDefinition[] columns, Object[]... rows) {
        this.columns = columns;
        this.rows = rows;
    }

    /** One column per name, typed INTEGER, at its position. */
    static ColumnDefinition[] ints(String... names) {
        ColumnDefinition[] c = new ColumnDefinition[names.length];
        for (int i = 0; i < names.length; i++) {
            c[i] = new ColumnDefinition(names[i], null);
            c[i].setType(Types.INTEGER, null);
            c[i].setIndex(i);
        }
        return c;
    }

    public boolean next() {
        nextCalls++;
        // The clamp keeps pos at rows.length after the end: with 2 rows, next gives true, true,
        // false, false.
        pos = Math.min(pos + 1, rows.length);
        return pos < rows.length;
    }

    public boolean previous() {
        if (pos <= 0) {
            return false;
        }
        pos--;
        return true;
    }

    public boolean moveTo(int row) {
        if (row < 0 || row >= rows.length) {
            return false;
        }
        pos = row;
        return true;
    }

    public void close() {
        closed = true;
    }

    public ColumnDefinition[] getColumns() {
        return columns;
    }

    public Object getValue(int column) {
        // Valid only on a row; at -1 or rows.length it throws ArrayIndexOutOfBoundsException.
        return rows[pos][column];
    }

    public int getRowCount() {
        return rows.length;
    }
}
