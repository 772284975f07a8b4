/*
 * Tests the JDBC driver's URL matching, connection setup and property description. Connections are
 * opened directly through the driver or through DriverManager, and their settings are read back by
 * casting to the connection class. Two tests change process-wide state, a system property and the
 * static runtimeKey, and restore it in finally blocks so later tests see defaults.
 */
package IxriBex;

import static org.junit.Assert.*;

import cdata.jdbc.klaviyo.KlaviyoConnection;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import org.junit.Test;

public class KlaviyoDriverTest {
    /**
     * The constructor declares SQLException, so the initializer goes through a helper that turns a
     * failure into an AssertionError.
     */
    private final KlaviyoDriver driver = newDriver();

    private static KlaviyoDriver newDriver() {
        try {
            return new KlaviyoDriver();
        } catch (SQLException e) {
            throw new AssertionError(e);
        }
    }

    private static ProviderSettings settings(Connection c) {
        return ((KlaviyoConnection) c).getSettings();
    }

    private Connection connect(String url, Properties info) throws SQLException {
        // A null info becomes an empty Properties, so tests can pass null.
        return driver.connect(url, info == null ? new Properties() : info);
    }

    /**
     * Arguments alternate key and value. put is used rather than setProperty so non-string values
     * such as a log object can be passed.
     */
    private static Properties props(Object... kv) {
        Properties p = new Properties();
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        return p;
    }

    @Test
    public void acceptsBothPrefixesInAnyCaseAndProductPrefixes() throws Exception {
        assertTrue(driver.acceptsURL("jdbc:klaviyo:"));
        assertTrue(driver.acceptsURL("JDBC:CDATA:KLAVIYO:x"));
        assertTrue(driver.acceptsURL("oda:jdbc:klaviyo:"));
        // Product prefixes are accepted only in front of jdbc:, and a doubled jdbc: segment is
        // refused. Matching ignores case.
        assertFalse(driver.acceptsURL("jdbc:jdbc:klaviyo:"));
        assertFalse(driver.acceptsURL("jdbc:mysql://h"));
        assertFalse(driver.acceptsURL(""));
        assertFalse(driver.acceptsURL(null));
        // With the prefix-only property set, the short prefix stops matching and only the form
        // with the extra product segment is accepted.
        System.setProperty("cdata.jdbc.useCDataPrefixOnly", "TRUE");
        try {
            assertFalse(driver.acceptsURL("jdbc:klaviyo:a=b"));
            assertTrue(driver.acceptsURL("jdbc:cdata:klaviyo:a=b"));
        } finally {
            System.clearProperty("cdata.jdbc.useCDataPrefixOnly");
        }
    }

    @Test
    public void connectsThroughDriverManagerWithUrlSettingsAndDefaults() throws Exception {
        // Properties follow the prefix as name=value pairs separated by semicolons.
        String url = "jdbc:klaviyo:APIKey=abc;Schema=Klaviyo20250415";
        Connection c = DriverManager.getConnection(url);
        ProviderSettings s = settings(c);
        // Lookups ignore case, and authscheme holds its default APIKey even though the URL never
        // sets it.
        assertEquals("abc", s.get("apikey"));
        assertEquals("Klaviyo20250415", s.get("Schema"));
        assertEquals("APIKey", s.get("authscheme"));
        assertEquals(url, c.getMetaData().getURL());
        assertEquals(26, c.getMetaData().getDriverMajorVersion());
        assertFalse(c.isReadOnly());
        c.close();
        assertTrue(c.isClosed());
        // A URL for another driver yields null rather than an exception.
        assertNull(connect("jdbc:mysql://h", null));
    }

    @Test
    public void infoIsNormalizedAndTheUrlWins() throws Exception {
        // Info names are matched after dropping spaces and underscores and ignoring case: "API
        // Key" and "Proxy_Server" land under apikey and proxyserver.
        ProviderSettings s = settings(connect("jdbc:klaviyo:", props("API Key", "k1", "Proxy_Server", "h", "Readonly", "true")));
        assertEquals("k1", s.get("apikey"));
        assertEquals("h", s.get("proxyserver"));
        // When the URL and info both set a name, the URL value wins and is trimmed.
        assertEquals("k2", settings(connect("jdbc:klaviyo:APIKey= k2 ", props("APIKey", "k1"))).get("apikey"));
        assertTrue(connect("jdbc:klaviyo:Readonly=true", null).isReadOnly());
    }

