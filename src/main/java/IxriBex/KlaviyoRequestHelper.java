/*
 * Assembles the requests the Klaviyo connector sends. buildRequest creates an HTTP request from
 * connection settings, picks the revision header from the schema setting and, unless told
 * otherwise, adds an API key or bearer header through applyAuthentication. buildTokenManager
 * configures an OAuth token manager whose request template comes from buildRequest without
 * authentication, and storeOAuthTokens writes the tokens it obtains back into the operation
 * properties. The other helpers build data, table and query requests, JSON write payloads and
 * filter values, several of them rooted at /json/data.
 */
package IxriBex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Shared helper methods for Klaviyo request/response processing.
 */
public class KlaviyoRequestHelper {

    /**
     * Returns the standard error path map for Klaviyo APIs.
     */
    public static Hashtable<String, String[]> getErrorPathMap() {
        // A new table is made on each call, so a caller may change it without affecting other
        // requests. Each key lists two candidate paths into the errors array: title and detail for
        // the message, status and code for the code.
        Hashtable<String, String[]> map = new Hashtable<String, String[]>();
        map.put("errormessagepath", new String[]{"/json/errors/*/title", "/json/errors/*/detail"});
        map.put("errorcodepath", new String[]{"/json/errors/*/status", "/json/errors/*/code"});
        return map;
    }

    /**
     * Builds a request with the standard Klaviyo settings.
     * Sets content-type, revision, optional authentication, base URL and error path map.
     */
    public static HttpRequest buildRequest(ConnectionSettings connectionOptions, String baseUrl,
                                              boolean includeAuth) throws QueryException {
        // Get the schema setting (defaults to Klaviyo20260115)
        String schema = Utils.valueOrDefault(connectionOptions.get("schema"), "Klaviyo20260115");

        // Map schema value to the actual revision string
        String revision = resolveRevision(schema);

        // Authentication is added first, so a missing key or token throws here before any header
        // or base URL is set.
        HttpRequest request = RequestSupport.createRequest(connectionOptions);
        if (includeAuth) {
            applyAuthentication(request, connectionOptions);
        }

        request.setContentType("application/json");
        // resolveRevision returns null for any schema value other than its two recognized names,
        // and that null is passed to setHeader as is.
        request.setHeader("revision", revision);
        request.setBaseUrl(baseUrl);

        // Every request gets its own fresh error-path table.
        request.setErrorPaths(getErrorPathMap());

        return request;
    }

    /**
     * Maps the schema connection property value to a Klaviyo API revision string.
     */
    private static String resolveRevision(String schema) {
        // Matching ignores case, so a lowercased schema name maps to the same revision.
        if (Utils.equalsIgnoreCase(schema, "Klaviyo20260115")) {
            return "2026-01-15";
        } else if (Utils.equalsIgnoreCase(schema, "Klaviyo20250415")) {
            return "2025-04-15";
        }
        return null;
    }

    /**
     * Builds an authenticated request with the standard Klaviyo settings.
     */
    public static HttpRequest buildRequest(ConnectionSettings connectionOptions, String baseUrl) throws QueryException {
        // Convenience form that always includes authentication.
        return buildRequest(connectionOptions, baseUrl, true);
    }

    /**
     * Applies authentication headers using the selected authScheme.
     *
     * Supports APIKey (Klaviyo-API-Key header) and OAuthPKCE (Bearer token).
     */
    public static void applyAuthentication(HttpRequest request, ConnectionSettings connectionOptions) throws QueryException {
        String authScheme = connectionOptions.get("authScheme");

        if (Utils.equalsIgnoreCase(authScheme, "APIKey")) {
            // APIKey flow
            String apiKey = Utils.valueOrDefault(connectionOptions.get("APIKey"), "");
            // Absent and empty keys both reach this check and throw before any header is set.
            if (Utils.isNullOrEmpty(apiKey)) {
                throw ExceptionFactory.create(327683,
                    "The 'API Key' is required to authenticate with the APIKey authScheme.", new Object[0]);
            }
            request.setAuthorization("Klaviyo-API-Key " + apiKey);
        } else if (Utils.equalsIgnoreCase(authScheme, "OAuthPKCE")) {
            // Standard OAuth - use Bearer token
            String accessToken = Utils.valueOrDefault(connectionOptions.get("OAuthAccessToken"), "");
            if (Utils.isNullOrEmpty(accessToken)) {
                throw ExceptionFactory.createWithCategory(196611,
                    ErrorCategory.OAUTH,
                    "You must provide OAuth credentials to authenticate using 'OAuthPKCE' authScheme. Refer to our help documentation to perform the OAuthPKCE authentication.");
            }
            request.setAuthorization("Bearer " + accessToken);
        } else {
            // The rejected scheme value fills the {0} placeholder of the message.
            throw ExceptionFactory.create(327683,
                "The '{0}' is not a valid Auth Scheme. Only APIKey and OAuthPKCE authSchemes are supported.", new Object[]{authScheme});
        }
    }

