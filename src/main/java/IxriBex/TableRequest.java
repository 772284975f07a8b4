package IxriBex;

/** The query request as the request helper builds it from a cursor's statement. */
public class TableRequest extends KlaviyoQueryRequest {

    public TableRequest(RequestContext statement, ConnectionInfo connection) {
        super(statement, connection);
    }

    public void setTableName(String name) {
        setResource(name);
    }

    /** Selects these columns instead of the statement's own list. */
    public void setSelectFields(ColumnDefinition[] fields) {
        selectSource.getItems().clear();
        for (ColumnDefinition c : fields) {
            selectSource.getItems().add(new SelectItem(c.getName(), null));
        }
    }

    /** Walks the statement and builds the URL. */
    public void prepare() throws QueryException {
        try {
            execute();
        } catch (ApiException e) {
            throw QueryException.wrap(e);
        }
    }
}
