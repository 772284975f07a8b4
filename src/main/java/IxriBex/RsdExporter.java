package IxriBex;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Stateful across tables: tableName and rsdLines are overwritten per table. Custom columns are
 * kept by lower-case table name until the end of export.
 */
public class RsdExporter implements SchemaExporter {
	private String tableName;
	private OutputWriter writer;
	private ConnectionSession context;
	private final Hashtable<String,ArrayList<ColumnInfo>> exportedByName = new Hashtable<String,ArrayList<ColumnInfo>>();
	private final ArrayList<ColumnInfo> rsdLines = new ArrayList<ColumnInfo>();

	// Params for fetching attributes
	private int scanDepth;
	private boolean useSimpleNames;

	@Override
	public void export(ConnectionSession context, SchemaDictionary schema, ExportOptions options) throws ApiException {
		this.writer = options.getWriter();
		this.context = context;
		
		// Get Parameters
		this.scanDepth = StringUtils.toInt(context.getProperty("RowScanDepth"), 100);
		// A missing RowScanDepth means 100, and a negative value is raised to 0.
		this.scanDepth = Math.max(this.scanDepth, 0);
		this.useSimpleNames = StringUtils.toBoolean(context.getProperty("UseSimpleNames"), false);
			
		TableInfo[] tables = context.findTables(context.getCatalogName(), context.getSchemaName(), null, true).getItems();
		ArrayList<String> profileTables = new ArrayList<>();
		for (TableInfo table : tables) {

			// Cleared per table so columns from the previous table do not carry over. The list is
			// also handed to fetchAttributes.
			rsdLines.clear();
			
			tableName = table.getName();

			// Dynamic tables get the profile columns later
			if (SchemaUtils.isDynamicTable(table)) {
				// Profile tables are written after the loop, because the "profiles" custom columns
				// may only be collected in a later iteration.
				profileTables.add(tableName);
			}

			// Internal columns
			if (StringUtils.equalsText(KlaviyoTableInfo.CATALOG_CATEGORY_ITEMS,
					table.getName(), true) || StringUtils.equalsText(KlaviyoTableInfo.CATALOG_ITEM_VARIANTS,
							table.getName(), true)) {
				String rsdFile = tableName + "Internal.rsd";
				RsdUtils.loadInternalColumns(tableName, rsdFile, rsdLines, context);
				RsdUtils.writeColumns(rsdLines, writer, tableName);
			}
			
			// True only when the table has no other:version value. Custom fields also need
			// other:hascustomfields to be true.
			boolean unversioned = StringUtils.isEmpty(table.getProperty("other:version"));
			boolean hasCustomFields = StringUtils.toBoolean(table.getProperty("other:hascustomfields"), false) &&
					unversioned;
			boolean exposeCustomFields = StringUtils.toBoolean(context.getProperty("IncludeCustomFields"), false);

			if (hasCustomFields && exposeCustomFields) {
				// Generate the RSD file for this table
				KlaviyoAttributes fetcher = new KlaviyoAttributes();
				ArrayList<ColumnInfo> cols = fetcher.fetchAttributes(context,
						writer, tableName, scanDepth, useSimpleNames, rsdLines);
				// Keys are lower-cased, so the lookups below must use lower-case names.
				if (cols != null && cols.size() > 0) {
					// Keep it for use with internal catalog item and variants tables
					exportedByName.put(tableName.toLowerCase(), cols);
					// Write out the columns for this table
					RsdUtils.writeColumns(cols, writer, tableName);
				}
			}
		}
		
		// Each profile table gets the predefined ProfilesInternal.rsd columns first, then the
		// "profiles" custom columns if any were found.
		for (String prfTable:profileTables) {
			rsdLines.clear();
			// Create a Profiles resource with predefined properties
			String rsdFile = "ProfilesInternal.rsd";
			RsdUtils.loadInternalColumns(prfTable, rsdFile, rsdLines, context);
			RsdUtils.writeColumns(rsdLines, writer, prfTable);

			// Add custom properties to this Profile table
			if (exportedByName.containsKey("profiles")) {
				RsdUtils.writeColumns(exportedByName.get("profiles"), writer, prfTable);
			}
		}
		

		//Add custom fields to CatalogCategoryItems
		if (exportedByName.containsKey("catalogitems")) {
			// Custom columns found for catalogitems are written again under CatalogCategoryItems.
			// Likewise, catalogvariants columns are written again under CatalogItemVariants.
			RsdUtils.writeColumns(exportedByName.get("catalogitems"), writer, 
					"CatalogCategoryItems");
		}

		//Add custom fields to CatalogItemVariants
		if (exportedByName.containsKey("catalogvariants")) {
			RsdUtils.writeColumns(exportedByName.get("catalogvariants"), writer, 
					"CatalogItemVariants");
		}
	}
}
