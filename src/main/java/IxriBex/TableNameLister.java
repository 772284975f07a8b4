/*
 * Lists the names of the included columns of the table named in the request's column info. Each
 * name is returned as both fields of a ResultItem, in the order the schema gives the columns.
 */
package IxriBex;

public class TableNameLister implements ColumnSource {

	public ResultList<ResultValue> getRows(ExecutionContext context, Schema schema, SchemaRequest schemaRequest)
			throws Exception {
		ResultList result = new ResultList();
		ColumnInfo columnInfo = schemaRequest.getColumnInfo();
		String catalog = columnInfo.getCatalog();
		String schemaName = columnInfo.getSchema();
		String tableName = columnInfo.getTable();
		ColumnDefinition[] columns = schema.getColumns(catalog, schemaName, tableName);
		for (int index = 0; index < columns.length; index++) {
			String columnName = columns[index].getName();
			if (columns[index].isIncluded()) {
				result.add(new ResultItem(columnName, columnName));
			}
		}
		return result;
	}
}
