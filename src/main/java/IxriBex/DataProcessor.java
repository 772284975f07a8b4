package IxriBex;

/** Reads a table's rows for a query and writes them to the context's row writer. */
public interface DataProcessor {
    void process(DriverConnection connection, DataSourceDefinition sourceDef, ProcessorContext context) throws ApiException;
}
