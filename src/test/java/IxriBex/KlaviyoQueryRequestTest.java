/*
 * Checks how SQL statements become request URLs against small schemas built in memory. The table
 * helper builds SchemaDescriptor objects from compact strings, and plan runs parse, option copy,
 * schema setting and execute in that order. check compares the resulting target URL and the number
 * of conditions left unsent. Further tests cover conflicts between path ids and filters, which
 * ORDER BY items are sent, a missing path key, and route lookup in EndpointRegistry.
 */
package IxriBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import org.junit.Test;

/** The URLs the query request builds from SQL, on small in-memory tables. */
public class KlaviyoQueryRequestTest {
    private static final String API = "https://a.klaviyo.com/api/";

    /** "Name|sqlType|opt=value;opt=value" per column; table options as "opt=value;...". */
    static SchemaDescriptor table(String name, String options, String... columns) {
        SchemaDescriptor t = new SchemaDescriptor(name);
        for (String[] kv : pairs(options)) {
            t.setProperty(kv[0], kv[1]);
        }
        for (String c : columns) {
            // The -1 limit keeps a trailing empty options field. A column given only as name and
            // type has no third part and gets no options.
            String[] p = c.split("\\|", -1);
            Hashtable<String, String> opts = new Hashtable<>();
            for (String[] kv : pairs(p.length > 2 ? p[2] : "")) {
                // Column options are stored under an other: prefix, while table options already
                // carry the prefix in their text.
                opts.put("other:" + kv[0], kv[1]);
            }
            // The column name fills both name fields, and the integer is a java.sql.Types code: 12
            // is VARCHAR and 93 is TIMESTAMP.
            t.getColumns().add(new ColumnDefinition(0, null, null, name, null, p[0], p[0], Integer.parseInt(p[1]), 0, 0, 0,
                    false, false, false, true, true, false, false, null, null, opts));
        }
        return t;
    }

