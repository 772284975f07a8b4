/*
 * Sends report-view SELECTs through the JDBC driver and checks both the rows and the request that
 * StandIn recorded last: its method, path, query and JSON body. A report call returns one row per
 * result in a totals report, or one row per interval in a series report; paging follows links. Bad
 * conditions come back as SQLExceptions carrying the validation text. The later tests build a
 * CachedRecordProcessor by hand and call execute, then read the report name, URL, filter, group_by
 * and timeframe it plans.
 */
package IxriBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/** The report views through DriverManager against the stand-in, and the rules the report request rests on. */
public class ReportViewsTest extends StandIn {
    /**
     * Sets no Granularity, so this query asks for a totals report for the whole range.
     */
    private static final String FLOW_JAN = "SELECT FlowId, SendChannel, Opens, Clicks, ConversionMetricId, Granularity, StartDateTime, EndDateTime, "
            + "IntervalStartDateTime, IntervalEndDateTime FROM FlowStats WHERE ConversionMetricId = 'RESQ6t' "
            + "AND StartDateTime = '2024-01-01' AND EndDateTime = '2024-01-31'";
    /**
     * A daily series over three days, grouped by flow.
     */
    private static final String FLOW_DAILY = "SELECT FlowId, Opens, Granularity, IntervalStartDateTime, IntervalEndDateTime FROM FlowStats "
            + "WHERE ConversionMetricId = 'RESQ6t' AND StartDateTime = '2024-01-01' AND EndDateTime = '2024-01-04' "
            + "AND Granularity = 'daily' AND GroupBy = 'FlowId'";
    /**
     * Three daily intervals for each of two flows; zero values still produce their own rows.
     */
    private static final List<String> DAILY_ROWS = Arrays.asList(
            "Fwel01|30|daily|2024-01-01T00:00:00Z|2024-01-02T00:00:00Z", "Fwel01|26|daily|2024-01-02T00:00:00Z|2024-01-03T00:00:00Z",
            "Fwel01|0|daily|2024-01-03T00:00:00Z|2024-01-04T00:00:00Z", "Fcar02|10|daily|2024-01-01T00:00:00Z|2024-01-02T00:00:00Z",
            "Fcar02|0|daily|2024-01-02T00:00:00Z|2024-01-03T00:00:00Z", "Fcar02|7|daily|2024-01-03T00:00:00Z|2024-01-04T00:00:00Z");
    /**
     * The suffix the request builder adds when a bare date is given: midnight UTC with six
     * fractional digits.
     */
    private static final String T = "T00:00:00.000000Z";

