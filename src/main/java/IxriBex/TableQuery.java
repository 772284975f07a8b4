package IxriBex;

/** A filtered table read: its properties, row receiver and the JSON path of its rows. */
public class TableQuery {
    private final OperationProperties properties;
    private ResponseSchema schema;
    private String rootPath;

    public TableQuery(OperationProperties properties) {
        this.properties = properties;
    }

    public void setSchema(ResponseSchema schema) {
        this.schema = schema;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }
}