    /**
     * Builds a token manager for OAuth flows.
     * Supports both standard OAuth and OAuth PKCE (when verifier is provided).
     */
    public static OAuthTokenManager buildTokenManager(OperationProperties props, ConnectionSettings settings) throws QueryException
    {
        // operationname chooses the grant below: getoauthaccesstoken asks for an authorization URL
        // with the authorization_code grant, refreshoauthaccesstoken uses refresh_token, and any
        // other name leaves the grant type unset.
        String operation = Utils.valueOrDefault(props.get("operationname"),"");
        String oAuthClientId = settings.get("oauthclientid");
        String oAuthClientSecret = settings.get("oauthclientsecret");
        // A scope from the connection settings wins over one in the operation properties.
        String configuredScope = Utils.valueOrDefault(settings.get("scope" ), props.get("scope"));
        OAuthTokenManager tokenManager = new OAuthTokenManager();
        tokenManager.setVersion("2.0");
        tokenManager.setClientId(oAuthClientId);
        tokenManager.setClientSecret(oAuthClientSecret);
        tokenManager.setTokenUrl("https://a.klaviyo.com/oauth/token");
        tokenManager.setAuthorizationUrl("https://www.klaviyo.com/oauth/authorize");
        // The template is built with includeAuth false, so it carries no API key or bearer header;
        // client id and secret go by basic auth as set by setTokenAuthStyle.
        tokenManager.setRequestTemplate(KlaviyoRequestHelper.buildRequest(settings, "", false));
        // Scope and state are added to this table as the branches run, and it is handed to the
        // manager only at the end.
        Hashtable<String, String> additionalParams = new Hashtable<String, String>();
        tokenManager.setTokenAuthStyle("useBasicAuthToGetToken");
        tokenManager.setContentType("application/x-www-form-urlencoded");

        if ( Utils.equalsIgnoreCase( operation,"getoauthaccesstoken")) {
            // operationName=getoauthaccesstoken: Generate the initial authorization URL
            tokenManager.setGrantType("authorization_code");
            tokenManager.setReturnAuthorizationUrl(true);
            // The built-in scope list is used only when neither settings nor properties give a
            // scope, and only for the authorization URL step; a refresh sends no scope.
            if (Utils.isNullOrEmpty(configuredScope)) {
                configuredScope = "accounts:read campaigns:read campaigns:write catalogs:read catalogs:write coupons:read coupons:write coupon-codes:read coupon-codes:write data-privacy:read data-privacy:write events:read events:write flows:read flows:write forms:read images:read images:write lists:read lists:write metrics:read metrics:write profiles:read profiles:write push-tokens:read push-tokens:write reviews:read segments:read segments:write subscriptions:read subscriptions:write tags:read tags:write templates:read templates:write tracking-settings:read tracking-settings:write web-feeds:read web-feeds:write webhooks:read webhooks:write forms:write forms:read";
            }
            additionalParams.put("scope", configuredScope);
        } else if (Utils.equalsIgnoreCase( operation,"refreshoauthaccesstoken")) {
            // operationName=refreshoauthaccesstoken: Refresh the access token
            tokenManager.setGrantType("refresh_token");
            // A refresh token in the operation properties wins over the connection setting.
            tokenManager.setRefreshToken(Utils.valueOrDefault(props.get("oauthrefreshtoken"), settings.get("oauthrefreshtoken"))); }

        // The callback URL is looked up in the properties, then the settings, then OAuthDefaults.
        String callbackUrl = Utils.valueOrDefault(props.get( "CallbackUrl" ),settings.get("CallbackUrl"));
        if (Utils.isNullOrEmpty(callbackUrl)) {
            callbackUrl = OAuthDefaults.callbackUrl;
        }
        String state = props.get( "state");
        // In proxy mode any state supplied in the properties is discarded and the proxy address is
        // sent as the callback.
        if (settings.useOAuthProxy()) {
            // The original callback URL travels in the state parameter
            tokenManager.setUseProxy(true);
            String oAuthGetAccessTokenURL = "https://oauth.vendor.example/oauth/";
            state = callbackUrl;
            callbackUrl = oAuthGetAccessTokenURL;
        }

        tokenManager.setCallbackUrl(callbackUrl);

        // An empty or missing state is not sent at all.
        if (!Utils.isNullOrEmpty(state)) {
            additionalParams.put("state", state);
        }

        // Verifier and PKCE verifier come from the call's properties,
        // falling back to the connection settings.
        String verifier = Utils.valueOrDefault(props.get("verifier"),settings.get( "oauthverifier"));
        String pkceVerifier = Utils.valueOrDefault(props.get("pkceverifier"), settings.get("pkceverifier"));
        // Each verifier is passed on only when present; otherwise the manager is left as it was.
        if (!Utils.isNullOrEmpty(verifier)) {
            tokenManager.setVerifier(verifier);
        }
        if (!Utils.isNullOrEmpty(pkceVerifier)) {
            tokenManager.setPkceVerifier(pkceVerifier);
        }

        tokenManager.setExtraParameters(additionalParams);
        return tokenManager;
    }

