package IxriBex;

import java.util.ArrayList;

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
}
