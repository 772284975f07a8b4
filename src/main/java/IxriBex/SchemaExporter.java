package IxriBex;

/** Writes column definitions of a session's tables to the export options' writer. */
public interface SchemaExporter {
    void export(ConnectionSession context, SchemaDictionary schema, ExportOptions options) throws ApiException;
}