    private static ArrayList<String[]> pairs(String text) {
        ArrayList<String[]> out = new ArrayList<>();
        for (String kv : text.isEmpty() ? new String[0] : text.split(";")) {
            // Splits at the first '=' only, so a value may contain '=':
            // "supportedoperators==,IN,LIKE" gives key supportedoperators and value "=,IN,LIKE".
            out.add(new String[] {kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1)});
        }
        return out;
    }

    /**
     * Id cannot be filtered, Email takes =, IN and LIKE, and Created takes the range operators and
     * is the only sortable column.
     */
    static final SchemaDescriptor PROFILES = table("Profiles", "other:fieldtype=profile",
            "Id|12|selectname=id;filterable=false", "Email|12|selectname=email;filterable=true;supportedoperators==,IN,LIKE",
            "PhoneNumber|12|selectname=phone_number", "Created|93|selectname=created;filterable=true;supportedoperators=>,>=,<,<=;supportsorderby=true");
    /**
     * Name allows only =, and Channel lists the values the API accepts.
     */
    static final SchemaDescriptor CAMPAIGNS = table("Campaigns", "other:fieldtype=campaign",
            "Id|12|filterable=false", "Name|12|filterable=true;supportedoperators==;selectname=name",
            "Channel|12|filterable=true;selectname=channel;acceptedvalues=Email,SMS");
    /**
     * CampaignId is the mirror key that the tests show filling the parent segment of the path.
     */
    static final SchemaDescriptor MESSAGES = table("CampaignMessages", "other:fieldtype=campaign-message",
            "Id|12|filterable=false", "CampaignId|12|mirror=true;filterable=false");

    /** Plans the SQL on the table as the data layer does and returns the processor. */
    static DirectRecordProcessor plan(SchemaDescriptor t, String sql) throws Exception {
        RequestContext ctx = StatementParser.parse(sql, new ArrayList<>());
        // Table properties are copied onto the context before execute, so options such as
        // fieldtype and internalid are visible while planning.
        t.getProperties().forEach(ctx::setOption);
        DirectRecordProcessor p = new DirectRecordProcessor(new SchemaRequest(t.getName()), ctx);
        p.setSchema(t);
        // execute builds the target and collects the conditions it cannot send. It throws
        // QueryException when a path key is missing.
        p.execute();
        return p;
    }

    private static void check(SchemaDescriptor t, String sql, String url, int errors) throws Exception {
        DirectRecordProcessor p = plan(t, sql);
        // The SQL text is the assertion message, so a failure names the statement.
        assertEquals(sql, url, p.getTarget());
        assertEquals(sql, errors, p.getErrors().size());
    }

    @Test
    public void pushedFiltersSortAndFieldsMakeTheUrl() throws Exception {
        // Equality becomes an encoded equals(email,"...") filter and DESC becomes a leading minus
        // on the sort field. The select list maps to fields[profile] through selectname and the
        // table's fieldtype. Profiles gets page[size]=100 while Campaigns gets none.
        check(PROFILES, "SELECT Email, PhoneNumber FROM Profiles WHERE Email = 'a@b.com' ORDER BY Created DESC",
                API + "profiles?page[size]=100&filter=equals%28email%2C%22a%40b.com%22%29&sort=-created&fields[profile]=email,phone_number", 0);
        // A date-only literal is widened to a full timestamp with microseconds and a Z suffix.
        check(PROFILES, "SELECT * FROM Profiles WHERE Created > '2024-01-01'",
                API + "profiles?page[size]=100&filter=greater-than%28created%2C2024-01-01T00%3A00%3A00.000000Z%29", 0);
        check(PROFILES, "SELECT * FROM Profiles WHERE Email LIKE '%@example.com'",
                API + "profiles?page[size]=100&filter=ends-with%28email%2C%22%40example.com%22%29", 0);
        // A trailing % maps to starts-with, and a literal on the left of < is flipped to
        // greater-than. ANDed conditions are joined by an encoded comma.
        check(PROFILES, "SELECT * FROM [Profiles] WHERE [Email] LIKE 'ab%' AND '2024-01-01' < Created",
                API + "profiles?page[size]=100&filter=starts-with%28email%2C%22ab%22%29%2Cgreater-than%28created%2C2024-01-01T00%3A00%3A00.000000Z%29", 0);
        check(PROFILES, "SELECT * FROM Profiles WHERE Email IN ('a@x.com','b@x.com')",
                API + "profiles?page[size]=100&filter=any%28email%2C%5B%22a%40x.com%22%2C%22b%40x.com%22%5D%29", 0);
        // Values outside acceptedvalues are dropped without error, and the rest take the listed
        // case: sms becomes SMS and push disappears.
        check(CAMPAIGNS, "SELECT * FROM Campaigns WHERE Channel IN ('sms','push')",
                API + "campaigns?filter=any%28channel%2C%5B%22SMS%22%5D%29", 0);
        // Equality on Id moves into the path instead of a filter, and the mirror key fills the
        // parent segment.
        check(CAMPAIGNS, "SELECT * FROM Campaigns WHERE Id = '01ABC'", API + "campaigns/01ABC", 0);
        check(MESSAGES, "SELECT * FROM CampaignMessages WHERE CampaignId = 'C1'", API + "campaigns/C1/campaign-messages", 0);
        // A dynamic table puts its internalid into the path.
        check(table("List_VIP", "other:isdynamictable=true;other:internalid=Y6nRLr;other:fieldtype=profile", "Id|12|filterable=false"),
                "SELECT * FROM List_VIP", API + "lists/Y6nRLr/profiles", 0);
    }

    @Test
    public void conditionsTheApiCannotTakeAreLeftAsWhereErrors() throws Exception {
        // A LIKE with % at both ends, OR, NOT and filters on unfilterable columns are not sent.
        // Each such condition adds one error, and the URL keeps only the page size.
        check(PROFILES, "SELECT * FROM Profiles WHERE Email LIKE '%ab%'", API + "profiles?page[size]=100", 1);
        check(PROFILES, "SELECT * FROM Profiles WHERE Email = 'a' OR Email = 'b'", API + "profiles?page[size]=100", 2);
        check(PROFILES, "SELECT * FROM Profiles WHERE PhoneNumber = '1' AND NOT Email = 'x'", API + "profiles?page[size]=100", 2);
        // An id in the path conflicts with every other filter: the other one is dropped with an error.
        DirectRecordProcessor p = plan(CAMPAIGNS, "SELECT * FROM Campaigns WHERE Id = 'X' AND Name = 'Y'");
        assertEquals(API + "campaigns/X", p.getTarget());
        assertEquals(1, p.getErrors().size());
        // With a parent key (mirror) in the path, the item id is the one dropped.
        check(MESSAGES, "SELECT * FROM CampaignMessages WHERE Id = 'M1' AND CampaignId = 'C1'", API + "campaigns/C1/campaign-messages", 1);
        RequestContext ctx = StatementParser.parse("SELECT * FROM Campaigns WHERE Id = 'X' AND Name = 'Y'", new ArrayList<>());
        DirectRecordProcessor q = new DirectRecordProcessor(null, ctx);
        q.setSchema(CAMPAIGNS);
        // Called directly with a null request, parseWhereNode returns false when a condition was
        // dropped.
        assertFalse("a dropped condition leaves the WHERE to the query", q.parseWhereNode(ctx.getWhere(), new ArrayList<>(), false));
    }

    @Test
    public void onlyTheFirstOrderByItemIsSent() throws Exception {
        // Only Created is sent as the sort, and because a second item remains the order is not
        // reported as pushed. A single sortable item is pushed, while a non-sortable column is
        // neither sent nor pushed.
        DirectRecordProcessor p = plan(PROFILES, "SELECT Email FROM Profiles ORDER BY Created, Email DESC");
        assertEquals(API + "profiles?page[size]=100&sort=created&fields[profile]=email", p.getTarget());
        assertFalse(p.isOrderPushed());
        assertTrue(plan(PROFILES, "SELECT Email FROM Profiles ORDER BY Created DESC").isOrderPushed());
        assertFalse(plan(PROFILES, "SELECT Email FROM Profiles ORDER BY Email").isOrderPushed());
    }

    @Test
    public void aPathWithoutItsKeyIsRefused() throws Exception {
        try {
            // Without Id or CampaignId the campaign-messages path cannot be filled, so planning
            // throws instead of building a URL.
            plan(MESSAGES, "SELECT * FROM CampaignMessages");
            fail();
        } catch (QueryException e) {
            assertEquals("To perform this 'SELECT' operation on table 'CampaignMessages' please specify the following missing"
                    + " required columns: 'Id' or 'CampaignId' as well.", e.getMessage());
        }
    }

    @Test
    public void routesAreFoundByLowerCaseNameAndListOrSegmentPrefix() {
        // The collection route comes first, then the route by id.
        assertEquals(Arrays.asList("api/campaigns", "api/campaigns/{id}"),
                Arrays.asList(EndpointRegistry.getEndpoints("campaigns", Operation.SELECT)));
        // Names starting with list_ or segment_ map to the list or segment profile routes in any
        // case. An unknown name throws NullPointerException.
        assertEquals("api/lists/{internalid}/profiles", EndpointRegistry.getEndpoints("list_vip", Operation.SELECT)[0]);
        assertEquals("api/lists/{internalid}/profiles", EndpointRegistry.getEndpoints("LIST_VIP", Operation.SELECT)[0]);
        assertEquals("api/segments/{internalid}/profiles", EndpointRegistry.getEndpoints("segment_x", Operation.SELECT)[0]);
        try {
            EndpointRegistry.getEndpoints("nosuch", Operation.SELECT);
            fail();
        } catch (NullPointerException expected) {
        }
    }
}
