package IxriBex;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.Test;

/** The URLs and JSON:API bodies the query request builds for writes, on the column files. */
public class WriteRequestTest {
    private static final String API = "https://a.klaviyo.com/api/";

    /** Plans the SQL on the table's column file; checks the URL and the body ('quotes' for "). */
    private static void check(String table, String sql, String url, String body) throws Exception {
        DirectRecordProcessor p = KlaviyoQueryRequestTest.plan(SchemaLoader.load(n -> null, table, true), sql);
        assertEquals(sql, url, p.getTarget());
        ObjectMapper m = new ObjectMapper();
        assertEquals(sql, m.readTree(body.replace('\'', '"')), m.readTree(p.getBody().toString()));
    }

    @Test
    public void typedValuesAndTheCampaignMessageWrap() throws Exception {
        // Object and array bodies, relationships and DELETE are checked through the driver (WriteThroughDriverTest).
        // Numbers and flags keep their JSON type.
        check("CatalogItems", "UPDATE CatalogItems SET Price = 9.5, Published = false WHERE Id = 'I1'", API + "catalog-items/I1",
                "{'data':{'type':'catalog-item','id':'I1','attributes':{'price':9.5,'published':false}}}");
        // A campaign's message definitions are wrapped in a data object.
        check("Campaigns", "INSERT INTO Campaigns (Name, CampaignMessage) VALUES ('Spring', '[{\"type\":\"campaign-message\"}]')",
                API + "campaigns", "{'data':{'type':'campaign','attributes':{'name':'Spring','campaign-messages':{'data':[{'type':'campaign-message'}]}}}}");
    }

    @Test
    public void customFieldsAreWrittenOnlyOnInsert() throws Exception {
        SchemaDescriptor t = KlaviyoQueryRequestTest.table("Profiles", "other:fieldtype=profile", "Id|12|internalname=id",
                "Email|12|internalname=attributes/email",
                "Age|4|customfield=true;internalname=Age;indexedinternalname=attributes/properties/Age");
        ObjectMapper m = new ObjectMapper();
        assertEquals(m.readTree("{\"data\":{\"type\":\"profile\",\"attributes\":{\"email\":\"a@b.com\",\"properties\":{\"Age\":31}}}}"),
                m.readTree(KlaviyoQueryRequestTest.plan(t, "INSERT INTO Profiles (Email, Age) VALUES ('a@b.com', 31)").getBody().toString()));
        assertEquals(m.readTree("{\"data\":{\"type\":\"profile\",\"id\":\"P1\",\"attributes\":{\"email\":\"x@b.com\"}}}"),
                m.readTree(KlaviyoQueryRequestTest.plan(t, "UPDATE Profiles SET Email = 'x@b.com', Age = 32 WHERE Id = 'P1'").getBody().toString()));
    }
}
