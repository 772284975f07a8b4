/*
 * Runs INSERT, UPDATE and DELETE statements through JDBC DriverManager against StandIn. Each test
 * then checks the last request StandIn recorded and reads the rows back with SELECT to confirm the
 * change. StandIn.last() returns that request as JSON with method, path and body fields; sent
 * compares them and parses the bodies, so key order and spacing don't matter. location copies a
 * bundled column file into a temporary folder with one text replacement, which lets a test add
 * columns or attributes to a table through the Location setting. refused returns the message of
 * the SQLException that a statement must raise.
 */
package IxriBex;

import static IxriBex.SelectThroughDriverTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import org.junit.Test;

/** INSERT, UPDATE and DELETE through DriverManager against the Klaviyo stand-in. */
public class WriteThroughDriverTest extends StandIn {
    /**
     * A profile whose stored Age is 31, as the PATCH body below shows.
     */
    private static final String ALICE = "01HPROFALICE0000000000001";
    /**
     * A category id with dollar signs and colons, which the request path must percent-encode.
     */
    private static final String SHIRTS = "$custom:::$default:::SHIRTS";

    private static Connection connect(String settings) throws SQLException {
        // Settings are appended straight after the key, so each must start with a semicolon, as
        // location's result does.
        return DriverManager.getConnection("jdbc:klaviyo:APIKey=pk_test" + settings);
    }

    private static int update(Connection c, String sql) throws SQLException {
        try (Statement s = c.createStatement()) {
            return s.executeUpdate(sql);
        }
    }

    /** Checks the last request's method and path, and its body against the JSON given. */
    private static void sent(String method, String path, String json) throws Exception {
        JsonNode last = StandIn.last();
        assertEquals(method + " " + path, last.get("method").asText() + " " + last.get("path").asText());
        if (json != null) {
            ObjectMapper m = new ObjectMapper();
            // Turns single quotes into double quotes in the expected JSON and compares parsed
            // trees, so field order and spacing are ignored.
            assertEquals(m.readTree(json.replace('\'', '"')), m.readTree(last.get("body").asText()));
        }
    }

    /** The settings of a Location holding the table's column file with from replaced by to ('quotes' for "). */
    private static String location(String table, String from, String to) throws Exception {
        Path dir = Files.createTempDirectory("klaviyo-schema");
        // The resource path is resolved relative to SchemaLoader's package.
        try (InputStream in = SchemaLoader.class.getResourceAsStream("schema/" + table + ".rsd")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Only the replacement text has its single quotes turned into double quotes, so from
            // must match the file text exactly as written.
            Files.writeString(dir.resolve(table + ".rsd"), text.replace(from, to.replace('\'', '"')));
            // Files registered later for deletion on exit are deleted first, so the file goes
            // before its folder.
            dir.toFile().deleteOnExit();
            dir.resolve(table + ".rsd").toFile().deleteOnExit();
        }
        return ";Location=" + dir;
    }

    private static String refused(Connection c, String sql) {
        try {
            update(c, sql);
        } catch (SQLException e) {
            return e.getMessage();
        }
        // Reached only when the statement ran without an SQLException.
        throw new AssertionError("not refused: " + sql);
    }

    @Test
    public void insertPostsTheBodyAndTheRowReadsBack() throws Exception {
        try (Connection c = connect("")) {
            // TagGroupId is sent as a tag-group relationship rather than as an attribute.
            assertEquals(1, update(c, "INSERT INTO Tags (Name, TagGroupId) VALUES ('Winter', 'TGRP-season')"));
            sent("POST", "/api/tags", "{'data':{'type':'tag','attributes':{'name':'Winter'},"
                    + "'relationships':{'tag-group':{'data':{'type':'tag-group','id':'TGRP-season'}}}}}");
            assertEquals(Arrays.asList("Winter|TGRP-season"), rows(c, "SELECT Name, TagGroupId FROM Tags WHERE Name = 'Winter'"));

            // The array body adds an item to a category through the relationship path.
            assertEquals(1, update(c, "INSERT INTO CatalogCategoryItems (CategoryId, Id) VALUES ('" + SHIRTS + "', '$custom:::$default:::MUG-CLASSIC')"));
            // $ encodes as %24 and : as %3A, so each ':::' becomes %3A%3A%3A.
            sent("POST", "/api/catalog-categories/%24custom%3A%3A%3A%24default%3A%3A%3ASHIRTS/relationships/items",
                    "{'data':[{'type':'catalog-item','id':'$custom:::$default:::MUG-CLASSIC'}]}");
            assertTrue(rows(c, "SELECT Id FROM CatalogCategoryItems WHERE CategoryId = '" + SHIRTS + "'").contains("$custom:::$default:::MUG-CLASSIC"));
        }
    }

