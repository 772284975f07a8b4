package IxriBex;

import java.util.ArrayList;
import java.util.Hashtable;

/** What a page read produces: its request type (1 = JSON), row paths and row receiver. */
public class DataRequest {
    private final OperationProperties properties;
    private int requestType;
    private ResponseSchema schema;
    private ArrayList<String> paths = new ArrayList<String>();

    public DataRequest(OperationProperties properties) {
        this.properties = properties;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setSchema(ResponseSchema schema) {
        this.schema = schema;
    }

    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
    }

    // The page loader's side: the record paths, the receiver, output paths read from each page
    // (their values by name), the next-page path and whether the loader follows it itself.
    private Hashtable<String, String> pathMap = new Hashtable<String, String>();
    private String nextPagePath;
    private boolean autoPaging = true;
    private final Hashtable<String, String> outputs = new Hashtable<String, String>();

    public OperationProperties getProperties() {
        return properties;
    }

    public ResponseSchema getSchema() {
        return schema;
    }

    public ArrayList<String> getPaths() {
        return paths;
    }

    /** Page path to output name, e.g. /json/links/next to nextPageUrl. */
    public void setPathMap(Hashtable<String, String> pathMap) {
        this.pathMap = pathMap;
    }

    public Hashtable<String, String> getPathMap() {
        return pathMap;
    }

    public void setNextPagePath(String nextPagePath) {
        this.nextPagePath = nextPagePath;
    }

    public String getNextPagePath() {
        return nextPagePath;
    }

    /** Off: the loader reads one page and the caller follows getNextLink. */
    public void setAutoPaging(boolean autoPaging) {
        this.autoPaging = autoPaging;
    }

    public boolean isAutoPaging() {
        return autoPaging;
    }

    /** The output values of the last page read, by output name. */
    public Hashtable<String, String> getOutputs() {
        return outputs;
    }

    /** The value of the output nextPageUrl of the last page read, or null. */
    public String getNextLink() {
        return outputs.get("nextPageUrl");
    }
}
