package IxriBex;

import java.util.Hashtable;
import java.util.Map;

/**
 * The settings of one OAuth token step, as the request helper fills them: client, URLs, grant
 * type, verifiers and extra parameters, and the values the step returned. The token exchange
 * itself belongs to the OAuth procedures.
 */
public class OAuthTokenManager {
    private String version;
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
    private boolean useProxy;
    private String callbackUrl;
    private String verifier;
    private String pkceVerifier;
    private Hashtable<String, String> extraParameters = new Hashtable<String, String>();
    private String accessToken;
    private final Map<String, Object> responseValues = new Hashtable<String, Object>();

    public void setVersion(String version) {
        this.version = version;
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

    public void setUseProxy(boolean useProxy) {
        this.useProxy = useProxy;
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
}
