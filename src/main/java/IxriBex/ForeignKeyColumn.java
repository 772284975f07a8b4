package IxriBex;

/** A column pair of a foreign key, as a provider layer answers it. */
public class ForeignKeyColumn {
    private final String column;
    private final String parentColumn;

    public ForeignKeyColumn(String column, String parentColumn) {
        this.column = column;
        this.parentColumn = parentColumn;
    }

    public String getColumn() {
        return column;
    }

    public String getParentColumn() {
        return parentColumn;
    }
}
