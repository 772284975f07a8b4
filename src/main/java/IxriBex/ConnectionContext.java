package IxriBex;

/** A connection with its current catalog and schema, as the catalog writers use it. */
public interface ConnectionContext extends ConnectionSettings {
    String getCatalog();

    String getSchema();
}
