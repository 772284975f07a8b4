package IxriBex;

/**
 * Reads a data request's pages through PageFetcher and JsonPageReader: each record at the
 * request's paths becomes the writer's current row (dotted names), then the request's row
 * callback is called with the writer. The request's outputs are those of the last page; with
 * auto-paging the next-page link is followed until there is none.
 */
public class PageLoader {
    private final ApiRequest request;
    private final DataRequest data;

    public PageLoader(ApiRequest request, DataRequest data) {
        this.request = request;
        this.data = data;
    }

    public void load() throws QueryException {
        ResultWriter writer = (ResultWriter) data.getProperties();
        RowCallback callback = (RowCallback) data.getSchema();
        JsonPageReader reader = new JsonPageReader((DataContext) null);
        reader.setRecordPaths(data.getPaths());
        reader.setOutputPaths(data.getPathMap());
        reader.setNextPagePath(data.getNextPagePath());
        reader.setHandler(page -> {
            writer.setCurrentRow(page.getDocument().toRow());
            callback.writeProfile(writer);
        });
        try {
            while (true) {
                new PageFetcher(request, reader).fetch();
                data.getOutputs().clear();
                data.getOutputs().putAll(reader.getOutputs());
                String next = reader.getNextPageUrl();
                if (!data.isAutoPaging() || StringUtils.isEmpty(next)) {
                    return;
                }
                request.setBaseUrl(next);
            }
        } catch (ApiException e) {
            throw QueryException.wrap(e);
        }
    }
}
