package IxriBex;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP request to the Klaviyo API as PageFetcher sends it: method, URL, headers,
 * authorization, content type, timeout, and the JSON paths its errors are read from.
 */
public class ApiRequest {
    private String method = "GET";
    private String url;
    private String authorization;
    private String contentType;
    private int timeoutSeconds;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private Hashtable<String, String[]> errorPaths = new Hashtable<String, String[]>();
    private LogSink logger;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    /** The full target URL. */
    public void setBaseUrl(String url) {
        this.url = url;
    }

    public String getAuthorization() {
        return authorization;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /** Seconds; 0 waits without limit. */
    public int getTimeout() {
        return timeoutSeconds;
    }

    public void setTimeout(int seconds) {
        this.timeoutSeconds = seconds;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /** A null value sends no such header. */
    public void setHeader(String name, String value) {
        if (value == null) {
            headers.remove(name);
        } else {
            headers.put(name, value);
        }
    }

    /** errormessagepath and errorcodepath, each a list of JSON paths with a * step for every error. */
    public Hashtable<String, String[]> getErrorPaths() {
        return errorPaths;
    }

    public void setErrorPaths(Hashtable<String, String[]> errorPaths) {
        this.errorPaths = errorPaths;
    }

    /** The connection's log, where the request and its answer are written; null for none. */
    public LogSink getLogger() {
        return logger;
    }

    public void setLogger(LogSink logger) {
        this.logger = logger;
    }
}
