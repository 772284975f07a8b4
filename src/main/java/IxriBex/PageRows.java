package IxriBex;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The rows of one query as the page reader writes them: text per column, in column order. It
 * filters and sorts them for the conditions the API did not take, keeps the result columns, and
 * is read as a Cursor, values converted to the column's type: a string, integer, bigint,
 * decimal, double, boolean, datetime or date.
 */
public class PageRows implements RowWriter, Cursor {
    private final ColumnDefinition[] columns;
    private List<String[]> rows = new ArrayList<String[]>();
    private final Hashtable<String, String> attributes = new Hashtable<String, String>();
    private String[] current;
    private int position = -1;

    public PageRows(ColumnDefinition[] columns) {
        this.columns = columns;
        this.current = new String[columns.length];
    }

    @Override
    public Hashtable<String, String> getAttributes() {
        return attributes;
    }

    /** A value of the row being written; a column this set does not have is ignored. */
    @Override
    public void setValue(String column, String value) {
        int i = indexOf(column);
        if (i >= 0) {
            current[i] = value;
        }
    }

    @Override
    public void writeRow() {
        rows.add(current);
        current = new String[columns.length];
    }

    private int indexOf(String column) {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].getName().equalsIgnoreCase(column)) {
                return i;
            }
        }
        return -1;
    }

    /** The typed value of a column of row r. */
    public Object get(int r, String column) throws QueryException {
        int i = indexOf(column);
        if (i < 0) {
            throw new QueryException(0, ErrorCategory.SQL, "Unable to find the column '" + column + "' in the table '"
                    + (columns.length > 0 ? columns[0].getTable() : "") + "'.");
        }
        return convert(rows.get(r)[i], columns[i].getType(), columns[i].getName());
    }

    /** Sets the column's empty cells to value, in the rows from row number from on. */
    public void fill(String column, String value, int from) {
        int i = indexOf(column);
        for (int r = from; i >= 0 && r < rows.size(); r++) {
            if (rows.get(r)[i] == null) {
                rows.get(r)[i] = value;
            }
        }
    }

    /** Keeps the rows on which the condition is true. */
    public void filter(net.sf.jsqlparser.expression.Expression condition, List<Object> parameters) throws QueryException {
        RowCondition test = new RowCondition(this, parameters);
        List<String[]> kept = new ArrayList<String[]>();
        for (int r = 0; r < rows.size(); r++) {
            if (test.test(condition, r)) {
                kept.add(rows.get(r));
            }
        }
        rows = kept;
    }

    /** Sorts by the items in order, NULL first when ascending; equal rows keep their order. */
    public void sort(List<OrderByItem> order) throws QueryException {
        Object[][] keys = new Object[rows.size()][];
        Integer[] index = new Integer[rows.size()];
        for (int r = 0; r < rows.size(); r++) {
            index[r] = r;
            keys[r] = new Object[order.size()];
            for (int k = 0; k < order.size(); k++) {
                keys[r][k] = get(r, order.get(k).getField());
            }
        }
        java.util.Arrays.sort(index, (x, y) -> {
            for (int k = 0; k < order.size(); k++) {
                Object a = keys[x][k];
                Object b = keys[y][k];
                Integer c = a == null ? (b == null ? 0 : -1) : b == null ? 1 : RowCondition.compare(a, b);
                int d = c == null ? 0 : order.get(k).getDirection() == SortDirection.Desc ? -c : c;
                if (d != 0) {
                    return d;
                }
            }
            return 0;
        });
        List<String[]> sorted = new ArrayList<String[]>();
        for (Integer r : index) {
            sorted.add(rows.get(r));
        }
        rows = sorted;
    }

    /** The same rows with only the given columns (matched by name), in their order. */
    public PageRows select(ColumnDefinition[] result) {
        PageRows out = new PageRows(result);
        int[] from = new int[result.length];
        for (int i = 0; i < result.length; i++) {
            from[i] = indexOf(result[i].getName());
        }
        for (String[] row : rows) {
            String[] r = new String[result.length];
            for (int i = 0; i < result.length; i++) {
                r[i] = row[from[i]];
            }
            out.rows.add(r);
        }
        return out;
    }

    static Object convert(String text, int sqlType, String column) throws QueryException {
        if (text == null) {
            return null;
        }
        try {
            switch (sqlType) {
                case Types.INTEGER: return new BigDecimal(text).intValueExact();
                case Types.BIGINT: return new BigDecimal(text).longValueExact();
                case Types.DECIMAL: return new BigDecimal(text);
                case Types.DOUBLE: return Double.valueOf(text);
                case Types.BOOLEAN: return Boolean.valueOf(text);
                case Types.TIMESTAMP: return new Timestamp(DateValue.parse(text).getTime());
                case Types.DATE: return new java.sql.Date(DateValue.parse(text, false, false).getTime());
                default: return text;
            }
        } catch (RuntimeException | QueryException e) {
            throw new QueryException(0, ErrorCategory.SQL, "The value '" + text + "' of the column '" + column + "' is not of its type "
                    + java.sql.JDBCType.valueOf(sqlType).getName() + ".");
        }
    }

    @Override
    public boolean next() {
        if (position < rows.size()) {
            position++;
        }
        return position < rows.size();
    }

    @Override
    public boolean isLast() {
        return position == rows.size() - 1;
    }

    /** Moves to row pos, counted from 1. */
    @Override
    public boolean absolute(int pos) {
        position = Math.max(-1, Math.min(pos - 1, rows.size()));
        return position >= 0 && position < rows.size();
    }

    @Override
    public void close() {
        rows = new ArrayList<String[]>();
    }

    @Override
    public ColumnDefinition[] getColumns() {
        return columns;
    }

    @Override
    public Object getValue(int column, int sqlType) throws QueryException {
        return convert(rows.get(position)[column], sqlType, columns[column].getName());
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public void setListener(ResultListener listener) {
    }
}