    /**
     * Persists OAuth token values from a token manager into connection properties.
     */
    public static void storeOAuthTokens(OperationProperties props, OAuthTokenManager manager) throws QueryException {
        // Removes the "*" entry from the output schema before the token values are set.
        props.getOutputSchema().remove("*");

        props.set("OAuthAccessToken", manager.getAccessToken());

        String refreshToken = (String) manager.getResponseValues().get("refresh_token");
        // When the token response carries no refresh token, the one already in the properties is
        // written back, so a refresh does not erase it.
        if (Utils.isNullOrEmpty(refreshToken)) {
            refreshToken = props.get( "OAuthRefreshToken");
        }

        props.set("OAuthRefreshToken", refreshToken);
        props.set("Scope", (String)manager.getResponseValues().get("scope"));
        props.set("ExpiresIn", (String)manager.getResponseValues().get("expires_in"));
        // commit runs only after all four values have been set.
        props.commit();
    }

    /**
     * Builds a data connector request for a given table.
     */
    public static DataRequest buildDataRequest(OperationProperties props,
                                                  ResponseSchema schema) throws QueryException {
        // Defaults the base path to /json/data.
        return buildDataRequest(props, "/json/data", schema);
    }

    /**
     * Build a Data Connector request for a specific base URI.
     */
    public static DataRequest buildDataRequest(OperationProperties props, String baseURI,
                                                  ResponseSchema schema) throws QueryException {
        ArrayList<String> paths = new ArrayList<String>();
        DataRequest request = new DataRequest(props);
        request.setRequestType(1);
        paths.add(baseURI);
        // A null schema is simply not passed on to the request.
        if (schema != null) {
            request.setSchema(schema);
        }
        // The request always gets a single path, the base URI.
        request.setPaths(paths);
        return request;
    }

    /**
     * Builds a table request from query context and schema details.
     */
    public static TableRequest buildTableRequest(QueryContext context,
                                               TableInfo schema, ConnectionInfo
                                               connection) throws QueryException {
        TableRequest request = new TableRequest(context.getStatement(), connection);
        // Route initialization runs before the request is prepared.
        EndpointRegistry.initRoutes();
        request.setSchema(schema);
        request.setTableName(getTableName(schema));
        // A QueryException passes through unchanged; any other exception is wrapped in a
        // QueryException carrying its message and cause.
        try { request.setSelectFields(context.getColumns()); } catch (QueryException e) { throw e; } catch (Exception e) { throw new QueryException("", e.getMessage(), e); }
        request.prepare();
        return request;
    }

    /**
     * True only for a non-null connection whose other:internalid option is non-empty.
     */
    public static boolean isInternalConnection(ConnectionInfo c) { return c != null && !Utils.isNullOrEmpty(c.getOption("other:internalid")); }

    /**
     * Indicates whether the schema represents a dynamic table.
     */
    public static boolean isDynamicTable(TableInfo schema) {
        // Reads the other:isdynamictable property as a boolean through Utils.toBoolean.
        return Utils.toBoolean(schema.getProperty("other:isdynamictable"), Boolean.parseBoolean( ""));
    }

    /**
     * Indicates whether the schema represents a report object.
     */
    public static boolean isReport(TableInfo schema) {
        return Utils.toBoolean(schema.getProperty("other:isreport"), Boolean.parseBoolean( ""));
    }

