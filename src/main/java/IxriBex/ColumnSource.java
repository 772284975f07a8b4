package IxriBex;

/** Lists the values offered for a parameter (a pick list), e.g. a table's column names. */
public interface ColumnSource {
    ResultList<ResultValue> getRows(ExecutionContext context, Schema schema, SchemaRequest schemaRequest) throws Exception;
}
