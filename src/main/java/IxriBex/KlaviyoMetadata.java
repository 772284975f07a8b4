package IxriBex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The metadata the column files do not hold: the catalog writer's rows (static views, and with
 * ListDynamicViews one List_/Segment_ view per list and segment), and, with IncludeCustomFields,
 * the custom-field columns KlaviyoAttributes finds by scanning up to RowScanDepth records.
 */
final class KlaviyoMetadata {
    /** The tables whose records carry custom fields (the record types KlaviyoAttributes scans). */
    static final List<String> CUSTOM_FIELD_TABLES = List.of("Profiles", "CatalogItems", "CatalogVariants", "Events");

    private KlaviyoMetadata() {
    }

    /** The catalog writer's rows as tables: TableType as type, every other value as an option. */
    static List<TableInfo> catalogRows(ConnectionContext context) throws QueryException {
        Rows rows = new Rows();
        new KlaviyoCatalogWriter().initialize(context, null, () -> rows);
        return rows.tables;
    }

    /** The catalog row of the List_/Segment_ view of that name (ignoring case) as a SchemaRegistry entry, or null. */
    static String[] dynamicEntry(ConnectionSettings connection, String table) throws QueryException {
        if (!(connection instanceof ConnectionContext) || !TextUtil.startsWith(table, "List_") && !TextUtil.startsWith(table, "Segment_")) {
            return null;
        }
        for (TableInfo t : catalogRows((ConnectionContext) connection)) {
            if (t.getName().equalsIgnoreCase(table) && KlaviyoRequestHelper.isDynamicTable(t)) {
                List<String> entry = new ArrayList<String>(List.of("VIEW", "title", t.getName()));
                for (Map.Entry<String, String> e : t.getProperties().entrySet()) {
                    entry.add(e.getKey());
                    entry.add(e.getValue());
                }
                return entry.toArray(new String[0]);
            }
        }
        return null;
    }

    /**
     * With IncludeCustomFields, appends the custom-field columns of the table's records, as
     * RsdExporter assembles them: a dynamic view gets those of Profiles, CatalogCategoryItems
     * those of CatalogItems, CatalogItemVariants those of CatalogVariants. Their names are kept
     * apart from the table's own columns; each is read at its slash path under the record.
     */
    static void addCustomColumns(ConnectionSettings connection, TableInfo table, boolean dynamic) throws ApiException {
        String name = table.getName();
        String source = dynamic ? "Profiles" : name.equalsIgnoreCase(KlaviyoTableInfo.CATALOG_CATEGORY_ITEMS) ? "CatalogItems"
                : name.equalsIgnoreCase(KlaviyoTableInfo.CATALOG_ITEM_VARIANTS) ? "CatalogVariants" : CUSTOM_FIELD_TABLES.contains(name) ? name : null;
        if (source == null || !StringUtils.toBoolean(connection.get("includecustomfields"), false)) {
            return;
        }
        ArrayList<ColumnInfo> known = new ArrayList<ColumnInfo>();
        for (ColumnDefinition c : table.getColumns()) {
            known.add(new ColumnInfo.Builder().name(c.getName()).build());
        }
        int depth = Math.max(StringUtils.toInt(connection.get("rowscandepth"), 100), 0);
        boolean simple = StringUtils.toBoolean(connection.get("usesimplenames"), false);
        for (ColumnInfo c : new KlaviyoAttributes().fetchAttributes(connection, null, source, depth, simple, known)) {
            Hashtable<String, String> options = new Hashtable<String, String>(c.getProperties());
            options.put("other:internalname", StringUtils.valueOrDefault(c.getProperty("other:indexedinternalname"), c.getInternalName().replace('.', '/')));
            table.getColumns().add(new ColumnDefinition(table.getColumns().size(), null, null, name, null, c.getName(), c.getName(),
                    SchemaLoader.sqlType(c.getDataType()), 0, 0, 0, false, false, c.isReadOnly(), true, true, false, false,
                    c.getDescription(), null, options));
        }
    }

    /** Collects a catalog writer's rows; a null value is not put. */
    private static class Rows implements ResultWriter {
        private final List<TableInfo> tables = new ArrayList<TableInfo>();
        private final LinkedHashMap<String, String> row = new LinkedHashMap<String, String>();
        private ResultRow current;

        @Override
        public void put(String column, String value) {
            if (value != null) {
                row.put(column, value);
            }
        }

        @Override
        public void flushRow() {
            TableInfo t = new TableInfo(row.get("TableName"));
            for (Map.Entry<String, String> e : row.entrySet()) {
                t.setProperty(e.getKey().equals("TableType") ? "type" : e.getKey(), e.getValue());
            }
            tables.add(t);
            row.clear();
        }

        @Override
        public ResultRow currentRow() {
            return current;
        }

        @Override
        public void setCurrentRow(ResultRow row) {
            current = row;
        }

        @Override
        public String get(String name) {
            return row.get(name);
        }

        @Override
        public void set(String name, String value) {
            put(name, value);
        }

        @Override
        public Collection<String> getOutputSchema() {
            return row.keySet();
        }

        @Override
        public void commit() {
            flushRow();
        }
    }
}
