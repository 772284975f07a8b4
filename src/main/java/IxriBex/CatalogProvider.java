package IxriBex;

/** Writes rows of the table catalog (tables and views) for a connection. */
public interface CatalogProvider {
    void initialize(ConnectionContext context, QueryInfo queryInfo, ResultWriterFactory catalogFactory) throws QueryException;
}
