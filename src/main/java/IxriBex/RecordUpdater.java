package IxriBex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * The flags and maps below are filled by execute and never cleared here, so the state from one
 * statement stays in the instance.
 */
public class RecordUpdater implements UpdateHandler , RowListener
{
	boolean hasCustomFields = false;
	boolean hasCustomUpdates = false;	
	HashMap<String, ColumnDefinition> customColumns = new HashMap<String,ColumnDefinition>();
	HashMap<String, FilterCondition> updatedValues = new HashMap<String,FilterCondition>();	

	@Override
	public void execute(final Engine pEngine, final UpdateStatement pStatement, final QueryRequest pQuery) throws ApiException
	{	
		final QueryResult result = pQuery.getResult();
		final String tableName = pStatement.getTable().getName();

		//Checking if the table can hold custom fields
		if (StringUtils.equalsText(CustomFieldTables.PRIMARY,tableName,true) || StringUtils.equalsText(CustomFieldTables.SECONDARY, tableName, true))
		{
			hasCustomFields = true;
		}
	
		final RequestContext queryContext = SchemaLoader.loadContext(pEngine, tableName);
		final DirectRecordProcessor fieldTranslator = SchemaUtils.buildTableRequest(pStatement, SchemaLoader.loadTable(result, tableName, false), queryContext);
        final Hashtable<String, FilterCondition> firstFilters = fieldTranslator.getColumnValues();
        
        // Must run before the body is built: it fills customColumns and updatedValues, sets
        // hasCustomUpdates, and throws on non-updatable or missing required columns.
        collectColumns(firstFilters, queryContext, tableName, hasCustomFields);

		final RestRequest restRequest = SchemaUtils.buildRequest(pEngine, fieldTranslator.getTarget());
		String body = fieldTranslator.getBody().toString();
		
		// If custom fields are updated then the full body with all custom field values is needed
		if(hasCustomUpdates)
		{
			// The record id is looked up under the lower-case key "id" among the updated column
			// values.
			String id = (firstFilters.get("id")).getValue();
			body = buildUpdateValues(tableName, id, fieldTranslator.getBody(), pEngine);
		}

		final ResponseHandler responseHandler = SchemaUtils.buildDataRequest(result, this);
		final RestQuery restQuery = new RestQuery(restRequest, responseHandler);
		restQuery.setBody( body );
		restQuery.execute();
	}

	/**
	 * Reads the current values of the record's custom fields, replaces the updated ones
	 * and writes all of them into the request body.
	 */
	private String buildUpdateValues(String pTableName, String pId, RequestBody pBody, Engine pEngine) throws ApiException
	{
		final StringBuilder queryString = new StringBuilder();
		int counter = 0;
		int size = customColumns.size();
		
		// Builds the bracketed, upper-cased column list, e.g. [A], [B]; the counter leaves out the
		// comma after the last column.
		for (final Enumeration<String> columnNames = StringUtils.keys(customColumns); columnNames.hasMoreElements();)
		{
			final String thisColumnName = columnNames.nextElement();
			final ColumnDefinition thisColumn = customColumns.get(thisColumnName);

			queryString.append("[")
					.append(thisColumn.getName().toUpperCase())
					.append("]");
				
			if(++counter < size)
				queryString.append(", ");
			
		}	
		
		HashMap<ColumnDefinition, String> columnTextValues = new HashMap<ColumnDefinition, String>();
		
		// Quotes inside the id are doubled so it stays a single string literal
		final String sql = "SELECT " + queryString + " FROM [" + pTableName + "] WHERE [" + "Id" + "] = '" + (pId == null ? null : pId.replace("'", "''")) + "';";
		ResultRow[] rows = SqlRunner.query(sql, pEngine);
		
		//Only the first row is used
		if(rows.length == 0)
		{
			// No row means the id matches no record, so nothing can be merged.
			throw ExceptionFactory.error(393220, ErrorCategory.SQL,
			        "No record found for the specified: "+ pId ); 
		}
		
		for(String column : rows[0].getColumnNames())
		{
			// Result column names are matched against the lower-cased keys stored in
			// customColumns.
			if(customColumns.containsKey(column))
			{
				String columnValue = rows[0].getValue(column);
				ColumnDefinition col = customColumns.get(column);
				columnTextValues.put(col, columnValue);
			}
		}
		
		for(final Enumeration<String> columnNames = StringUtils.keys(updatedValues); columnNames.hasMoreElements();)
		{
			final String thisColumnName = columnNames.nextElement();
			final ColumnDefinition thisColumn = (updatedValues.get(thisColumnName)).getColumn();
			
			// Keyed by ColumnDefinition, so an updated field must equal a definition that was read
			// back; otherwise the update is refused.
			if(columnTextValues.containsKey(thisColumn))
			{
				//If the column actually has a value then we replace it with the updated value
				String updatedValue = (updatedValues.get(thisColumnName)).getValue();
				columnTextValues.put(thisColumn, updatedValue);
			}else
			{
				throw ExceptionFactory.error(393220, ErrorCategory.SQL, 
					"You cannot update the following column: "+ (updatedValues.get(thisColumnName)).getColumn()+ " as we were unable to find this column for the record with id: "+ pId);	
			}
		}
		
		for(final Enumeration<ColumnDefinition> customColumnsName = StringUtils.keys(columnTextValues); customColumnsName.hasMoreElements();) 
		{
			final ColumnDefinition thisColumn = customColumnsName.nextElement();			
			// The indexed internal name is preferred, and the internal name is the fallback for
			// the JSON path.
			String colName = StringUtils.coalesce(thisColumn.getProperty("other:indexedinternalname"),thisColumn.getProperty("other:internalname"));
			// Every custom field read back is written, not only the updated ones, so the request
			// carries the full set.
			pBody.put("/json/data/"+colName, columnTextValues.get(thisColumn), SchemaLoader.mapType(thisColumn.getDataType(), RequestBodyType.DEFAULT));
		}
		
		return pBody.toString();
	}