    @Test
    public void unknownNamesAreRefusedUnlessNoValidation() throws Exception {
        // Unknown names are refused whether they come from the URL or from info. The novalidation
        // segment after the prefix turns the check off and keeps the pair.
        assertThrows(SQLException.class, () -> connect("jdbc:klaviyo:APIKey=a;Bogus=1", null));
        assertThrows(SQLException.class, () -> connect("jdbc:klaviyo:", props("Bogus", "1")));
        assertEquals("1", settings(connect("jdbc:klaviyo:novalidation:APIKey=a;Bogus=1", null)).get("bogus"));
    }

    @Test
    public void runtimeKeyConfigOnlyPersistAndCustomizedLog() throws Exception {
        // runtimeKey is static and shared by every connection. It fills rtk unless the URL sets
        // it, and it also replaces an empty rtk from info.
        KlaviyoDriver.runtimeKey = "RK";
        try {
            assertEquals("RK", settings(connect("jdbc:klaviyo:APIKey=a", null)).get("rtk"));
            assertEquals("X", settings(connect("jdbc:klaviyo:APIKey=a;RTK=X", null)).get("rtk"));
            assertEquals("RK", settings(connect("jdbc:klaviyo:", props("rtk", ""))).get("rtk"));
        } finally {
            KlaviyoDriver.runtimeKey = null;
        }
        // The config segment forces driverconfigonly to true even though the URL asks for false.
        assertEquals("true", settings(connect("jdbc:cdata:klaviyo:config:APIKey=a;DriverConfigOnly=false", null)).get("driverconfigonly"));
        Object log = new Object();
        // CustomizedLog keeps the object itself, not its string form, and names starting with
        // _persist_ pass validation.
        ProviderSettings s = settings(connect("jdbc:klaviyo:", props("CustomizedLog", log, "_persist_a_b", "v")));
        assertSame(log, s.getValue("customizedlog"));
        assertEquals("v", s.get("_persist_a_b"));
    }

    @Test
    public void secondConnectGetsFreshDefaults() throws Exception {
        // A first connection must not change the defaults a later one sees.
        connect("jdbc:klaviyo:", null);
        assertEquals("APIKey", settings(connect("jdbc:klaviyo:", null)).get("authscheme"));
    }

    private static DriverPropertyInfo find(DriverPropertyInfo[] infos, String name) {
        for (DriverPropertyInfo i : infos) {
            if (i.name.equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void describesTheSixtyFiveProperties() throws Exception {
        // The plain URL describes 65 properties with AuthScheme first, its default and two
        // choices. A property without choices has an empty value and null choices.
        DriverPropertyInfo[] infos = driver.getPropertyInfo("jdbc:klaviyo:", null);
        assertEquals(65, infos.length);
        assertEquals("AuthScheme", infos[0].name);
        assertEquals("APIKey", infos[0].value);
        assertTrue(infos[0].required);
        assertArrayEquals(new String[] {"OAuthPKCE", "APIKey"}, infos[0].choices);
        assertEquals("", infos[1].value);
        assertNull(infos[1].choices);
        assertArrayEquals(new String[] {"Klaviyo20260115", "Klaviyo20250415"}, find(infos, "Schema").choices);
        assertTrue(find(infos, "OAuthAccessToken").required);
    }

    @Test
    public void propertyInfoTakesUrlValuesInAnyCaseAndLowerCaseInfo() throws Exception {
        // Index 1 is the API key entry. URL values fill it whatever the prefix case, but info is
        // matched only by lower-case name: "APIKey" in info is ignored while "schema" is taken.
        assertEquals("abc", driver.getPropertyInfo("JDBC:KLAVIYO:APIKey=abc", null)[1].value);
        assertEquals("", driver.getPropertyInfo("jdbc:klaviyo:", props("APIKey", "k"))[1].value);
        assertEquals("Klaviyo20250415", find(driver.getPropertyInfo("jdbc:klaviyo:", props("schema", "Klaviyo20250415")), "Schema").value);
        // The oda prefix adds six entries after the 65 regular ones, starting with ODAURL.
        DriverPropertyInfo[] oda = driver.getPropertyInfo("oda:jdbc:klaviyo:x=y", null);
        assertEquals(71, oda.length);
        assertEquals("ODAURL", oda[65].name);
    }

    @Test
    public void identity() {
        assertEquals(26, driver.getMajorVersion());
        assertEquals(0, driver.getMinorVersion());
        assertFalse(driver.jdbcCompliant());
        // The driver is not JDBC compliant and has no parent logger.
        assertThrows(SQLFeatureNotSupportedException.class, driver::getParentLogger);
    }
}
