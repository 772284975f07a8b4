package IxriBex;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One OAuth token step, set up by the request helper: client, URLs, grant type, verifiers and extra
 * parameters. execute either returns the authorization URL the user opens, or posts the token
 * request through PageFetcher and keeps the answer's values.
 */
public class OAuthTokenManager {
    private static final SecureRandom RANDOM = new SecureRandom();

    private String clientId;
    private String clientSecret;
    private String tokenUrl;
    private String authorizationUrl;
    private HttpRequest requestTemplate;
    private String tokenAuthStyle;
    private String contentType;
    private String grantType;
    private boolean returnAuthorizationUrl;
    private String refreshToken;
    private String callbackUrl;
    private String verifier;
    private String pkceVerifier;
    private Hashtable<String, String> extraParameters = new Hashtable<String, String>();
    private String accessToken;
    private final Map<String, Object> responseValues = new Hashtable<String, Object>();

    /** OAuth 2.0, the one version; nothing depends on it. */
    public void setVersion(String version) {
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public void setTokenUrl(String tokenUrl) {
        this.tokenUrl = tokenUrl;
    }

    public void setAuthorizationUrl(String authorizationUrl) {
        this.authorizationUrl = authorizationUrl;
    }

    public void setRequestTemplate(HttpRequest requestTemplate) {
        this.requestTemplate = requestTemplate;
    }

    public void setTokenAuthStyle(String tokenAuthStyle) {
        this.tokenAuthStyle = tokenAuthStyle;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setGrantType(String grantType) {
        this.grantType = grantType;
    }

    public void setReturnAuthorizationUrl(boolean returnAuthorizationUrl) {
        this.returnAuthorizationUrl = returnAuthorizationUrl;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /** With the relay, the request helper has already put the relay's redirect and the state in place. */
    public void setUseProxy(boolean useProxy) {
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setVerifier(String verifier) {
        this.verifier = verifier;
    }

    public void setPkceVerifier(String pkceVerifier) {
        this.pkceVerifier = pkceVerifier;
    }

    public void setExtraParameters(Hashtable<String, String> extraParameters) {
        this.extraParameters = extraParameters;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** The token response's values as text (access_token, refresh_token, scope, expires_in). */
    public Map<String, Object> getResponseValues() {
        return responseValues;
    }

    /** The PKCE verifier of the step; the authorization URL makes one when none was set. */
    public String getPkceVerifier() {
        return pkceVerifier;
    }

    /**
     * With returnAuthorizationUrl and no verifier (the code the callback received), returns the
     * authorization URL: client, redirect, the extra parameters (scope, state) and the PKCE S256
     * challenge. Otherwise posts the token request (the code with its redirect and PKCE verifier,
     * or the refresh token) to the token URL with the client's Basic authorization, keeps the
     * answer's values as text and returns null.
     */
    public String execute() throws ApiException {
        if (returnAuthorizationUrl && StringUtils.isEmpty(verifier)) {
            if (StringUtils.isEmpty(pkceVerifier)) {
                byte[] random = new byte[32];
                RANDOM.nextBytes(random);
                pkceVerifier = Base64.getUrlEncoder().withoutPadding().encodeToString(random);
            }
            StringBuilder url = new StringBuilder(authorizationUrl).append("?response_type=code");
            add(url, "client_id", clientId);
            add(url, "redirect_uri", callbackUrl);
            List<String> names = new ArrayList<String>(extraParameters.keySet());
            Collections.sort(names);
            for (String name : names) {
                add(url, name, extraParameters.get(name));
            }
            add(url, "code_challenge", challenge(pkceVerifier));
            add(url, "code_challenge_method", "S256");
            return url.toString();
        }
        StringBuilder form = new StringBuilder();
        add(form, "grant_type", grantType);
        if ("refresh_token".equals(grantType)) {
            add(form, "refresh_token", refreshToken);
        } else {
            add(form, "code", verifier);
            add(form, "redirect_uri", callbackUrl);
            add(form, "code_verifier", pkceVerifier);
        }
        if ("useBasicAuthToGetToken".equals(tokenAuthStyle)) {
            requestTemplate.setAuthorization("Basic " + Base64.getEncoder().encodeToString(
                    (clientId + ":" + clientSecret).getBytes(StandardCharsets.UTF_8)));
        } else {
            add(form, "client_id", clientId);
            add(form, "client_secret", clientSecret);
        }
        requestTemplate.setBaseUrl(tokenUrl);
        requestTemplate.setContentType(contentType);
        // Token errors are one object: {"error":"invalid_grant","error_description":"…"}.
        Hashtable<String, String[]> errorPaths = new Hashtable<String, String[]>();
        errorPaths.put("errormessagepath", new String[]{"/json/error", "/json/error_description"});
        requestTemplate.setErrorPaths(errorPaths);
        PageFetcher fetcher = new PageFetcher(requestTemplate, null);
        fetcher.setBody(form.substring(1));
        JsonNode answer = fetcher.fetch();
        if (answer != null) {
            for (Iterator<Map.Entry<String, JsonNode>> i = answer.fields(); i.hasNext(); ) {
                Map.Entry<String, JsonNode> field = i.next();
                if (!field.getValue().isNull()) {
                    responseValues.put(field.getKey(), field.getValue().asText());
                }
            }
        }
        accessToken = (String) responseValues.get("access_token");
        return null;
    }

    /** Appends &name=value, URL-encoded; an empty value is left out. */
    private static void add(StringBuilder to, String name, String value) {
        if (!StringUtils.isEmpty(value)) {
            to.append('&').append(name).append('=').append(StringUtils.urlEncode(value));
        }
    }

    /** BASE64URL(SHA-256(verifier)) without padding (RFC 7636 S256). */
    static String challenge(String verifier) throws ApiException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new ApiException("SHA-256 is not available.", e);
        }
    }
}
