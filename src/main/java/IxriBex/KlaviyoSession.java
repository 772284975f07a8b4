package IxriBex;

import java.util.List;

/**
 * A connection's session: its settings and its provider chain, RetryingDelegate first over the
 * Klaviyo data layer. Statements run through it: parsed, prepared and executed by the first layer.
 * Opening it creates the connection's log (a FileLogger) when Logfile is set.
 */
public class KlaviyoSession extends ConnectionInfo implements DriverConnection, ConnectionSession, LayerContext, ConnectionContext, Engine {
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

    /** The one catalog and schema, named as the connection reports them. */
    @Override
    public String getCatalog() {
        return "CData";
    }

    @Override
    public String getSchema() {
        return "Klaviyo";
    }

    @Override
    public String getCatalogName() {
        return getCatalog();
    }

    @Override
    public String getSchemaName() {
        return getSchema();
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

    /** Runs an INSERT, UPDATE or DELETE with its bound values; returns the number of rows it changed. */
    public int update(String sql, List<Object> parameters) throws Exception {
        RequestContext statement = StatementParser.parse(sql, parameters);
        if (statement.getOperation() == Operation.SELECT) {
            throw new QueryException(0, ErrorCategory.SQL, "Only INSERT, UPDATE and DELETE statements change data: " + sql);
        }
        QueryContext rows = first.execute(first.prepare(new QueryRequest(statement, -1)), null, 0);
        int count = 0;
        while (rows.next()) {
            count += ((Number) rows.getValue(0)).intValue();
        }
        return count;
    }
}
