/*
 * Checks the driver's database metadata through DriverManager: table and view listings, column
 * descriptions, keys, procedures, catalogs and schemas, and the List_ and Segment_ views built
 * from list and segment records. Tests open connections with connect. They read result sets with
 * rows, which turns the chosen columns of each row into one pipe-joined string so a whole listing
 * compares as one list. customColumns picks out the Profiles columns whose REMARKS equal CUSTOM,
 * meaning fields found by scanning records. Other tests call ForeignKeyMapper, RsdExporter,
 * ColumnRegistry with ResultSetCursor, and TableNameLister directly. Several assertions use
 * StandIn.last() to check the request path a query produced.
 */
package IxriBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/** DatabaseMetaData, dynamic views, custom fields and schema export against the Klaviyo stand-in. */
public class MetadataThroughDriverTest extends StandIn {
    /**
     * customColumns compares REMARKS to this text exactly, so if the driver's remark text changed,
     * every custom-field assertion would see an empty map.
     */
    private static final String CUSTOM = "This is a dynamically obtained column";

    /** UseSimpleNames is not a setting of this driver's list, so the URL skips the name check. */
    private static Connection connect(String settings) throws SQLException {
        // The caller's settings go after the fixed APIKey entry and its semicolon, so passing ""
        // still gives a usable URL, and several settings must themselves be separated by
        // semicolons.
        return DriverManager.getConnection("jdbc:klaviyo:novalidation:APIKey=pk_test;" + settings);
    }

    /** The named columns of each row joined with "|". */
    private static List<String> rows(ResultSet rs, String... columns) throws SQLException {
        // An empty result set gives an empty list; the list keeps the order in which the driver
        // returned the rows.
        List<String> out = new ArrayList<>();
        while (rs.next()) {
            StringBuilder b = new StringBuilder();
            for (String c : columns) {
                // Values are read by column label; a SQL NULL comes back as a null String, which
                // StringBuilder.append writes as the text "null".
                b.append(b.length() > 0 ? "|" : "").append(rs.getString(c));
            }
            out.add(b.toString());
        }
        return out;
    }

