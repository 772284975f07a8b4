package IxriBex;

/** The tables a session finds. */
public class TableList {
    private final TableInfo[] items;

    public TableList(TableInfo[] items) {
        this.items = items;
    }

    public TableInfo[] getItems() {
        return items;
    }
}
