package IxriBex;

import java.util.List;

/**
 * A connection's session: its settings and its provider chain, RetryingDelegate first over the
 * Klaviyo data layer. Statements run through it: parsed, prepared and executed by the first layer.
 * Opening it creates the connection's log (a FileLogger) when Logfile is set.
 */
public class KlaviyoSession extends ConnectionInfo implements DriverConnection, ConnectionSession, LayerContext {
    private final ConnectionSettings settings;
    private final ProviderLayer first;
    private final ValueStore tokens;

    public KlaviyoSession(ConnectionSettings settings) {
        this.settings = settings;
        this.first = new RetryingDelegate(this, new KlaviyoDataLayer(this));
        this.tokens = OAuthProcedure.tokenStore(settings);
        ConnectionLogs.forSettings(settings);
    }

    /** A setting; the OAuth token values come from the token store first, when it holds them. */
    @Override
    public String getProperty(String name) {
        String key = name == null ? null : StringUtils.normalizeName(name);
        try {
            String stored = key != null && tokens.hasValue(key) ? tokens.getValue(key) : null;
            if (!StringUtils.isEmpty(stored)) {
                return stored;
            }
        } catch (Exception e) {
            throw new PropertyException(e);
        }
        return settings.getProperty(name);
    }

    @Override
    public ProviderLayer getFirstLayer() {
        return first;
    }

    @Override
    public QueryExecutor getExecutor() {
        return (command, options, flags) -> first.execute(first.prepare(command.getRequest()), null, flags);
    }

    /** Runs a SELECT with its bound values; maxRows above 0 caps the rows. */
    public QueryContext query(String sql, List<Object> parameters, int maxRows) throws Exception {
        return first.execute(first.prepare(new QueryRequest(StatementParser.parse(sql, parameters), maxRows)), null, 0);
    }
}