    /** The custom-field columns of Profiles: name to JDBC type. */
    private static Map<String, Integer> customColumns(Connection c) throws SQLException {
        // LinkedHashMap keeps the driver's column order, which the key order check in
        // customFieldTypesComeFromTheScannedRecords relies on.
        Map<String, Integer> out = new LinkedHashMap<>();
        // A null column pattern asks for every Profiles column, and the REMARKS filter below then
        // keeps only the custom ones.
        ResultSet rs = c.getMetaData().getColumns(null, null, "Profiles", null);
        while (rs.next()) {
            if (CUSTOM.equals(rs.getString("REMARKS"))) {
                out.put(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"));
            }
        }
        return out;
    }

    @Test
    public void tablesAndViewsListTheRegistryTheStaticViewsAndOneViewPerListAndSegment() throws Exception {
        // Narrows StandIn's paging, so the listing below only has every list and segment view if
        // the driver reads page after page.
        StandIn.control("pagesize?max=1");
        try (Connection c = connect("ListDynamicViews=true;UseSimpleNames=true")) {
            DatabaseMetaData md = c.getMetaData();
            List<String> all = rows(md.getTables(null, null, "%", null), "TABLE_NAME", "TABLE_TYPE");
            // 46 registry tables and static views plus 6 dynamic views (4 lists, 2 segments);
            // subList(46, 52) below holds exactly those 6.
            assertEquals(46 + 6, all.size());
            assertTrue(all.contains("Profiles|TABLE") && all.contains("Events|VIEW"));
            // Every list and segment page is read; "VIP Customers" and "VIP-Customers" both simplify to VIP_Customers.
            assertEquals(Arrays.asList("List_Newsletter|VIEW", "List_VIP_Customers|VIEW", "List_VIP_Customers_1|VIEW", "List_SMS_Subscribers|VIEW",
                    "Segment_Engaged_30_Days|VIEW", "Segment_VIP_Customers|VIEW"), all.subList(46, 52));
            // The VIEW filter and the Segment_VIP% pattern leave one row, and its REMARKS text
            // uses the simplified name because UseSimpleNames is on.
            assertEquals(Arrays.asList("Segment_VIP_Customers|Get all profiles found in the VIP_Customers Segment.|CData|Klaviyo"),
                    rows(md.getTables(null, null, "Segment_VIP%", new String[] {"VIEW"}), "TABLE_NAME", "REMARKS", "TABLE_CAT", "TABLE_SCHEM"));
            // The TABLE filter drops every List_ view, so only the Lists table matches the List%
            // pattern.
            assertEquals(Arrays.asList("Lists"), rows(md.getTables(null, null, "List%", new String[] {"TABLE"}), "TABLE_NAME"));
        }
        try (Connection c = connect("Tables=Profiles,Lists;Views=Events")) {
            // With Tables and Views set, a null pattern and null types list only the three named
            // entries, in name order.
            assertEquals(Arrays.asList("Events", "Lists", "Profiles"), rows(c.getMetaData().getTables(null, null, null, null), "TABLE_NAME"));
        }
    }

    @Test
    public void aDynamicViewReadsItsListsProfiles() throws Exception {
        try (Connection c = connect("ListDynamicViews=true;IncludeCustomFields=true")) {
            // Without UseSimpleNames the view keeps the list's raw name, hyphen included, so the
            // query must quote it in brackets.
            assertEquals(Arrays.asList("carol@example.org"), SelectThroughDriverTest.rows(c, "SELECT Email FROM [List_VIP-Customers]"));
            assertEquals("/api/lists/Lvip03/profiles", StandIn.last().get("path").asText());
            assertEquals(Arrays.asList("alice@example.com|31"),
                    SelectThroughDriverTest.rows(c, "SELECT Email, Age FROM [Segment_VIP Customers] WHERE Age > 30"));
            // The segment view reads that segment's profiles endpoint, and the Age filter is
            // possible only because IncludeCustomFields adds Age as an integer column.
            assertEquals("/api/segments/Svip02/profiles", StandIn.last().get("path").asText());
        }
        try (Connection c = connect("")) {
            // With empty settings ListDynamicViews is off, so the query must fail with the
            // missing-table message checked below.
            SelectThroughDriverTest.rows(c, "SELECT Email FROM [List_VIP-Customers]");
            fail("without ListDynamicViews there is no such view");
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Unable to find the table 'List_VIP-Customers'"));
        }
    }

    @Test
    public void columnsKeysProceduresCatalogsAndSchemasAreDescribed() throws Exception {
        try (Connection c = connect("IncludeCustomFields=true")) {
            DatabaseMetaData md = c.getMetaData();
            // ORDINAL_POSITION counts from 1, and Id is the first column.
            List<String> columns = rows(md.getColumns(null, null, "Profiles", "%"), "COLUMN_NAME", "DATA_TYPE", "ORDINAL_POSITION");
            assertEquals("Id|12|1", columns.get(0));
            assertTrue(columns.contains("Email|12|2"));
            // The numbers are java.sql.Types codes: 4 INTEGER, 12 VARCHAR, 3 DECIMAL, 91 DATE, 16
            // BOOLEAN. Map.equals ignores the order of the entries.
            assertEquals(Map.of("Age", 4, "Favorite Color", 12, "Loyalty Points", 4, "Shoe Size", 3, "Signup Date", 91, "VIP", 16), customColumns(c));
            ResultSet keys = md.getPrimaryKeys(null, null, "Profiles");
            assertEquals(Arrays.asList("Profiles|Id|1"), rows(keys, "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ"));
            assertEquals(Arrays.asList("Campaigns|Id|CampaignMessages|CampaignId"),
                    rows(md.getImportedKeys(null, null, "CampaignMessages"), "PKTABLE_NAME", "PKCOLUMN_NAME", "FKTABLE_NAME", "FKCOLUMN_NAME"));
            // Campaigns has a Channel rule (see
            // relationshipRulesNeedingAParentKeyApplyOnlyWhenTheQueryHasNoId) with an empty
            // referenced table, and getImportedKeys reports no row for it.
            assertEquals("Channel limits values; it refers to no table", 0, rows(md.getImportedKeys(null, null, "Campaigns"), "FKTABLE_NAME").size());
            // The same link type seen from the referenced side: Forms is the parent table and
            // FormVersions.FormId points to it.
            assertEquals(Arrays.asList("FormVersions|FormId|Forms|Id"),
                    rows(md.getExportedKeys(null, null, "Forms"), "FKTABLE_NAME", "FKCOLUMN_NAME", "PKTABLE_NAME", "PKCOLUMN_NAME"));
            assertEquals(Arrays.asList("GetOAuthAccessToken", "RefreshOAuthAccessToken"), rows(md.getProcedures(null, null, "%OAuth%"), "PROCEDURE_NAME"));
            // The driver reports a single catalog and a single schema, and the schema row names
            // that catalog.
            assertEquals(Arrays.asList("CData"), rows(md.getCatalogs(), "TABLE_CAT"));
            assertEquals(Arrays.asList("Klaviyo|CData"), rows(md.getSchemas(), "TABLE_SCHEM", "TABLE_CATALOG"));
        }
    }

    @Test
    public void customFieldTypesComeFromTheScannedRecords() throws Exception {
        // Only the first record (Alice) is scanned.
        try (Connection c = connect("IncludeCustomFields=true;RowScanDepth=1")) {
            // Loyalty Points and Shoe Size are absent here but present with the default depth, so
            // those fields occur only in later records.
            assertEquals(Map.of("Age", 4, "Favorite Color", 12, "Signup Date", 91, "VIP", 16), customColumns(c));
        }
        try (Connection c = connect("IncludeCustomFields=true;IgnoreTypes=date,bool")) {
            Map<String, Integer> types = customColumns(c);
            // IgnoreTypes turns detected DATE and BOOLEAN fields into VARCHAR (12), while Age
            // keeps INTEGER (4).
            assertEquals(Arrays.asList(12, 12, 4), Arrays.asList(types.get("Signup Date"), types.get("VIP"), types.get("Age")));
        }
        try (Connection c = connect("IncludeCustomFields=true;TypeDetectionScheme=none;UseSimpleNames=true")) {
            Map<String, Integer> types = customColumns(c);
            // With detection off every field is VARCHAR. UseSimpleNames changes spaces to
            // underscores, and the keys stay in the order the driver listed them.
            assertEquals(Arrays.asList("Age", "Favorite_Color", "Loyalty_Points", "Shoe_Size", "Signup_Date", "VIP"), new ArrayList<>(types.keySet()));
            assertTrue(types.values().stream().allMatch(t -> t == 12));
        }
        try (Connection c = connect("")) {
            // Without IncludeCustomFields, no column carries the CUSTOM remark.
            assertTrue(customColumns(c).isEmpty());
        }
        // A DATE value is the date the record holds, in any JVM zone, and equals that date in a WHERE.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // Sets a default zone west of UTC, so a date turned into a midnight instant would move
        // back a day. The finally block puts the old zone back even if the query fails, so other
        // tests are not affected.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
        try (Connection c = connect("IncludeCustomFields=true")) {
            assertEquals(Arrays.asList("alice@example.com|2024-01-05"),
                    SelectThroughDriverTest.rows(c, "SELECT Email, [Signup Date] FROM Profiles WHERE [Signup Date] = '2024-01-05'"));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void relationshipRulesNeedingAParentKeyApplyOnlyWhenTheQueryHasNoId() throws Exception {
        // The second argument says which columns the query constrains: open reports none, byId
        // only "id".
        ForeignKeyMapper open = new ForeignKeyMapper(null, column -> false);
        ForeignKeyMapper byId = new ForeignKeyMapper(null, column -> column.equals("id"));
        // The table lookup ignores case: the lowercase name here and the mixed-case name below
        // reach the same rule.
        AbstractForeignKeyMapper.ForeignKeyInfo k = open.getForeignKeys("campaignmessages").get(0);
        assertEquals(Arrays.asList("CampaignId", "Campaigns", "Id"), Arrays.asList(k.getColumn(), k.getRefTable(), k.getRefColumn()));
        assertTrue(byId.getForeignKeys("CampaignMessages").isEmpty());
        // The ListTags rule does not need a missing parent key, so it still applies when the query
        // has an id.
        assertEquals("Lists", byId.getForeignKeys("ListTags").get(0).getRefTable());
        k = open.getForeignKeys("Campaigns").get(0);
        // The Channel rule names no referenced table and only limits the column to the listed
        // values.
        assertEquals(Arrays.asList("Channel", "", "email", "sms", "mobile_push"),
                Arrays.asList(k.getColumn(), k.getRefTable(), k.allowedValues[0], k.allowedValues[1], k.allowedValues[2]));
        assertTrue(byId.getForeignKeys("Campaigns").isEmpty());
        // An unknown table gives an empty list rather than null or an exception.
        assertTrue(open.getForeignKeys("Nope").isEmpty());
    }

    @Test
    public void theSchemaExportWritesInternalCustomAndDynamicViewColumns() throws Exception {
        // The settings are given by lowercase names straight to ProviderSettings, without a
        // connection URL.
        Hashtable<String, String> settings = new Hashtable<>();
        settings.put("apikey", "pk_test");
        settings.put("includecustomfields", "true");
        settings.put("listdynamicviews", "true");
        KlaviyoSession session = new KlaviyoSession(new ProviderSettings("JDBC Driver", "", settings, new Hashtable<>()));
        List<String> writes = new ArrayList<>();
        // Each export write becomes one "table:col1,col2" entry, in call order, so the order of
        // writes can be checked.
        OutputWriter writer = (table, columns) -> {
            List<String> names = new ArrayList<>();
            columns.forEach(ci -> names.add(ci.getName()));
            writes.add(table + ":" + String.join(",", names));
        };
        // The factory ignores its arguments and always builds an RsdExporter; export then gets the
        // same writer supplier.
        ExporterFactory factory = (ctx, dictionary, options) -> new RsdExporter();
        factory.createExporter(session, null, () -> writer).export(session, null, () -> writer);
        List<String> tables = new ArrayList<>();
        writes.forEach(w -> tables.add(w.substring(0, w.indexOf(':'))));
        // Six table writes come first, then two per dynamic view under the raw list and segment
        // names (UseSimpleNames is unset), then two more catalog writes.
        assertEquals(Arrays.asList("CatalogCategoryItems", "CatalogItems", "CatalogItemVariants", "CatalogVariants", "Events", "Profiles",
                "List_Newsletter", "List_Newsletter", "List_VIP Customers", "List_VIP Customers", "List_VIP-Customers", "List_VIP-Customers",
                "List_SMS Subscribers", "List_SMS Subscribers", "Segment_Engaged 30 Days", "Segment_Engaged 30 Days",
                "Segment_VIP Customers", "Segment_VIP Customers", "CatalogCategoryItems", "CatalogItemVariants"), tables);
        String profiles = "Age,Favorite Color,Loyalty Points,Shoe Size,Signup Date,VIP";
        // Index 5 is the Profiles write and holds only its custom columns, in name order.
        assertEquals("Profiles:" + profiles, writes.get(5));
        // A view's first write starts with the fixed profile columns, and its second write repeats
        // the Profiles custom columns.
        assertTrue(writes.get(6).startsWith("List_Newsletter:Id,Email,PhoneNumber,") && writes.get(6).endsWith(",Properties"));
        assertEquals("List_Newsletter:" + profiles, writes.get(7));
        // The last two writes carry the custom columns of the two catalog tables.
        assertEquals(Arrays.asList("CatalogCategoryItems:Material,Top Pick", "CatalogItemVariants:Size"), writes.subList(18, 20));
    }

    @Test
    public void resultTablesAndColumnNameLists() throws Exception {
        // Every column added to this registry takes its catalog, schema and table from the given
        // ColumnInfo, here table T.
        ColumnRegistry registry = new ColumnRegistry(new ColumnInfo("cat", "sch", "T", null), null);
        assertTrue(registry.addColumn("Id") && registry.addColumn("Name"));
        // addColumn returns false and adds nothing when a name matches an existing one ignoring
        // case.
        assertFalse("a name is unique ignoring case", registry.addColumn("ID"));
        registry.addRows(new java.util.Vector<>(Arrays.asList("1", ValueConstants.NULL_VALUE)));
        ResultSetCursor cursor = new ResultSetCursor(registry);
        assertTrue(cursor.next());
        // findColumn ignores case and gives a zero-based index (NAME is 1). getString also takes
        // zero-based indexes, and the NULL_VALUE marker reads back as null.
        assertEquals(Arrays.asList(1, "1", null), Arrays.asList(cursor.findColumn("NAME"), cursor.getString(0), cursor.getString(1)));
        assertFalse(cursor.next());
        assertEquals("T", registry.toColumnArray()[1].getTable());

        // The schema returns one column named table plus "Id" and a second built with the long
        // constructor and its flag settings.
        Schema schema = (catalog, sch, table) -> new ColumnDefinition[] {new ColumnDefinition(table + "Id", null),
            new ColumnDefinition(0, catalog, sch, table, "", "Hidden", "Hidden", 12, 0, 0, 0, false, false, false, true, false, false, false, null, null, null)};
        List<String> items = new ArrayList<>();
        for (ResultValue v : new TableNameLister().getRows(null, schema, new SchemaRequest("Lists"))) {
            items.add(v.getValue() + "=" + v.getLabel());
        }
        // Only the first column is listed, with its name as both value and label; the second
        // definition is left out.
        assertEquals(Arrays.asList("ListsId=ListsId"), items);
    }
}
