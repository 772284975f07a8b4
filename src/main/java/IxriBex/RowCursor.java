package IxriBex;

/** A forward-only cursor over rows of text values: columns by name, values by position (from 0). */
public abstract class RowCursor {
    public abstract int findColumn(String name);

    public abstract boolean next();

    public abstract String getString(int position) throws ApiException;
}
