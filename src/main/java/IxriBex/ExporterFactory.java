/*
 * Single-method factory that creates a SchemaExporter from a session, a dictionary and export
 * options.
 */
package IxriBex;

public interface ExporterFactory {
	SchemaExporter createExporter(ConnectionSession ctx, SchemaDictionary dictionary, ExportOptions params) throws ApiException;
}
