package IxriBex;

/** A table with its column definitions, as the engine and the cache dialect use it. */
public class TableDefinition extends TableInfo {

    public TableDefinition(String name) {
        super(name);
    }
}
