/*
 * Holds a parsed SELECT's table request, WHERE node, select list and run context; the context
 * starts as EntityContext.FULL and is the only field with a setter.
 */
package IxriBex;

/** A SELECT statement: its table, its WHERE condition and how much of it is run. */
public class SelectStatement implements Cloneable {
    private SchemaRequest table;
    private ParseNode where;
    private EntityContext context = EntityContext.FULL;
    private final ColumnList columns = new ColumnList();

    public SelectStatement(SchemaRequest table, ParseNode where) {
        this.table = table;
        this.where = where;
    }

    public SchemaRequest getTable() {
        return table;
    }

    public ParseNode getWhere() {
        return where;
    }

    /** The select list. */
    public ColumnList getColumns() {
        return columns;
    }

    public EntityContext getContext() {
        return context;
    }

    public void setContext(EntityContext context) {
        this.context = context;
    }

    @Override
    public Object clone() {
        try {
            // Object.clone copies fields shallowly, so a clone shares the same table, WHERE node
            // and ColumnList instance, and a column added through one shows in the other.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
