package IxriBex;

/** What a query reads: the table and the WHERE condition, and the statement they came from. */
public class DataSourceDefinition {
    private final SchemaRequest table;
    private final ParseNode filter;
    private final SelectStatement select;

    public DataSourceDefinition(SchemaRequest table, ParseNode filter) {
        this.table = table;
        this.filter = filter;
        this.select = null;
    }

    public DataSourceDefinition(SelectStatement select) {
        this.table = select.getTable();
        this.filter = select.getWhere();
        this.select = select;
    }

    public SchemaRequest getTable() {
        return table;
    }

    public ParseNode getFilter() {
        return filter;
    }

    /** The statement, when the definition was made from one. */
    public SelectStatement getSelect() {
        return select;
    }
}
