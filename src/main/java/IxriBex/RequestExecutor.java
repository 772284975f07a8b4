package IxriBex;

/** Sends a request through PageFetcher and hands its answer to the page reader. */
public class RequestExecutor {
    private final ApiRequest request;
    private final JsonPageReader reader;

    public RequestExecutor(ApiRequest request, JsonPageReader reader) {
        this.request = request;
        this.reader = reader;
    }

    public void execute() throws ApiException {
        new PageFetcher(request, reader).fetch();
    }
}