	/**
	 * Collects the required, non-updatable and custom columns of the table and
	 * checks the updated columns against them.
	 */
	private void collectColumns(Hashtable<String, FilterCondition> pResolvedColumnList, RequestContext pQueryContext, String pTable, boolean pHasCustomFields)
		throws ApiException
	{
		ArrayList<String> colsWithUpdateRequired = new ArrayList<String>();
		ArrayList<String> dontUpdate = new ArrayList<String>();

		for(ColumnDefinition thisCol : pQueryContext.getColumns())
		{
			// A missing property counts as false.
			boolean updateRequired = StringUtils.toBoolean(thisCol.getProperty("other:updaterequired"), false);
			boolean dontUpdateCol = StringUtils.toBoolean(thisCol.getProperty("other:updatenotallowed"), false);
			boolean notNullCol = thisCol.isNotNull();
			// NOT NULL columns count as required too.
			if(updateRequired || notNullCol)
			{
				// Required columns are checked at the end to make sure they have been set
				colsWithUpdateRequired.add(thisCol.getName().toUpperCase());
			}
			
			if(dontUpdateCol)
			{
				dontUpdate.add( thisCol.getName().toUpperCase());		
			}
			
			//Looking for custom fields
			if(pHasCustomFields && StringUtils.toBoolean(thisCol.getProperty("other:customfield"), false))
			{
				//If the column is indeed a custom field then we put it in a Hashmap for later use
				customColumns.put(thisCol.getName().toLowerCase(), thisCol);
			}
		}
		
		for(final Enumeration<String> columnNames = pResolvedColumnList.keys(); columnNames.hasMoreElements();)
		{
			final String thisColumnName = columnNames.nextElement();
			final FilterCondition thisFilter = pResolvedColumnList.get(thisColumnName);
					
			boolean dontUpdateCol = StringUtils.toBoolean((thisFilter.getColumn()).getProperty("other:updatenotallowed"), false);
			// Throws on the first such column; the message lists every non-updatable column of the
			// table.
			if(dontUpdateCol)
			{
				String nonUpdatableColumns = StringUtils.join(", " , dontUpdate);
				throw ExceptionFactory.formattedError(393220, ErrorCategory.SQL, 
					"The column '{0}' is not updatable. Please remove it from the query. The following columns cannot be updated for table '{1}': '{2}'", 
					thisColumnName.toUpperCase(), pTable, nonUpdatableColumns);
			}
			
			if(pHasCustomFields && StringUtils.toBoolean((thisFilter.getColumn()).getProperty("other:customfield"), false))
			{
				hasCustomUpdates = true;
				updatedValues.put(thisColumnName, thisFilter);
			}

			// Removed by upper-case name to match how required names were stored; whatever remains
			// was never set.
			colsWithUpdateRequired.remove(thisColumnName.toUpperCase());
		}
		
		if(colsWithUpdateRequired.size() > 0)
		{
			String missingColumns = StringUtils.join(", " , colsWithUpdateRequired);
			throw ExceptionFactory.detailedError(
				"To perform this '{0}' operation on table '{1}' please specify the following missing required columns: '{2}' as well.", 
				missingColumns, new Object[] { "UPDATE", pTable, missingColumns});
		}
	}
	

	@Override
	public void onRow(QueryResult pResultData) throws ApiException
	{
		// The row counts as affected only when it carries an Id
		if(!StringUtils.isEmpty(pResultData.currentRow().get("Id")))
		{
			// Each returned row that carries an Id counts as one affected row.
			pResultData.set("@affectedrows", "1");
			pResultData.commitRow();
		}
	}
}
