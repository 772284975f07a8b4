package IxriBex;

/** Creates requests with the connection-level options, and maps SQL types to body types. */
public class RequestSupport {

    /** A new request carrying the connection's Timeout (seconds; 0 = none) and its log. */
    public static HttpRequest createRequest(ConnectionSettings settings) throws QueryException {
        HttpRequest request = new HttpRequest();
        request.setLogger(ConnectionLogs.forSettings(settings));
        request.setTimeout(StringUtils.toInt(settings.get("timeout"), 0));
        return request;
    }

    public static int toBodyType(int sqlType, int fallback) {
        return ColumnResolver.resolveType(sqlType, fallback);
    }
}
