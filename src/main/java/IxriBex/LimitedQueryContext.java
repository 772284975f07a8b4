/*
 * Caps a delegate cursor at maxRows rows. position counts the rows passed and is updated next to
 * each delegate move. next refuses once position reaches maxRows, without calling the delegate;
 * every other call is passed straight through.
 */
package IxriBex;

class LimitedQueryContext implements QueryContext {
	private QueryContext delegate;
	private int maxRows;
	private int position;
	
	public LimitedQueryContext(QueryContext inner, int limitRowCount) {
		// A negative limit becomes 0, so next is always false.
		if (limitRowCount < 0)
			limitRowCount = 0;
		
		this.delegate = inner;
		this.maxRows = limitRowCount;
		this.position = 0;
	}
	
	private boolean stepBack() {
		// Clamped at 0, so repeated previous calls cannot drive position negative.
		--this.position;
		
		if (this.position < 0)
			this.position = 0;
		
		return true;
	}
	
	private boolean stepForward() {
		// Returns false once maxRows rows have been passed
		if (this.position >= this.maxRows)
			return false;
		else {
			this.position++;
			
			return true;
		}
	}
	
	/**
	 * Example with maxRows 3: moveTo(2) sets position to 3, and moveTo(3) is refused. A negative
	 * index leaves position at 0.
	 */
	private boolean seek(int rowIndex) {
		if (rowIndex < 0)
			rowIndex = -1;
		
		if (rowIndex >= this.maxRows)
			return false;
		
		this.position = rowIndex + 1;
		return true;
	}

	@Override
	public boolean previous() throws Exception {
		// position is moved back only when the delegate actually moved.
		if (this.delegate.previous())
			return stepBack();
		else
			return false;
	}
	
	@Override
	public boolean next() throws Exception {
		if (stepForward()) {
			return this.delegate.next();
		} else
			return false;
	}
	
	@Override
	public boolean moveTo(int rowIndex) throws Exception {
		if (seek(rowIndex)) {
			// The delegate receives the caller's original index, not the clamped one.
			return this.delegate.moveTo(rowIndex);
		} else
			return false;
	}
	
	@Override
	public void close() throws Exception {
		this.delegate.close();
	}
	
	@Override
	public ColumnDefinition[] getColumns() throws Exception {
		return this.delegate.getColumns();
	}

	@Override
	public Object getValue(int columnIndex) throws Exception {
		return this.delegate.getValue(columnIndex);
	}
	
	@Override
	public Object getOccurrence(int columnIndex, int occurence) throws Exception {
		return this.delegate.getOccurrence(columnIndex, occurence);
	}
	
	@Override
	public int getType() {
		return this.delegate.getType();
	}
	
	@Override
	public int getRowCount() throws Exception {
		return this.delegate.getRowCount();
	}
	
	@Override
	public void setListener(QueryListener listener) {
		this.delegate.setListener(listener);
	}
}
