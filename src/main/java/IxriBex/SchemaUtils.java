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
}
