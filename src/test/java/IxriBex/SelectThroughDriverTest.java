/*
 * Runs SELECTs through DriverManager under the driver's URL prefix. Each test compares the rows
 * with the last request StandIn recorded, to show which parts of a query go to the API and which
 * the driver evaluates on the rows. The tests also cover paging against LIMIT and setMaxRows,
 * reading every table of two schema revisions, auth headers and their errors, a single retry after
 * a transport failure, request splitting for restricted columns, and which processor a table gets.
 */
package IxriBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.JsonNode;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/** SELECT through DriverManager against the Klaviyo stand-in. */
public class SelectThroughDriverTest extends StandIn {
    /**
     * The id of the profile that is first in the sample data; it also serves as the parent key for
     * profile-keyed tables.
     */
    private static final String ALICE = "01HPROFALICE0000000000001";

    private static Connection connect(String settings) throws SQLException {
        return DriverManager.getConnection("jdbc:klaviyo:" + settings);
    }

    /** Each row as its columns' getString joined with "|". */
    static List<String> rows(ResultSet rs) throws SQLException {
        List<String> out = new ArrayList<>();
        while (rs.next()) {
            StringBuilder b = new StringBuilder();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                // getString gives null for a NULL column, which StringBuilder appends as the text
                // null.
                b.append(i > 1 ? "|" : "").append(rs.getString(i));
            }
            out.add(b.toString());
        }
        return out;
    }

    static List<String> rows(Connection c, String sql) throws SQLException {
        try (Statement s = c.createStatement()) {
            return rows(s.executeQuery(sql));
        }
    }

    /**
     * Returns the SQLException the query raised; if the query succeeds, the test fails with the
     * SQL text.
     */
    private static SQLException refused(Connection c, String sql) {
        try {
            rows(c, sql);
        } catch (SQLException e) {
            return e;
        }
        throw new AssertionError("not refused: " + sql);
    }

    @Test
    public void selectSendsWhatTheApiTakesAndEvaluatesTheRest() throws Exception {
        try (Connection c = connect("APIKey=pk_test")) {
            // Profiles take no LIKE on email: the filter runs here; the sort is sent.
            assertEquals(Arrays.asList("01HPROFADAM00000000000002|adam@example.com", ALICE + "|alice@example.com"),
                    rows(c, "SELECT Id, Email FROM Profiles WHERE Email LIKE 'a%' ORDER BY Created DESC"));
            JsonNode last = StandIn.last();
            assertEquals("/api/profiles", last.get("path").asText());
            // The default page size is 100, DESC becomes a leading minus, and fields lists email
            // and created; no filter is sent, because LIKE runs on the rows.
            assertEquals("page[size]=100&sort=-created&fields[profile]=email,created", last.get("query").asText());
            // NOT IN on a NULL City is unknown, so those rows are left out.
            assertEquals(Arrays.asList("adam@example.com", "carol@example.org"),
                    rows(c, "SELECT Email FROM Profiles WHERE City NOT IN ('Boston') ORDER BY Email"));
            // With ESCAPE '!', the sequence !% matches a literal percent sign, so only
            // descriptions that begin with 10% off match.
            assertEquals(Arrays.asList("10OFF"), rows(c, "SELECT Id FROM Coupons WHERE Description LIKE '10!% off%' ESCAPE '!'"));

            // Created < ? is sent; the OR is evaluated here; ORDER BY Latitude is not sortable, so it runs here too.
            PreparedStatement ps = c.prepareStatement("SELECT Email, Latitude AS Lat, Created FROM [Profiles] "
                    + "WHERE Created < ? AND (City = ? OR Latitude > ?) ORDER BY Latitude DESC");
            ps.setTimestamp(1, Timestamp.from(Instant.parse("2024-02-20T00:00:00Z")));
            ps.setString(2, "Boston");
            ps.setInt(3, 45);
            ResultSet rs = ps.executeQuery();
            assertTrue(rs.next());
            // Lookup by column name ignores case, so email finds Email.
            assertEquals("carol@example.org", rs.getString("email"));
            assertTrue(rs.next());
            // The alias Lat names the Latitude column, which comes back as a Double.
            assertEquals(42.3601, rs.getObject("Lat"));
            assertEquals(Timestamp.from(Instant.parse("2024-01-05T09:30:00Z")), rs.getObject(3));
            // The label is upper-cased before the comparison, so its case does not matter.
            assertEquals("LAT", rs.getMetaData().getColumnLabel(2).toUpperCase());
            assertEquals(java.sql.Types.DOUBLE, rs.getMetaData().getColumnType(2));
            assertFalse(rs.next());
            // Only the Created condition goes into the URL-encoded filter; the OR does not appear
            // in it.
            assertTrue(StandIn.last().get("query").asText().contains("filter=less-than%28created%2C2024-02-20T00%3A00%3A00.000000Z%29"));

            // An id goes into the path.
            assertEquals(Arrays.asList("Flash SMS|Sent"), rows(c, "SELECT Name, Status FROM Campaigns WHERE Id = '01HCAMPFLASH0000000000002'"));
            // Equality on Id puts the id into the path as a single-record read instead of a
            // filter.
            assertEquals("/api/campaigns/01HCAMPFLASH0000000000002", StandIn.last().get("path").asText());
        }
    }

    @Test
    public void pagesAreFollowedUntilTheLimit() throws Exception {
        // Pages now hold at most two rows, so the six profiles take three requests.
        StandIn.control("pagesize?max=2");
        try (Connection c = connect("APIKey=pk_test"); Statement s = c.createStatement()) {
            assertEquals(6, rows(c, "SELECT Id FROM Profiles").size());
            assertEquals(Arrays.asList(ALICE, "01HPROFADAM00000000000002", "01HPROFBOB000000000000003"),
                    rows(c, "SELECT Id FROM Profiles LIMIT 3"));
            // After two pages there are three rows, enough for LIMIT 3, so the last request is the
            // second page.
            assertEquals("the third page is not read", "page%5Bsize%5D=100&page%5Bcursor%5D=2", StandIn.last().get("query").asText());
            // setMaxRows(1) is the smaller limit and cuts the result below LIMIT 3.
            s.setMaxRows(1);
            assertTrue(s.execute("SELECT Id FROM Profiles LIMIT 3"));
            assertEquals(Arrays.asList(ALICE), rows(s.getResultSet()));
        }
    }

    /** The parent key each keyed table needs, with a value the sample data has. */
    private static final Map<String, String> KEYS = Map.ofEntries(Map.entry("CampaignMessages", "CampaignId = '01HCAMPSPRING000000000001'"),
            Map.entry("Campaigns", "Channel = 'email'"), Map.entry("CampaignTags", "CampaignId = '01HCAMPSPRING000000000001'"),
            Map.entry("CatalogCategoryItems", "CategoryId = '$custom:::$default:::SHIRTS'"),
            Map.entry("CatalogItemVariants", "ItemId = '$custom:::$default:::SHIRT-OCEAN'"), Map.entry("CouponCodes", "CouponId = '10OFF'"),
            Map.entry("FlowActionMessages", "FlowActionId = 'FA-101'"), Map.entry("FlowActions", "FlowId = 'Fwel01'"),
            Map.entry("FormVersions", "FormId = 'FOpop1'"), Map.entry("ListTags", "ListId = 'Lnws01'"),
            Map.entry("MetricProperties", "MetricId = 'RESQ6t'"), Map.entry("ProfileCouponCodes", "ProfileId = '" + ALICE + "'"),
            Map.entry("ProfilePushTokens", "ProfileId = '" + ALICE + "'"), Map.entry("SegmentTags", "SegmentId = 'Seng01'"),
            Map.entry("TagGroupTags", "TagGroupId = 'TGRP-season'"));

    @Test
    public void everyTableOfTheRevisionReadsWithItsColumnTypes() throws Exception {
        for (String schema : new String[] {"Klaviyo20260115", "Klaviyo20250415"}) {
            int tables = 0;
            try (Connection c = connect("APIKey=pk_test;Schema=" + schema)) {
                // In each table row, index 2 holds the table name; a row holding other:isreport
                // marks a report view, and report views are skipped because they need report
                // conditions.
                for (String[] t : SchemaRegistry.getCache(schema).getTables()) {
                    if (!Arrays.asList(t).contains("other:isreport")) {
                        // Keyed tables get the parent key from KEYS, because they cannot be read
                        // without it.
                        String where = KEYS.containsKey(t[2]) ? " WHERE " + KEYS.get(t[2]) : "";
                        try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT * FROM " + t[2] + where)) {
                            // Every table must return at least one row; calling getObject on every
                            // column makes each column type convert once.
                            assertTrue(t[2], rs.next());
                            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                                rs.getObject(i);
                            }
                        }
                        // The revision header is the date part of the schema name, the characters
                        // after Klaviyo, split 4-2-2 with hyphens.
                        assertEquals(schema.substring(7, 11) + "-" + schema.substring(11, 13) + "-" + schema.substring(13),
                                StandIn.last().get("headers").get("revision").asText());
                        tables++;
                    }
                }
            }
            // The newer revision has one more non-report table than the older one.
            assertEquals(schema.endsWith("0115") ? 42 : 41, tables);
        }
    }

    @Test
    public void requestsCarryTheKeyOrBearerTokenAndTheirErrors() throws Exception {
        // With OAuthPKCE and an access token, requests carry a Bearer authorization header.
        try (Connection c = connect("AuthScheme=OAuthPKCE;OAuthAccessToken=at_test")) {
            assertEquals(6, rows(c, "SELECT Id FROM Profiles").size());
            assertEquals("Bearer at_test", StandIn.last().get("headers").get("authorization").asText());
        }
        try (Connection c = connect("APIKey=pk_wrong")) {
            SQLException e = refused(c, "SELECT Id FROM Profiles");
            // The HTTP status becomes the SQLException error code, and the message begins with the
            // API's own error text.
            assertEquals(401, e.getErrorCode());
            assertTrue(e.getMessage(), e.getMessage().startsWith("Incorrect authentication credentials."));
            // An API key goes out with the Klaviyo-API-Key prefix, not as a Bearer token.
            assertEquals("Klaviyo-API-Key pk_wrong", StandIn.last().get("headers").get("authorization").asText());
        }
        try (Connection c = connect("AuthScheme=OAuthPKCE")) {
            // Without a token the error code is 196611, not an HTTP status.
            assertEquals(196611, refused(c, "SELECT Id FROM Profiles").getErrorCode());
        }
    }

    @Test
    public void aTransportFailureIsRetriedOnce() throws Exception {
        try (Connection c = connect("APIKey=pk_test")) {
            // A body cut short: the HTTP client does not retry it by itself.
            StandIn.control("fail?count=1&mode=truncate");
            assertEquals(6, rows(c, "SELECT Id FROM Profiles").size());
            StandIn.control("fail?count=2&mode=truncate");
            // Two failures in a row use up the single retry, and the SQLException carries the
            // transport error, which WrappedException.extract can recover.
            SQLException e = refused(c, "SELECT Id FROM Profiles");
            assertNotNull("a transport failure", WrappedException.extract(e));
            // The failure count is used up, so the next query succeeds again.
            assertEquals("the failures were used up", 6, rows(c, "SELECT Id FROM Profiles").size());
        }
    }

    @Test
    public void columnRestrictionsSplitRequestsAndReportViewsGetTheReportProcessor() throws Exception {
        try (Connection c = connect("APIKey=pk_test")) {
            // Campaigns.Channel is Ultimate: one request per channel, each with the channel it asked for.
            assertEquals(Arrays.asList("Flash SMS|sms", "March Newsletter|email", "Spring Sale|email"),
                    rows(c, "SELECT Name, Channel FROM Campaigns WHERE Channel IN ('email', 'sms') ORDER BY Name"));
            // ProfileCouponCodes.ProfileId takes at most 50 values per request.
            StringBuilder ids = new StringBuilder();
            // Fifty dummy ids plus the one real id make 51 values, one more than a request may
            // carry, so the values are split across two requests.
            for (int i = 0; i < 50; i++) {
                ids.append("'P").append(i).append("',");
            }
            assertEquals(Arrays.asList("A1B2C3"), rows(c, "SELECT UniqueCode FROM ProfileCouponCodes WHERE ProfileId IN (" + ids + "'" + ALICE + "')"));
            // The last request carries only the 51st value, the real id, inside an encoded
            // any(profile.id,[...]) filter.
            assertTrue(StandIn.last().get("query").asText().contains("any%28profile.id%2C%5B%22" + ALICE + "%22%5D%29"));
        }
        KlaviyoSession session = new KlaviyoSession(new ProviderSettings("JDBC", "", new Hashtable<>(), new Hashtable<>()));
        // A report view opens a CachedRecordProcessor; a plain table opens a
        // DirectRecordProcessor.
        assertTrue(new ColumnAccessPolicy().open(session, new RequestContext(), new SchemaRequest("FlowStats")) instanceof CachedRecordProcessor);
        assertTrue(new ColumnAccessPolicy().open(session, new RequestContext(), new SchemaRequest("lists")) instanceof DirectRecordProcessor);
    }

    @Test
    public void harmlessMistakesAreRefusedWithTheCodesOwnError() throws Exception {
        try (Connection c = connect("APIKey=pk_test")) {
            // Unknown tables and columns are refused with the driver's own messages, and an
            // unknown column gets the same text in the select list and in WHERE.
            assertEquals("Unable to find the table 'Nope'.", refused(c, "SELECT Id FROM Nope").getMessage());
            assertEquals("Unable to find the column 'Nope' in the table 'Profiles'.", refused(c, "SELECT Nope FROM Profiles").getMessage());
            assertEquals("Unable to find the column 'Nope' in the table 'Profiles'.", refused(c, "SELECT Id FROM Profiles WHERE Nope = 1").getMessage());
            // The double quote inside the value is not escaped, so the API rejects the filter with
            // status 400 and its own message, which shows the position of the error.
            SQLException e = refused(c, "SELECT Id FROM Profiles WHERE Email = 'x\"y'");
            assertEquals(400, e.getErrorCode());
            assertEquals("Invalid input. Invalid filter provided: expected ')' at position 16 in 'equals(email,\"x\"y\")'.", e.getMessage());
        }
        try (Connection c = connect("Schema=Klaviyo20250415")) {
            // A connection with no AuthScheme and no APIKey is refused, and the message reports
            // the API Key as missing for the APIKey scheme.
            assertEquals("The 'API Key' is required to authenticate with the APIKey authScheme.", refused(c, "SELECT Id FROM Lists").getMessage());
        }
    }
}
