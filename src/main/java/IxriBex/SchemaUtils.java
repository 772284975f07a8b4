package IxriBex;

import java.util.List;

/** The request helper under the name the rule provider and report processor use. */
public class SchemaUtils extends KlaviyoRequestHelper {

    /** True for report views: their rows are read through the report processor. */
    public static boolean supportsCaching(SchemaDescriptor schema) {
        return schema != null && isReport(schema);
    }

    public static List<ColumnDefinition> getColumns(SchemaDescriptor schema) {
        return schema == null ? new ColumnSet() : schema.getColumns();
    }

    /** buildRequest for settings read through getProperty alone. */
    public static HttpRequest buildRequest(ConnectionProperties properties, String url) throws QueryException {
        return buildRequest((ConnectionSettings) properties::getProperty, url);
    }

    /** The hand-off of an answer's records to the listener, through the result's current row. */
    public static ResponseHandler buildDataRequest(QueryResult result, RowListener listener) {
        return new ResponseHandler(result, listener);
    }

    /**
     * The query request of a write statement on the table, run: its URL, its body and its column
     * values (the SET or VALUES columns and the id). The table's options come from context.
     */
    public static DirectRecordProcessor buildTableRequest(UpdateStatement statement, TableDefinition table, RequestContext context) throws ApiException {
        DirectRecordProcessor request = new DirectRecordProcessor(new SchemaRequest(table.getName()), statement.getStatement());
        request.connectionInfo = context;
        request.setSchema(table);
        request.execute();
        return request;
    }
}
