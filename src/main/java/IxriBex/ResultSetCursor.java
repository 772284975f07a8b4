/*
 * Forward-only cursor over the rows of a ColumnRegistry. The constructor takes the registry's
 * index map, row list and column names. next advances rowPosition from -1 and sets currentRow, and
 * getString reads from that row, turning the NULL_VALUE marker into null. With a null registry,
 * findColumn returns -1 and next returns false, because rowCount stays 0.
 */
package IxriBex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class ResultSetCursor extends RowCursor {
	private List<DataRow> rows;
	// The index to the column position by column name
	private HashMap<String, Integer> columnIndex;
	// The current row position
	private int rowPosition = -1;
	// The current row
	private DataRow currentRow;
	// The actual row count
	private int rowCount = 0;
	// The original case column names
	private String[] columnNames;
	// The column names listed by the registry
	private String[] extraNames;
	
	public ResultSetCursor(ColumnRegistry registry) {
		if (registry != null) {
			this.columnIndex = registry.getIndexMap();
			this.rows = registry.getRows();
			this.rowCount = rows.size();
	        ArrayList<String> names = registry.getColumnNames();
	        if (names != null && names.size() > 0) {
	        	extraNames = names.toArray(new String[names.size()]);
	        }
	        ColumnDefinition[] cols = registry.toColumnArray();
	        int size = cols.length;
	        columnNames = new String[size];
	        for (int i=0;i < size; i++) {
	        	columnNames[i] = cols[i].getName();
	        }
		}
	}

	public int findColumn(String name) {
		if (columnIndex == null) {
			return -1;
		}
		if (columnIndex.containsKey(name)) {
			return columnIndex.get(name);
		} else {
			// Falls back to the lower-cased name, so "Name" finds a key stored as "name", but a
			// key stored with capitals is found only by an exact match.
			name = name.toLowerCase();
			if (columnIndex.containsKey(name)) {
				return columnIndex.get(name);
			} else {
				return -1;
			}
		}
	}

	public boolean next() {
		// rowPosition keeps rising past the end, so later calls keep returning false while
		// currentRow still holds the last row.
		rowPosition++;
		if (rowPosition < rowCount) {
			currentRow = rows.get(rowPosition);
			return true;
		}
		return false;
	}

	public String getString(int columnPosition) throws ApiException {
		if (currentRow != null) {
			String res = currentRow.getValue(columnPosition); 
			if (ValueConstants.NULL_VALUE.equals(res)) {
				return null;
			} else {
				return res; 
			}
		} else {
			return null;
		}
	}
	
	
}