    /** Each row's values joined with "|", date-times as UTC instants. */
    private static List<String> rows(String sql) throws SQLException {
        try (Connection c = DriverManager.getConnection("jdbc:klaviyo:APIKey=pk_test"); Statement s = c.createStatement()) {
            ResultSet rs = s.executeQuery(sql);
            List<String> out = new ArrayList<>();
            while (rs.next()) {
                StringBuilder b = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    Object v = rs.getObject(i);
                    // Timestamps are turned into Instants so the text is UTC ISO-8601 whatever the
                    // JVM's time zone is.
                    b.append(i > 1 ? "|" : "").append(v instanceof Timestamp ? ((Timestamp) v).toInstant() : v);
                }
                out.add(b.toString());
            }
            return out;
        }
    }

    private static JsonNode lastBody() throws Exception {
        // The recorded body is a JSON string, so it is parsed a second time before its data member
        // is taken.
        return new ObjectMapper().readTree(StandIn.last().get("body").asText()).get("data");
    }

    @Test
    public void totalsReportWritesOneRowPerResult() throws Exception {
        String range = "|RESQ6t|total|2024-01-01T00:00:00Z|2024-01-31T00:00:00Z|2024-01-01T00:00:00Z|2024-01-31T00:00:00Z";
        // Each flow gives one row. Granularity reads total, and both the range columns and the
        // interval columns repeat the query's start and end.
        assertEquals(Arrays.asList("Fwel01|email|56|17" + range, "Fcar02|email|17|8" + range), rows(FLOW_JAN));
        JsonNode last = StandIn.last();
        assertEquals("POST /api/flow-values-reports", last.get("method").asText() + " " + last.get("path").asText());
        JsonNode data = lastBody();
        assertEquals("flow-values-report", data.get("type").asText());
        JsonNode a = data.get("attributes");
        // Both bounds of the timeframe are sent in the full form with the T suffix.
        assertEquals("{\"start\":\"2024-01-01" + T + "\",\"end\":\"2024-01-31" + T + "\"}", a.get("timeframe").toString());
        assertEquals("RESQ6t", a.get("conversion_metric_id").asText());
        assertTrue(a.get("statistics").toString().contains("\"opens\",\"opens_unique\""));
        // A totals request carries no interval, no filter and no group_by.
        assertFalse(a.has("interval") || a.has("filter") || a.has("group_by"));
        // A condition the report does not take (a statistic) is evaluated on the rows.
        assertEquals(Arrays.asList("Fwel01"), rows("SELECT FlowId FROM FlowStats WHERE ConversionMetricId = 'RESQ6t' "
                + "AND StartDateTime = '2024-01-01' AND EndDateTime = '2024-01-31' AND Opens > 20"));

        // FormStats takes no conversion metric.
        assertEquals(Arrays.asList("FOpop1|101|63", "FOpop1|102|80"),
                rows("SELECT FormId, FormVersionId, Submits FROM FormStats WHERE StartDateTime = '2024-01-01' AND EndDateTime = '2024-02-01'"));
        // The form view omits the conversion metric key entirely.
        assertFalse(lastBody().get("attributes").has("conversion_metric_id"));
    }

    @Test
    public void seriesReportIsExpandedPerInterval() throws Exception {
        // Each result's series is spread out into one row per interval, and the flow id is
        // repeated on each row.
        assertEquals(DAILY_ROWS, rows(FLOW_DAILY));
        assertEquals("/api/flow-series-reports", StandIn.last().get("path").asText());
        JsonNode a = lastBody().get("attributes");
        assertEquals("daily", a.get("interval").asText());
        // GroupBy 'FlowId' is sent as an array holding the snake_case field name.
        assertEquals("[\"flow_id\"]", a.get("group_by").toString());
        // One interval (date_times holds a single date) still gets its interval columns.
        assertEquals(Arrays.asList(DAILY_ROWS.get(0), DAILY_ROWS.get(3)), rows(FLOW_DAILY.replace("2024-01-04", "2024-01-02")));

        // A month later, not 30 days; the segment id (a one-value series) is repeated on each row.
        assertEquals(Arrays.asList("Seng01|150|2024-01-01T00:00:00Z|2024-02-01T00:00:00Z", "Seng01|140|2024-02-01T00:00:00Z|2024-03-01T00:00:00Z",
                "Svip02|30|2024-01-01T00:00:00Z|2024-02-01T00:00:00Z", "Svip02|30|2024-02-01T00:00:00Z|2024-03-01T00:00:00Z"),
                rows("SELECT SegmentId, TotalMembers, IntervalStartDateTime, IntervalEndDateTime FROM SegmentStats "
                        + "WHERE StartDateTime = '2024-01-01' AND EndDateTime = '2024-03-01' AND Granularity = 'monthly'"));
    }

    @Test
    public void reportResultsArePagedThroughLinksNext() throws Exception {
        // With at most one result per page, the two flows take two requests, and the second
        // follows the link the first page returned.
        StandIn.control("pagesize?max=1");
        assertEquals(2, rows(FLOW_JAN).size());
        JsonNode last = StandIn.last();
        // The follow-up request is again a POST; only the cursor, with its brackets URL-encoded,
        // is in the query.
        assertEquals("POST page%5Bcursor%5D=1", last.get("method").asText() + " " + last.get("query").asText());
        // The follow-up request sends the same body again, conversion metric included.
        assertEquals("RESQ6t", lastBody().get("attributes").get("conversion_metric_id").asText());
        // Series results page the same way and still give the complete daily rows.
        assertEquals(DAILY_ROWS, rows(FLOW_DAILY));
    }

    @Test
    public void mistakesAreRefusedWithTheValidationMessage() throws Exception {
        // Each pair is a WHERE clause for FlowStats and the exact message the driver must raise
        // for it.
        String[][] cases = {
            {"StartDateTime = '2024-01-01'", "To perform this 'SELECT' operation on table 'FlowStats' please specify the following missing "
                    + "required columns: 'ConversionMetricId' as well."},
            {"ConversionMetricId IN ('RESQ6t')", "'IN' is not a valid comparison operator for column: 'ConversionMetricId'. "
                    + "Supported operator(s) for this column are: 'EQUAL'"},
            {"ConversionMetricId = 'RESQ6t' AND Granularity > 'daily'", "'BIGGER' is not a valid comparison operator for column: "
                    + "'Granularity'. Supported operator(s) for this column are: 'EQUAL'"},
            {"ConversionMetricId = 'RESQ6t' AND StartDateTime > '2024-01-01'",
                "Invalid Comparison operator provided. StartDateTime and EndDateTime fields support only the Equal (=) operator."},
            {"ConversionMetricId = 'RESQ6t' AND StartDateTime = '2024-02-01' AND EndDateTime = '2024-01-01'",
                "Invalid date range provided. StartDateTime cannot be bigger than EndDateTime. Please provide a valid date range."},
            {"ConversionMetricId = 'RESQ6t' AND EndDateTime = '2999-01-01'",
                "Invalid date range provided. StartDateTime or EndDateTime cannot be a future date. Please provide a valid date range."}};
        for (String[] c : cases) {
            try {
                rows("SELECT FlowId FROM FlowStats WHERE " + c[0]);
                fail("not refused: " + c[0]);
            } catch (SQLException e) {
                // The message must match exactly, so any change in wording breaks this test.
                assertEquals(c[1], e.getMessage());
            }
        }
    }

    // --- the request builder alone (no HTTP)

    private static final KlaviyoSession SESSION = new KlaviyoSession(new ProviderSettings("JDBC", "", new Hashtable<>(), new Hashtable<>()));

    /** Plans a report query as the report processor does; granularity is what the statement sets, seen before the WHERE walk. */
    private static CachedRecordProcessor plan(String table, String where, String granularity) throws Exception {
        SchemaRequest request = new SchemaRequest(table);
        // A null granularity sends no option map at all; any other value is put under the key
        // Granularity.
        request.setOptions(new RequestOptions(false, granularity == null ? null : Map.of("Granularity", granularity)));
        CachedRecordProcessor p = new CachedRecordProcessor(request, SchemaLoader.getRequestContext(SESSION, table));
        p.setTableDefinition(SchemaLoader.getTableDefinition(SESSION, table, true));
        p.setStatsType(table);
        // The statement is parsed only to take its WHERE tree; the select list plays no part.
        p.setFilter(StatementParser.parse("SELECT * FROM " + table + " WHERE " + where, new ArrayList<>()).getWhere());
        // execute builds the request plan; nothing here reads a response.
        p.execute();
        return p;
    }

    @Test
    public void reportNameFollowsViewAndGranularity() throws Exception {
        // Null, empty and total in either case all map to the values report; any other interval
        // gives the series report of the same view.
        String[][] cases = {{"FlowStats", null, "flow-values-report"}, {"FlowStats", "TOTAL", "flow-values-report"},
            {"FlowStats", "weekly", "flow-series-report"}, {"FormStats", "hourly", "form-series-report"},
            {"SegmentStats", "daily", "segment-series-report"}, {"SegmentStats", "", "segment-values-report"},
            {"CampaignStats", "total", "campaign-values-report"}};
        for (String[] c : cases) {
            CachedRecordProcessor p = plan(c[0], "ConversionMetricId = 'm'", c[1]);
            assertEquals(c[2], p.getResultKind());
            // The URL is the API base with the report name plus s.
            assertEquals("https://a.klaviyo.com/api/" + c[2] + "s", p.getUrl());
        }
        // There is no campaign series report: the name is empty and the URL lookup fails (left as it is).
        try {
            plan("CampaignStats", "ConversionMetricId = 'm'", "daily");
            fail();
        } catch (ArrayIndexOutOfBoundsException e) {
            // expected
        }
    }

    @Test
    public void conditionsAreTakenPerFilterKind() throws Exception {
        String range = " AND ConversionMetricId = 'm' AND StartDateTime = '2024-01-01' AND EndDateTime = '2024-01-31'";
        // IN on FlowId becomes contains-any. The comma list in GroupBy is split, and FlowId
        // becomes flow_id while send_channel stays as written.
        JsonNode a = json(plan("FlowStats", "FlowId IN ('F1', 'F2') AND GroupBy = 'FlowId,send_channel'" + range, null));
        assertEquals("contains-any(flow_id,[\"F1\",\"F2\"])", a.get("filter").asText());
        assertEquals("[\"flow_id\",\"send_channel\"]", a.get("group_by").toString());
        // On the segment view the same IN becomes any instead, so the filter function depends on
        // the view.
        assertEquals("any(segment_id,[\"S1\"])", json(plan("SegmentStats", "SegmentId IN ('S1')", null)).get("filter").asText());
        String and = json(plan("FlowStats", "FlowId = 'F1' AND SendChannel = 'email'" + range, null)).get("filter").asText();
        // Both orders of the two equals terms are accepted, since the order of the conditions
        // inside and() is not fixed.
        assertTrue(and, and.equals("and(equals(flow_id,\"F1\"),equals(send_channel,\"email\"))")
                || and.equals("and(equals(send_channel,\"email\"),equals(flow_id,\"F1\"))"));

        // Other operators on a report filter, statistics, OR and NOT are not sent: Where errors, the WHERE is evaluated on the rows.
        for (String where : new String[] {"FlowId LIKE 'F%'", "Opens = 1", "(FlowId = 'F1' OR FlowId = 'F2')", "NOT (FlowId = 'F1')"}) {
            CachedRecordProcessor p = plan("FlowStats", where + range, null);
            // The first error recorded for each unsupported condition is ErrorCode.Where.
            assertEquals(where, ErrorCode.Where, p.getErrors().get(0).getCode());
            // No filter key is sent, so the whole WHERE is evaluated on the rows that come back.
            assertFalse(where, json(p).has("filter"));
        }
    }

    private static JsonNode json(CachedRecordProcessor p) throws Exception {
        // Only the data.attributes part of the planned JSON is returned.
        return new ObjectMapper().readTree(p.buildRequestJson().toString()).get("data").get("attributes");
    }

    @Test
    public void timeframeDefaultsFromTheGranularity() throws Exception {
        // Neither bound: the year up to now.
        CachedRecordProcessor p = plan("FlowStats", "ConversionMetricId = 'm'", null);
        // The end is compared with the clock within a minute, because it is taken from now when
        // the plan is built.
        Instant end = Instant.parse(p.getEndDateTime());
        assertTrue(Math.abs(end.toEpochMilli() - System.currentTimeMillis()) < 60000);
        // The start is exactly one calendar year before the end in UTC, not 365 days.
        assertEquals(end.atZone(ZoneOffset.UTC).minusYears(1).toInstant(), Instant.parse(p.getStartDateTime()));

        // One bound: the other moves by the granularity's span (start + 60 days daily, end - 364 days weekly, start + 7 days hourly).
        assertEquals("2024-03-01" + T, plan("FlowStats", "ConversionMetricId = 'm' AND StartDateTime = '2024-01-01' AND Granularity = 'daily'",
                "daily").getEndDateTime());
        // 364 days is exactly 52 weeks, so the weekly start falls on the same weekday as the end.
        assertEquals("2024-01-01" + T, plan("FormStats", "EndDateTime = '2024-12-30' AND Granularity = 'weekly'", "weekly").getStartDateTime());
        // The hourly span is 7 days, counted forward from the given start.
        assertEquals("2024-01-08" + T, plan("SegmentStats", "StartDateTime = '2024-01-01' AND Granularity = 'hourly'", "hourly").getEndDateTime());

        // Forward, the end is never later than now.
        String tenDaysAgo = DateTimeFormatter.ISO_INSTANT.format(Instant.now().minus(10, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS));
        // Ten days ago plus the daily 60 days would pass the present, so the end is clamped to
        // now.
        end = Instant.parse(plan("SegmentStats", "StartDateTime = '" + tenDaysAgo + "' AND Granularity = 'daily'", "daily").getEndDateTime());
        assertTrue(Math.abs(end.toEpochMilli() - System.currentTimeMillis()) < 60000);
    }
}
