package IxriBex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ColumnRegistry {
    private ColumnInfo owner;
    private ConnectionInfo columnTable;
    private ArrayList<String> columnNames;
    private List<DataRow> rows;
    /**
     * indexMap holds lower-case names only, so size counts columns, not name variants.
     */
    private HashMap indexMap;
    /**
     * Each column is stored under both its exact and its lower-case name, and both point to the
     * same index.
     */
    private Hashtable<String, Integer> nameIndex;

    public ColumnRegistry( ColumnInfo owner, List<ColumnDefinition> columns) throws QueryException
    {

        this.owner = owner;
        nameIndex = new Hashtable<String, Integer>();
        rows = new ArrayList<DataRow>();
        if (columns != null)
            for (ColumnDefinition column : columns)
                addColumn(column);
    }

    public int size()
    {
        return indexMap == null ? 0 : indexMap.size();
    }

    public boolean addColumn(ColumnDefinition column)
    {
        String name = column.getName();
        // A name that matches an existing column ignoring case is rejected with false, so "ID"
        // cannot be added after "id".
        if (nameIndex.containsKey(name)) return false;
        String lowerName = name.toLowerCase();
        if (nameIndex.containsKey(lowerName)) return false;
        // Indices follow insertion order, starting at 0 for the first column.
        int index = columnTable == null ? 0 : columnTable.getCount();
        nameIndex.put(name, index);
        nameIndex.put(lowerName, index);
        if(indexMap == null)
            indexMap = new HashMap();
        // columnTable must exist before makeColumn in the other overloads, which reads its count.
        if( columnTable == null)
            columnTable = new ConnectionInfo();
        indexMap.put(lowerName, index);
        columnTable.add(column);
        columnTable.update();
        return true;
    }

    public boolean addColumn(ColumnReference column)
    {
        String name = column.getName();
        if (nameIndex.containsKey(name)) return false;
        String lowerName = name.toLowerCase();
        if (nameIndex.containsKey(lowerName)) return false;
        int index = columnTable == null ? 0 : columnTable.getCount();
        nameIndex.put(name, index);
        nameIndex.put(lowerName, index);
        if(indexMap == null)
            indexMap = new HashMap();
        if( columnTable == null)
            columnTable = new ConnectionInfo();
        indexMap.put(lowerName, index);
        // makeColumn runs before add, so its ordinal equals the index recorded above.
        columnTable.add(makeColumn(name));
        columnTable.update();
        return true;
    }

    public boolean addColumn(String name)
    {
        if (nameIndex.containsKey(name)) return false;
        String lowerName = name.toLowerCase();
        if (nameIndex.containsKey(lowerName)) return false;
        int index = columnTable == null ? 0 : columnTable.getCount();
        nameIndex.put(name, index);
        nameIndex.put(lowerName, index);
        if(indexMap == null)
            indexMap = new HashMap();
        if( columnTable == null)
            columnTable = new ConnectionInfo();
        indexMap.put(lowerName, index);
        columnTable.add(makeColumn(name));
        columnTable.update();
        return true;
    }

    public int indexOf(String name)
    {
        // Lookup tries the exact name first, then the lower-cased name. It returns -1 when neither
        // is known.
        if (nameIndex.containsKey(name))
            return nameIndex.get(name);
        name = name.toLowerCase();
        if (nameIndex.containsKey(name))
            return ((Integer)nameIndex.get(name)).intValue();
        return -1;
    }

    public HashMap getIndexMap()
    {
        return indexMap;
    }

    public void setColumnNames(ArrayList<String> value){
        columnNames = value;
    }

    public ArrayList<String> getColumnNames(){
        return columnNames;
    }

    public ColumnInfo getOwner()
    {
        return owner;
    }

    public ColumnDefinition[] toColumnArray()
    {
        ColumnDefinition[] result;
        List list = getColumns();
        result = new ColumnDefinition[list.size()];
        result = (ColumnDefinition[]) list.toArray(result);
        return result;
    }

    public List<ColumnDefinition> getColumns()
    {
        List result = new ArrayList<ColumnDefinition>();
        // Once any column has been added, the registered list is returned. Only before that are
        // columns derived from the first row's names.
        if( columnTable != null)
            return columnTable.getColumns();

        if( rows.size() > 0)
        {
            for (String columnName : rows.get(0).getColumnNames()) {
                result.add( new ColumnDefinition( columnName, columnName));
            }
        }
        return result;
    }

    public List<DataRow> getRows()
    {
        // A copy of the list is returned, so callers cannot add or remove stored rows through it.
        List result = new ArrayList<DataRow>();
        for (DataRow row : rows) {
            result.add( row);
        }
        return result;
    }

    public int rowCount()
    {
        return rows == null ? 0 : rows.size();
    }

    public void addRow( DataRow row)
    {
        rows.add(row);
    }

    public void addRows(Vector cellvalue) throws Exception {
        // Cell values are mapped to columns through the lower-case indexMap, so columns must be
        // added first.
        addRow( new BufferedRow( new NamedRow("", new ValueRow( false, indexMap, cellvalue, null)), true));
    }

    public void clearRows()
    {
        rows.clear();
    }

    private ColumnDefinition makeColumn(String columnName)
    {
        // Generated columns all use the same fixed type and size settings, and only the name
        // differs.
        return new ColumnDefinition( columnTable.getCount(), owner.getCatalog(), owner.getSchema(), owner.getTable(), "", columnName, columnName,
                12, 2000, 0, 0, false, false, false, true, true, false,
                false, null, null, null);
    }
}
