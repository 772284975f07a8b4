package IxriBex;

import com.fasterxml.jackson.databind.JsonNode;

/** Sends a record update: the body with PATCH to the request's URL; the answer goes to the handler. */
public class RestQuery {
    private final RestRequest request;
    private final ResponseHandler handler;
    private String body;

    public RestQuery(RestRequest request, ResponseHandler handler) {
        this.request = request;
        this.handler = handler;
    }

    /** The JSON body to send. */
    public void setBody(String body) {
        this.body = body;
    }

    public void execute() throws ApiException {
        request.setMethod("PATCH");
        PageFetcher fetcher = new PageFetcher(request, null);
        fetcher.setBody(body);
        JsonNode answer = fetcher.fetch();
        if (answer != null) {
            handler.read(answer);
        }
    }
}
