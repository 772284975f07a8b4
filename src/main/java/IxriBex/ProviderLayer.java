/*
 * Declares the calls that each layer of a provider chain answers: transaction control,
 * DatabaseMetaData-style lookups that return arrays of row objects, and a query cycle built around
 * one PreparedQuery. Every method declares Exception, so a failure in any layer reaches the caller
 * as a checked exception.
 */
package IxriBex;

/**
 * One layer of a connection's provider chain: metadata, transactions and queries. A layer may
 * pass calls to the next one (getNext). Metadata parameters follow DatabaseMetaData's order.
 */
public interface ProviderLayer {
    ProviderLayer getNext() throws Exception;

    boolean isAutoCommit() throws Exception;

    void setAutoCommit(boolean value) throws Exception;

    void commit() throws Exception;

    void rollback() throws Exception;

    void beginTransaction() throws Exception;

    void setIsolationLevel(int level) throws Exception;

    CatalogInfo[] getCatalogs() throws Exception;

    SchemaInfo[] getSchemas(String catalog) throws Exception;

    TableInfo[] getTables(String catalog, String schemaPattern, String tablePattern, String[] types) throws Exception;

    ColumnDefinition[] getColumns(String catalog, String schemaPattern, String table, String columnPattern) throws Exception;

    ProcedureInfo[] getProcedures(String catalog, String schemaPattern, String procedurePattern) throws Exception;

    ProcedureParameter[] getProcedureParameters(String catalog, String schemaPattern, String procedure, int flags) throws Exception;

    /**
     * Each row carries the table, the column and the column's place in the key, counting from 1.
     */
    PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception;

    ForeignKeyInfo[] getImportedKeys(String catalog, String schema, String table) throws Exception;

    ForeignKeyColumn[] getImportedKeyColumns(String catalog, String schema, String table) throws Exception;

    ForeignKeyInfo[] getExportedKeys(String catalog, String schema, String table) throws Exception;

    ForeignKeyColumn[] getExportedKeyColumns(String catalog, String schema, String table) throws Exception;

    /**
     * Turns a request into the PreparedQuery that describe, execute and closeQuery then take; it
     * carries the request, its statement, the table and the result columns.
     */
    PreparedQuery prepare(QueryRequest query) throws Exception;

    QueryMetadata describe(PreparedQuery query) throws Exception;

    QueryContext execute(PreparedQuery query, ExecutionOptions options, int flags) throws Exception;

    void closeQuery(PreparedQuery query) throws Exception;

    void cancel() throws Exception;

    void close() throws Exception;

    void dispose() throws Exception;
}
