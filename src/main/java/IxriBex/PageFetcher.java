package IxriBex;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends one request to the Klaviyo API and hands the JSON answer to a page reader. It is the one
 * class that talks HTTP. A URL starting with https://a.klaviyo.com/ (a links.next too) goes to the
 * base in the JVM property klaviyo.baseUrl when that is set. A transport failure, and a 401 to a
 * Bearer token, become WrappedException, which the retry layer retries; any other HTTP status of
 * 400 or more becomes a QueryException with that status as code and the API's error titles and
 * details (the request's error paths) as message. Each request and answer is written to the
 * request's log, when it has one: the method, URL and status at level 1, the bodies at level 3.
 */
public class PageFetcher {
    private static final String API_PREFIX = "https://a.klaviyo.com/";
    private static final HttpClient CLIENT = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build();
    private static final ObjectMapper JSON = new ObjectMapper();

    private final ApiRequest request;
    private final JsonPageReader reader;
    private String body;

    public PageFetcher(ApiRequest request, JsonPageReader reader) {
        this.request = request;
        this.reader = reader;
    }

    /** Sends this body, with POST when the request names no other method than GET. */
    public void setBody(String body) {
        this.body = body;
    }

    /** Sends the request and reads its answer into the reader; returns the parsed answer (null when empty). */
    public JsonNode fetch() throws ApiException {
        JsonNode document = send();
        if (reader != null && document != null) {
            reader.read(document);
        }
        return document;
    }

    private JsonNode send() throws ApiException {
        String method = body != null && request.getMethod().equals("GET") ? "POST" : request.getMethod();
        java.net.http.HttpRequest.Builder b = java.net.http.HttpRequest.newBuilder(URI.create(resolve(request.getUrl())))
                .method(method, body == null ? java.net.http.HttpRequest.BodyPublishers.noBody()
                        : java.net.http.HttpRequest.BodyPublishers.ofString(body));
        if (request.getTimeout() > 0) {
            b.timeout(Duration.ofSeconds(request.getTimeout()));
        }
        for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
            b.header(h.getKey(), h.getValue());
        }
        if (request.getAuthorization() != null) {
            b.header("Authorization", request.getAuthorization());
        }
        if (request.getContentType() != null) {
            b.header("Content-Type", request.getContentType());
        }
        b.header("Accept", "application/vnd.api+json");
        LogSink log = request.getLogger();
        String target = method + " " + resolve(request.getUrl());
        if (log != null) {
            log.log(1, "HTTP", "Request: " + target);
            if (body != null) {
                log.log(3, "HTTP", "Request body: " + body);
            }
        }
        HttpResponse<String> response;
        try {
            response = CLIENT.send(b.build(), HttpResponse.BodyHandlers.ofString());
        } catch (IOException e) {
            if (log != null) {
                log.log(1, "HTTP", "No answer to " + target + ": " + e);
            }
            throw new WrappedException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new WrappedException(e);
        }
        int status = response.statusCode();
        if (log != null) {
            log.log(1, "HTTP", "Answer: HTTP " + status + " to " + target);
            log.log(3, "HTTP", "Answer body: " + response.body());
        }
        if (status >= 400) {
            JsonNode document;
            try {
                document = parse(response.body());
            } catch (ApiException e) {
                document = null;
            }
            QueryException error = new QueryException(status, ErrorCategory.SQL, errorText(document, status));
            String auth = request.getAuthorization();
            if (status == 401 && auth != null && auth.startsWith("Bearer ")) {
                throw new WrappedException(error);
            }
            throw error;
        }
        return parse(response.body());
    }

    /** The URL with the https://a.klaviyo.com/ prefix replaced by klaviyo.baseUrl, when set. */
    static String resolve(String url) {
        String base = System.getProperty("klaviyo.baseUrl");
        if (StringUtils.isEmpty(base) || url == null || !url.startsWith(API_PREFIX)) {
            return url;
        }
        return (base.endsWith("/") ? base : base + "/") + url.substring(API_PREFIX.length());
    }

    private static JsonNode parse(String text) throws ApiException {
        if (text == null || text.isBlank()) {
            return null;
        }
        try {
            return JSON.readTree(text);
        } catch (IOException e) {
            throw new QueryException("", "The answer is not JSON: " + text, e);
        }
    }

    /** Per error, the texts at the message paths (e.g. title and detail) joined; errors joined by "; ". */
    private String errorText(JsonNode document, int status) {
        String[] paths = request.getErrorPaths().get("errormessagepath");
        List<String> messages = new ArrayList<String>();
        if (document != null && paths != null && paths.length > 0 && paths[0].contains("/*/")) {
            String list = paths[0].substring(0, paths[0].indexOf("/*/"));
            JsonNode items = document.at(list.startsWith("/json") ? list.substring(5) : list);
            for (JsonNode item : items) {
                StringBuilder text = new StringBuilder();
                for (String p : paths) {
                    JsonNode v = item.at(p.substring(p.indexOf("/*/") + 2));
                    if (v.isValueNode() && !v.asText().isEmpty()) {
                        text.append(text.length() > 0 ? " " : "").append(v.asText());
                    }
                }
                messages.add(text.toString());
            }
        }
        if (document != null && paths != null && paths.length > 0 && !paths[0].contains("/*/")) {
            // One error object, e.g. OAuth's error and error_description.
            for (String p : paths) {
                JsonNode v = document.at(p.startsWith("/json") ? p.substring(5) : p);
                if (v.isValueNode() && !v.asText().isEmpty()) {
                    messages.add(v.asText());
                }
            }
        }
        return messages.isEmpty() ? "The Klaviyo API answered HTTP " + status + "." : String.join("; ", messages);
    }
}