    @Test
    public void updatePatchesTheSetColumnsAndTheFullSetOfCustomFields() throws Exception {
        try (Connection c = connect("")) {
            assertEquals(1, update(c, "UPDATE Lists SET Name = 'Weekly' WHERE Id = 'Lnws01'"));
            // A PATCH carries the id both in the path and in the data object.
            sent("PATCH", "/api/lists/Lnws01", "{'data':{'type':'list','id':'Lnws01','attributes':{'name':'Weekly'}}}");
            assertEquals(Arrays.asList("Weekly"), rows(c, "SELECT Name FROM Lists WHERE Id = 'Lnws01'"));
        }
        // Custom profile properties as columns of a Profiles column file in Location.
        String custom = "other:customfield='true' other:internalname='attributes/properties/";
        // Inserts two custom-field columns before </table>, each mapped to a key under
        // attributes/properties; one key has a space in its name.
        try (Connection c = connect(location("Profiles", "</table>",
                "<column name='FavoriteColor' type='string' " + custom + "Favorite Color' other:indexedinternalname='attributes/properties/Favorite Color'/>"
                + "<column name='Age' type='integer' " + custom + "Age' other:indexedinternalname='attributes/properties/Age'/></table>"))) {
            assertEquals(1, update(c, "UPDATE Profiles SET FavoriteColor = 'red' WHERE Id = '" + ALICE + "'"));
            // The values read back are written with the new one, typed by their columns.
            sent("PATCH", "/api/profiles/" + ALICE, "{'data':{'type':'profile','id':'" + ALICE + "','attributes':{'properties':{'Favorite Color':'red','Age':31}}}}");
            assertEquals(Arrays.asList("red|31"), rows(c, "SELECT FavoriteColor, Age FROM Profiles WHERE Id = '" + ALICE + "'"));
            // A custom field the record lacks is written too, as null.
            assertEquals(1, update(c, "UPDATE Profiles SET Age = 28 WHERE Id = '01HPROFBOB000000000000003'"));
            ObjectMapper m = new ObjectMapper();
            // Only the properties object is compared, picked out with a JSON pointer.
            assertEquals(m.readTree("{\"Favorite Color\":null,\"Age\":28}"),
                    m.readTree(StandIn.last().get("body").asText()).at("/data/attributes/properties"));
            // An id with no record is refused with a not-found message.
            assertEquals("No record found for the specified: P404",
                    refused(c, "UPDATE Profiles SET Age = 1 WHERE Id = 'P404'"));
        }
    }

    @Test
    public void deleteSendsDeleteOnTheItemPath() throws Exception {
        try (Connection c = connect("")) {
            assertEquals(1, update(c, "DELETE FROM Tags WHERE Id = 'TG-promo'"));
            sent("DELETE", "/api/tags/TG-promo", null);
            // The deleted tag no longer appears in a full listing.
            assertFalse(rows(c, "SELECT Id FROM Tags").contains("TG-promo"));
        }
    }

    @Test
    public void preparedWritesBindTheirValues() throws Exception {
        // Apostrophes would break a SQL literal, so binding must carry them through intact.
        String name = "O'Brien's list";
        try (Connection c = connect("")) {
            PreparedStatement ins = c.prepareStatement("INSERT INTO Lists (Name, OptInProcess) VALUES (?, ?)");
            ins.setString(1, name);
            ins.setString(2, "single_opt_in");
            // execute returns false for an update count of 1, and after getMoreResults the count
            // is -1, which means no more results.
            assertFalse(ins.execute());
            assertEquals(1, ins.getUpdateCount());
            assertFalse(ins.getMoreResults());
            assertEquals(-1, ins.getUpdateCount());
            PreparedStatement find = c.prepareStatement("SELECT Id FROM Lists WHERE Name = ?");
            find.setString(1, name);
            // The new list's id is generated, so it is looked up by name.
            String id = rows(find.executeQuery()).get(0);

            PreparedStatement upd = c.prepareStatement("UPDATE Lists SET Name = ? WHERE Id = ?");
            upd.setString(1, name + "!");
            upd.setString(2, id);
            assertEquals(1, upd.executeUpdate());
            // The body is checked apart from the path, since only its name field is known in
            // advance.
            sent("PATCH", "/api/lists/" + id, null);
            assertEquals(name + "!", new ObjectMapper().readTree(StandIn.last().get("body").asText()).at("/data/attributes/name").asText());

            PreparedStatement del = c.prepareStatement("DELETE FROM Lists WHERE Id = ?");
            del.setString(1, id);
            assertEquals(1, del.executeUpdate());
            find.setString(1, name + "!");
            // After the delete, no list has the changed name.
            assertEquals(0, rows(find.executeQuery()).size());
        }
    }

    @Test
    public void setChecksRefuseBeforeAnythingIsSent() throws Exception {
        try (Connection c = connect("")) {
            // A SELECT first makes a GET the last request, so the check below shows the refused
            // statements sent nothing.
            rows(c, "SELECT Id FROM Tags");
            // Created is not updatable, and the message lists every read-only column of Lists.
            assertEquals("The column 'CREATED' is not updatable. Please remove it from the query. "
                    + "The following columns cannot be updated for table 'Lists': 'CREATED, UPDATED'",
                    refused(c, "UPDATE Lists SET Name = 'x', Created = '2024-01-01' WHERE Id = 'Lnws01'"));
            // Name is NOT NULL, so an UPDATE must set it.
            assertEquals("To perform this 'UPDATE' operation on table 'Lists' please specify the following missing required columns: 'NAME' as well.",
                    refused(c, "UPDATE Lists SET OptInProcess = 'single_opt_in' WHERE Id = 'Lnws01'"));
            assertEquals("GET", StandIn.last().get("method").asText());
        }
        // Marks OptInProcess as required on update, so an UPDATE that sets only Name is refused
        // for leaving it out.
        try (Connection c = connect(location("Lists", "name=\"OptInProcess\"", "name='OptInProcess' other:updaterequired='true'"))) {
            assertEquals("To perform this 'UPDATE' operation on table 'Lists' please specify the following missing required columns: 'OPTINPROCESS' as well.",
                    refused(c, "UPDATE Lists SET Name = 'x' WHERE Id = 'Lnws01'"));
        }
    }
}