    /**
     * Builds a table query object for filtered requests.
     */
    public static TableQuery buildTableQuery(OperationProperties props,
                                                ResponseSchema schema) throws QueryException {

        TableQuery request = new TableQuery(props);
        request.setSchema(schema);
        // Results are read from the /json/data root.
        request.setRootPath("/json/data");
        return request;
    }

    /**
     * Builds a JSON payload for write operations using schema fields.
     */
    public static String buildPayload(OperationProperties props,
                                       String dataType, ColumnSchema schema) throws QueryException {

        // The payload starts as an object whose data member holds the type string and an empty
        // attributes object.
        JsonPayloadBuilder payload = new JsonPayloadBuilder();
        payload.addObject("/json/data");
        payload.addValue("/json/data/type", dataType, RequestBodyType.STRING);
        payload.addObject("/json/data/attributes");

        for (ColumnMeta column : schema.getColumns()) {
            // Only columns with usage 1 are written, and only when the property of the same name
            // has a non-empty value.
            if (column.getUsage() == 1) {
                String value = props.get(column.getName());
                if (!Utils.isNullOrEmpty(value)) {
                    // Fields are placed directly under /json/data: a column "Email" with no
                    // internal name is written at /json/data/email.
                    String name = Utils.valueOrDefault(column.getProperty("other:internalname"), column.getName().toLowerCase());
                    // resolveDataType decides whether the value is written as an array, an object
                    // or a scalar type.
                    int dataTypeId = resolveDataType(column);
                    payload.addValue("/json/data/" + name, value, dataTypeId);
                }
            }
        }
        return payload.toString();
    }

    /**
     * Resolves data type using schema metadata or column type.
     */
    private static int resolveDataType(ColumnMeta column) {
        String internalType = column.getProperty("other:internaldatatype");
        // An internal type of "array" or "object", in any case, wins over the SQL type; otherwise
        // the SQL type is mapped, with string as the fallback.
        if (!Utils.isNullOrEmpty(internalType)) {
            if (Utils.equalsIgnoreCase(internalType, "array")) {
                return RequestBodyType.ARRAY;
            }
            if (Utils.equalsIgnoreCase(internalType, "object")) {
                return RequestBodyType.OBJECT;
            }
        }
        return RequestSupport.toBodyType(column.getSqlType(), RequestBodyType.STRING);
    }

    /**
     * Formats filter values for request parameters based on SQL type and operator.
     */
    public static String formatFilterValue(String value, List<String> values, int sqlType, ComparisonOperator operator) {
        // Numeric, boolean and date/time types are written bare; every other type is wrapped in
        // double quotes.
        boolean quoteValues = !isUnquotedType(sqlType);
        // For IN, value is ignored and the list is rendered: "a" and "b" as VARCHAR give
        // ["a","b"], 1 and 2 as INTEGER give [1,2], and an empty list gives []. Other operators
        // use only value.
        if (operator == ComparisonOperator.IN) {
            StringBuilder list = new StringBuilder();
            list.append("[");
            for (int i = 0; i < values.size(); i++) {
                String item = values.get(i);
                if (quoteValues) {
                    list.append("\"").append(item).append("\"");
                } else {
                    list.append(item);
                }
                // Commas go between items but not after the last one.
                if (i < values.size() - 1) {
                    list.append(",");
                }
            }
            list.append("]");
            return list.toString();
        }

        if (quoteValues) {
            return "\"" + value + "\"";
        }
        return value;
    }

    /**
     * Determines whether a SQL type is written without quotes
     * (boolean, numeric and date/time types).
     */
    private static boolean isUnquotedType(int sqlType) {
        switch (sqlType) {
            case Types.BOOLEAN:
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.DOUBLE:
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.FLOAT:
            case Types.TIMESTAMP:
            case Types.DATE:
            case Types.TIME:
                return true;
            default:
                return false;
        }
    }

    /**
     * Tests regex patterns against string values for validation
     */
    public static boolean matchesPattern(String text, String pattern)
    {
        // Null or empty text or pattern gives false without compiling the pattern.
        if (Utils.isNullOrEmpty(text) || Utils.isNullOrEmpty(pattern))
            return false;
        // Pattern.matches needs the whole text to match: "a+" matches "aaa" but not "aab".
        return Pattern.matches(pattern, text);
    }
    
    /**
     * Gets the table name from the schema's custom properties
     */
    public static String getTableName(TableInfo schema) {
        // Falls back to the schema's own name when no internal table name is set.
        return Utils.valueOrDefault(
                schema.getProperty("other:tableinternalname"),
                schema.getName()
        );
    }
}
