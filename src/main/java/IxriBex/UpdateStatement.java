package IxriBex;

/** A statement that changes data (INSERT, UPDATE or DELETE: a JDBC update) and the table it writes. */
public class UpdateStatement {
    private final RequestContext statement;
    private final TableInfo table;

    public UpdateStatement(RequestContext statement, TableInfo table) {
        this.statement = statement;
        this.table = table;
    }

    public TableInfo getTable() {
        return table;
    }

    /** The parsed statement: its values and WHERE. */
    public RequestContext getStatement() {
        return statement;
    }
}
