package IxriBex;

/** A connection's session: its settings and its chain of provider layers. */
public interface ConnectionSession extends ConnectionProperties {
    /** The first layer; the others follow through getNext. */
    ProviderLayer getFirstLayer();

    String getCatalogName();

    String getSchemaName();

    /** The first layer's tables whose names match the LIKE pattern (null: all); views too when views is set. */
    default TableList findTables(String catalog, String schema, String pattern, boolean views) throws ApiException {
        try {
            return new TableList(getFirstLayer().getTables(catalog, schema, pattern, views ? null : new String[] {"TABLE"}));
        } catch (ApiException e) {
            throw e;
        } catch (Exception e) {
            throw new QueryException("", e.getMessage(), e);
        }
    }
}
