/*
 * Checks the OAuth PKCE procedures and the log file through DriverManager. GetOAuthAccessToken
 * without a code returns an authorization URL and a verifier, and with a code and verifier it
 * returns tokens. The tokens are saved at OAuthSettingsLocation, so a later connection reuses
 * them, and RefreshOAuthAccessToken replaces them. call runs a procedure and requires exactly one
 * result row. profilesAuthorization runs a Profiles query and returns the Authorization header of
 * the last request StandIn recorded. Other tests cover state, verifier and expiry rules and what
 * the log holds.
 */
package IxriBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.JsonNode;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The OAuth procedures and the log file, through DriverManager against the Klaviyo stand-in. */
public class OAuthAndLoggingTest extends StandIn {
    /**
     * A fixed verifier, so the exchange can be checked against a challenge computed in the test.
     */
    private static final String VERIFIER = "verifier-0123456789-abcdefghijklmnopqrstuvwxyz-ABCDEFGHIJ";
    /**
     * Ends with a semicolon so further settings can be appended directly.
     */
    private static final String CLIENT = "AuthScheme=OAuthPKCE;OAuthClientId=cid_test;OAuthClientSecret=csecret_test;";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Map<String, String> call(Connection c, String sql, String... namedInputs) throws SQLException {
        try (CallableStatement cs = c.prepareCall(sql)) {
            for (int i = 0; i < namedInputs.length; i += 2) {
                // Inputs are set by parameter name in name/value pairs, so a call can give just
                // one of several parameters.
                cs.setString(namedInputs[i], namedInputs[i + 1]);
            }
            ResultSet rs = cs.executeQuery();
            assertTrue(rs.next());
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                // Row values are keyed by column label in result order, which lets the tests
                // compare keySet order.
                row.put(rs.getMetaData().getColumnLabel(i), rs.getString(i));
            }
            assertFalse(rs.next());
            return row;
        }
    }

    private static String profilesAuthorization(Connection c) throws Exception {
        try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT Id FROM Profiles")) {
            // All 6 rows are read so the query has finished before the last recorded request is
            // inspected.
            int n = 0;
            while (rs.next()) {
                n++;
            }
            assertEquals(6, n);
        }
        return StandIn.last().get("headers").get("authorization").asText();
    }

    @Test
    public void proceduresGiveTheUrlThenTokensTheStoreKeepsAndRefreshRenews() throws Exception {
        // The tokens file lies in a subfolder that does not exist yet, so the assertion after the
        // first connection also shows the driver creates it.
        String settings = CLIENT + "InitiateOAuth=REFRESH;OAuthSettingsLocation=" + new File(tmp.getRoot(), "oauth/tokens.txt");
        String access;
        try (Connection c = DriverManager.getConnection("jdbc:klaviyo:" + settings)) {
            Map<String, String> step1 = call(c, "{call GetOAuthAccessToken}");
            // The first call with no inputs returns URL and then PKCEVerifier.
            assertEquals("[URL, PKCEVerifier]", step1.keySet().toString());
            String url = step1.get("URL");
            assertTrue(url, url.startsWith("https://www.klaviyo.com/oauth/authorize?response_type=code&client_id=cid_test"
                    + "&redirect_uri=http%3A%2F%2Flocalhost%3A33333&scope=accounts%3Aread%20campaigns%3Aread%20"));
            // The challenge is derived from the verifier the call returned, using method S256.
            assertTrue(url, url.endsWith("%20forms%3Awrite%20forms%3Aread&code_challenge="
                    + OAuthTokenManager.challenge(step1.get("PKCEVerifier")) + "&code_challenge_method=S256"));

            // Positional inputs: the authorization code, then the PKCE verifier.
            CallableStatement cs = c.prepareCall("{call GetOAuthAccessToken(?, ?)}");
            cs.setString(1, "code_test");
            cs.setString(2, VERIFIER);
            ResultSet rs = cs.executeQuery();
            assertTrue(rs.next());
            access = rs.getString("OAuthAccessToken");
            assertTrue(access.startsWith("at_"));
            assertTrue(rs.getString("OAuthRefreshToken").startsWith("rt_"));
            assertEquals("accounts:read lists:read profiles:read", rs.getString("Scope"));
            assertEquals(3600, rs.getInt("ExpiresIn"));
            JsonNode post = StandIn.last();
            assertEquals("POST /oauth/token", post.get("method").asText() + " " + post.get("path").asText());
            // The client id and secret go in a Basic header; the form body carries the code, the
            // redirect and the verifier.
            assertEquals("Basic " + Base64.getEncoder().encodeToString("cid_test:csecret_test".getBytes(StandardCharsets.UTF_8)),
                    post.get("headers").get("authorization").asText());
            assertEquals("grant_type=authorization_code&code=code_test&redirect_uri=http%3A%2F%2Flocalhost%3A33333&code_verifier=" + VERIFIER,
                    post.get("body").asText());
            assertEquals("Bearer " + access, profilesAuthorization(c));
        }
        // After the connection closes, the file holds the new access token.
        assertTrue(new String(Files.readAllBytes(new File(tmp.getRoot(), "oauth/tokens.txt").toPath())).contains("oauthaccesstoken=" + access));
        try (Connection c = DriverManager.getConnection("jdbc:klaviyo:" + settings)) {
            // A new connection with the same settings sends the saved token without another
            // exchange.
            assertEquals("Bearer " + access, profilesAuthorization(c));
            // The procedure name alone, without call braces, also runs.
            Map<String, String> renewed = call(c, "RefreshOAuthAccessToken");
            assertNotEquals(access, renewed.get("OAuthAccessToken"));
            assertTrue(StandIn.last().get("body").asText().startsWith("grant_type=refresh_token&refresh_token=rt_"));
            assertEquals("Bearer " + renewed.get("OAuthAccessToken"), profilesAuthorization(c));
        }
    }

    @Test
    public void stateVerifierAndExpiryRules() throws Exception {
        // The nanoTime suffix gives each run its own memory store, so tokens from an earlier run
        // are not picked up.
        String base = CLIENT + "OAuthSettingsLocation=memory://rules-" + System.nanoTime() + ";";
        try (Connection c = DriverManager.getConnection("jdbc:klaviyo:" + base + "PKCEVerifier=" + VERIFIER)) {
            // State only when given; the setting's PKCE verifier is challenged.
            String url = call(c, "{call GetOAuthAccessToken(?, ?, ?, ?, ?)}", "State", "s 1").get("URL");
            // Only State is set among five placeholders, and its space is encoded as %20.
            assertTrue(url, url.contains("&state=s%201&code_challenge=" + OAuthTokenManager.challenge(VERIFIER) + "&"));
            assertFalse(url, call(c, "GetOAuthAccessToken").get("URL").contains("state="));
        }
        try (Connection c = DriverManager.getConnection("jdbc:klaviyo:" + base + "OAuthVerifier=code_test;PKCEVerifier=" + VERIFIER)) {
            try {
                // The PKCEVerifier input takes precedence over the setting; the rejection keeps
                // the HTTP status as the error code and joins the error and its description with
                // "; ".
                call(c, "GetOAuthAccessToken", "PKCEVerifier", "wrong");
                fail("exchanged with a wrong PKCE verifier");
            } catch (SQLException e) {
                assertEquals(400, e.getErrorCode());
                assertEquals("invalid_grant; The PKCE code_verifier does not match the code challenge.", e.getMessage());
            }
            // Without a Verifier input, OAuthVerifier is the code.
            assertTrue(call(c, "GetOAuthAccessToken").get("OAuthAccessToken").startsWith("at_"));
        }
        // With the OAuth relay on, the callback is the state and the relay the redirect.
        ConnectionSettings relay = new ConnectionSettings() {
            // Only the client id is supplied; every other setting is null.
            public String getProperty(String name) {
                return name.equalsIgnoreCase("oauthclientid") ? "cid" : null;
            }

            public boolean useOAuthProxy() {
                return true;
            }
        };
        String url = new OAuthProcedure(relay, "getoauthaccesstoken").run().get("URL");
        // With the relay on, the redirect goes to the relay and the local callback address travels
        // in state.
        assertTrue(url, url.contains("&redirect_uri=https%3A%2F%2Foauth.vendor.example%2Foauth%2F&scope="));
        assertTrue(url, url.contains("&state=http%3A%2F%2Flocalhost%3A33333&code_challenge="));
        // A token near expiry is refreshed before the data call; a fresh one is not.
        String expiring = base + "OAuthAccessToken=at_old;OAuthRefreshToken=rt_test;OAuthExpiresIn=3600;OAuthTokenTimestamp=";
        // 3600 s expiry set 3590 s ago leaves 10 s, which counts as near expiry, so the query
        // first gets a new token.
        try (Connection c = DriverManager.getConnection("jdbc:klaviyo:" + expiring + (System.currentTimeMillis() - 3590000))) {
            String auth = profilesAuthorization(c);
            assertTrue(auth, auth.startsWith("Bearer at_") && !auth.equals("Bearer at_old"));
        }
        // A separate store keeps the token refreshed above from being reused; the current
        // timestamp keeps at_test valid.
        try (Connection c = DriverManager.getConnection("jdbc:klaviyo:" + expiring.replace("memory://rules-", "memory://fresh-")
                .replace("at_old", "at_test") + System.currentTimeMillis())) {
            assertEquals("Bearer at_test", profilesAuthorization(c));
        }
    }

    @Test
    public void aLogfileGetsEachRequestAndAnswer() throws Exception {
        File dir = tmp.newFolder("logs");
        // Logfile names a file in an empty folder, so the folder contents show what the driver
        // actually wrote.
        try (Connection c = DriverManager.getConnection("jdbc:klaviyo:APIKey=pk_test;Logfile=" + new File(dir, "klaviyo.log"))) {
            try (Statement s = c.createStatement()) {
                s.executeQuery("SELECT Id FROM Profiles").close();
            }
        }
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        // The driver writes exactly one file, named from the given name with numeric parts added.
        assertTrue(files[0].getName(), files[0].getName().matches("klaviyo_\\d{4}_\\d+_\\d+\\.log"));
        String log = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("\tRequest: GET " + StandIn.base + "api/profiles?"));
        assertTrue(log, log.contains("\tAnswer: HTTP 200 to GET " + StandIn.base + "api/profiles?"));
        // Requests and answers are logged by method and URL only: no answer body and no API key.
        assertFalse(log, log.contains("Answer body") || log.contains("pk_test"));
    }
}
