/*
 * Wraps a Cursor so it can be used wherever a QueryContext is expected, passing each call straight
 * to the wrapped cursor. The only added logic is the one-argument getValue, which looks up the
 * column's SQL type first.
 */
package IxriBex;

final class DelegatingCursor implements QueryContext {

	private Cursor target;

	public DelegatingCursor(Cursor target) {
		this.target = target;
	}

	public boolean next() throws Exception {
		return this.target.next();
	}

	public boolean isLast() throws Exception {
		return this.target.isLast();
	}

	public boolean absolute(int pos) throws Exception {
		return this.target.absolute(pos);
	}

	public void close() throws Exception {
		this.target.close();
	}

	public ColumnDefinition[] getColumns() throws Exception {
		return this.target.getColumns();
	}

	public Object getValue(int col) throws Exception {
		// Uses col directly as an index into getColumns(), so an index outside that array throws
		// before the cursor is asked for a value.
		return getValue(col, this.target.getColumns()[col].getType());
	}

	public Object getValue(int column, int sqlType) throws Exception {
		return this.target.getValue(column, sqlType);
	}

	public int getColumnCount() {
		return this.target.getColumnCount();
	}

	public int getRowCount() throws Exception {
		return this.target.getRowCount();
	}

	public void setListener(ResultListener listener) {
		this.target.setListener(listener);
	}
}
