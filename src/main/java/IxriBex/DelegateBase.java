package IxriBex;

/**
 * The base of a provider layer that guards the calls to the next one: beforeCall runs before each
 * call, reconnect before a retry. Each call gets one retry: beforeCall sets the count unless the
 * call is itself a retry, and remainingRetries uses one up each time it is asked.
 */
public abstract class DelegateBase {
    private final LayerContext context;
    private int retries;
    private boolean retrying;

    protected DelegateBase(LayerContext context) {
        this.context = context;
    }

    protected void beforeCall(CallType type) throws Exception {
        ensureOpen();
        if (!retrying) {
            retries = 1;
        }
        retrying = false;
        if (type == CallType.CALL_TABLE_DATA) {
            ensureOAuth();
        }
    }

    /**
     * Prepares a retry. The REST API keeps no session between requests, so there is nothing to
     * reopen: each request gets its own connection from the HTTP client's pool.
     */
    protected void reconnect() throws Exception {
        retrying = true;
    }

    /** The retries left, counting this one; it is used up by asking. */
    protected int remainingRetries() {
        int left = retries;
        if (retries > 0) {
            retries--;
        }
        return left;
    }

    /** A REST connection is always open; there is no session to start. */
    protected void ensureOpen() throws Exception {
    }

    /** Refreshes an expiring OAuth token before a data call, as RefreshOAuthAccessToken does; API keys need nothing. */
    protected void ensureOAuth() throws Exception {
        if (OAuthProcedure.needsRefresh(context)) {
            new OAuthProcedure(context, "RefreshOAuthAccessToken").run();
        }
    }

    protected String getSetting(String name) {
        return context.get(name);
    }
}
