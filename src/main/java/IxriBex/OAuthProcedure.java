package IxriBex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One call of an OAuth procedure. GetOAuthAccessToken without a Verifier returns the authorization
 * URL to open and the PKCE verifier it was made for; with the Verifier (the code the callback
 * received) and that PKCEVerifier it exchanges the code for tokens. RefreshOAuthAccessToken gets a
 * new access token with the refresh token. The tokens are returned as one row and kept in the
 * store OAuthSettingsLocation names, where the connection reads them.
 */
public class OAuthProcedure implements OperationProperties {
    /** The token values kept in the store, named as the connection settings they stand for. */
    static final String[] TOKEN_SETTINGS = {"OAuthAccessToken", "OAuthRefreshToken", "OAuthExpiresIn", "OAuthTokenTimestamp"};
    /** A token is refreshed when it has less than this left, in milliseconds. */
    static final long REFRESH_MARGIN = 60000;

    private final ConnectionSettings settings;
    private final String name;
    private final Hashtable<String, String> inputs = new Hashtable<String, String>();
    private final List<String> outputSchema = new ArrayList<String>();
    private final Map<String, String> outputs = new HashMap<String, String>();
    private final Map<String, String> pending = new LinkedHashMap<String, String>();

    /** A call of the procedure name (any case) for the connection's settings. */
    public OAuthProcedure(ConnectionSettings settings, String name) throws QueryException {
        this.settings = settings;
        this.name = parameters(name)[0];
        outputSchema.add("*");
    }

    /** The procedure's name, then its inputs in the order of its ? parameters. */
    static String[] parameters(String procedure) throws QueryException {
        if (StringUtils.equalsIgnoreCase(procedure, "GetOAuthAccessToken")) {
            return new String[]{"GetOAuthAccessToken", "Verifier", "PKCEVerifier", "CallbackUrl", "Scope", "State"};
        }
        if (StringUtils.equalsIgnoreCase(procedure, "RefreshOAuthAccessToken")) {
            return new String[]{"RefreshOAuthAccessToken", "OAuthRefreshToken"};
        }
        throw new QueryException(0, ErrorCategory.SQL, "The procedure '" + procedure + "' does not exist.");
    }

    /** An input by name; null removes it. */
    public void setInput(String input, String value) {
        if (value == null) {
            inputs.remove(StringUtils.normalizeName(input));
        } else {
            inputs.put(StringUtils.normalizeName(input), value);
        }
    }

    /** Runs the procedure; returns its row, column names to values. */
    public Map<String, String> run() throws ApiException {
        inputs.put("operationname", name);
        OAuthTokenManager manager = KlaviyoRequestHelper.buildTokenManager(this, settings);
        String url = manager.execute();
        if (url == null) {
            KlaviyoRequestHelper.storeOAuthTokens(this, manager);
        } else {
            outputSchema.remove("*");
            set("URL", url);
            set("PKCEVerifier", manager.getPkceVerifier());
        }
        Map<String, String> row = new LinkedHashMap<String, String>();
        for (String column : outputSchema) {
            if (!column.equals("*")) {
                row.put(column, outputs.get(column));
            }
        }
        return row;
    }

    /** True when AuthScheme is OAuthPKCE and the token, with its timestamp and lifetime known, is near expiry and can be refreshed. */
    static boolean needsRefresh(ConnectionSettings s) {
        if (!StringUtils.equalsIgnoreCase(s.get("AuthScheme"), "OAuthPKCE") || StringUtils.isEmpty(s.get("OAuthRefreshToken"))) {
            return false;
        }
        long stamp;
        try {
            stamp = Long.parseLong(StringUtils.defaultIfEmpty(s.get("OAuthTokenTimestamp"), "0").trim());
        } catch (NumberFormatException e) {
            stamp = 0;
        }
        long lifetime = StringUtils.toInt(s.get("OAuthExpiresIn"), 0) * 1000L;
        return stamp > 0 && lifetime > 0 && System.currentTimeMillis() >= stamp + lifetime - REFRESH_MARGIN;
    }

    /** The store OAuthSettingsLocation names for each token value, resolved on first use. */
    static ValueStore tokenStore(ConnectionSettings s) {
        HashMap<String, String> config = new HashMap<String, String>();
        for (String token : TOKEN_SETTINGS) {
            config.put(StringUtils.normalizeName(token), s.getProperty("OAuthSettingsLocation"));
        }
        return new HandlerRouter(s, config);
    }

    @Override
    public String get(String input) {
        return inputs.get(StringUtils.normalizeName(input));
    }

    @Override
    public void set(String column, String value) {
        if (!outputSchema.contains(column)) {
            outputSchema.add(column);
        }
        outputs.put(column, value);
        pending.put(column, value);
    }

    @Override
    public Collection<String> getOutputSchema() {
        return outputSchema;
    }

    /** Saves the token values set since the last commit in the token store, with the time they were got. */
    @Override
    public void commit() {
        ValueStore store = tokenStore(settings);
        try {
            for (Map.Entry<String, String> e : pending.entrySet()) {
                String setting = e.getKey().equals("ExpiresIn") ? "OAuthExpiresIn" : e.getKey();
                if (setting.startsWith("OAuth")) {
                    store.setValue(StringUtils.normalizeName(setting), e.getValue());
                }
            }
            if (pending.containsKey("OAuthAccessToken")) {
                store.setValue("oauthtokentimestamp", String.valueOf(System.currentTimeMillis()));
            }
        } catch (Exception e) {
            throw new PropertyException(e);
        }
        pending.clear();
    }
}
